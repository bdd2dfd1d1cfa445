/*
 * ExtendMessageHandler binds this to the sensor-unregister action. Each message is forwarded
 * without checks, so its action key and any filename set by dispatchSplit reach SensorControl as
 * well.
 */
package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;

import sdk.internal.cloud.sensor.SensorControl;

import org.json.JSONObject;

/**
 * Handles DYNAMIC_SENSOR_UNREGISTER by passing the whole message to
 * SensorControl.unregisterSensor.
 */
class SensorUnregisterListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    SensorUnregisterListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        SensorControl.unregisterSensor(json);
    }
}
