/*
 * Runs LocationControl.waitForLocation for one LocationManager as an executor task, and logs and
 * swallows any exception it throws.
 */
package sdk.internal.cloud.sensor;

import android.location.LocationManager;

import com.cylara.utils.LogFacade;

class LocationFetchTask implements Runnable {
    final LocationManager manager;

    LocationFetchTask(LocationManager locationManager) {
        this.manager = locationManager;
    }

    @Override
    public void run() {
        try {
            LocationControl.waitForLocation(this.manager);
        } catch (Exception e) {
            LogFacade.logError("LocationControl", e.toString());
            e.printStackTrace();
        }
    }
}
