package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;

import player.sdk.cloud.sensor.SensorEventHandler;

import org.json.JSONObject;

/**
 * Handles DYNAMIC_SENSOR_REGISTER by passing the whole message to
 * SensorEventHandler.registerSensor.
 */
class CharActionListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    CharActionListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        SensorEventHandler.registerSensor(json);
    }
}
