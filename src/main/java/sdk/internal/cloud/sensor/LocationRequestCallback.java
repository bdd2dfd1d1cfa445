/*
 * Holds a pending location request and its listener until permission is granted, then replays them
 * through LocationControl.processRequest; exceptions from that replay are logged instead of
 * propagated.
 */
package sdk.internal.cloud.sensor;

import android.location.LocationListener;

import com.cylara.acsdk.widget.PermissionCallback;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

class LocationRequestCallback implements PermissionCallback {
    final LocationControl locationControl;
    final JSONObject request;
    final LocationListener listener;

    LocationRequestCallback(LocationControl locationControl, JSONObject jSONObject, LocationListener locationListener) {
        this.locationControl = locationControl;
        this.request = jSONObject;
        this.listener = locationListener;
    }

    /**
     * Does nothing; only onGranted resumes the request.
     */
    @Override
    public void onSuccess(String[] permission) {
    }

    @Override
    public void onGranted(String[] permission) {
        try {
            this.locationControl.processRequest(this.request, this.listener);
        } catch (Exception e) {
            LogFacade.logError("LocationControl", e.toString());
            e.printStackTrace();
        }
    }
}
