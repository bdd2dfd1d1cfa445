/*
 * ExtendMessageHandler registers this for the sensor-register action. Each message reaches
 * SensorControl unchanged, so the action key and any filename added by dispatchSplit come with it.
 */
package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;

import sdk.internal.cloud.sensor.SensorControl;

import org.json.JSONObject;

/**
 * Handles DYNAMIC_SENSOR_REGISTER by passing the whole message to
 * SensorControl.registerSensor.
 */
class CharActionListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    CharActionListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        SensorControl.registerSensor(json);
    }
}
