package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;

import player.sdk.cloud.sensor.SensorEventHandler;

import org.json.JSONObject;

/**
 * Handles DYNAMIC_SENSOR_UNREGISTER by passing the whole message to
 * SensorEventHandler.unregisterSensor.
 */
class SensorUnregisterListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    SensorUnregisterListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        SensorEventHandler.unregisterSensor(json);
    }
}
