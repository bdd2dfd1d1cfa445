package sdk.internal.cloud.sensor;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Wakes the thread waiting on lock in LocationControl.waitForLocation once a fix arrives.
 */
class LocationWaitListener implements LocationListener {
    final Object lock;

    LocationWaitListener(Object lock) {
        this.lock = lock;
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
