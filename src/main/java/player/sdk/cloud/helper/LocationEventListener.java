/*
 * ExtendMessageHandler binds this to the location-event action, so each such message, including
 * any filename added by dispatchSplit, goes to SensorControl without being checked here.
 */
package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;

import sdk.internal.cloud.sensor.SensorControl;

import org.json.JSONObject;

/**
 * Passes the whole message, action key included, to SensorControl.requestLocation.
 */
class LocationEventListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    LocationEventListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        SensorControl.requestLocation(json);
    }
}
