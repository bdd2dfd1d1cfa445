package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;

import player.sdk.cloud.sensor.SensorEventHandler;

import org.json.JSONObject;

/**
 * Passes the whole message, action key included, to SensorEventHandler.requestLocation.
 */
class LocationEventListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    LocationEventListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        SensorEventHandler.requestLocation(json);
    }
}
