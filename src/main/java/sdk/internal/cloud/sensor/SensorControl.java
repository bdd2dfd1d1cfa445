/*
 * Registers Android sensors on request with one shared AcsInputEx listener, and forwards location
 * requests to a single LocationControl that uses the same listener. sensorIntervals is indexed by
 * sensor type and holds each registered type's sampling period in microseconds, with 0 meaning not
 * registered. startSensor, stopSensor and stopAllSensors keep that table in step with the
 * SensorManager registrations under the class lock. shouldDeliverEvent reads the periods to
 * throttle events per type through lastEventTimes. Registering needs setEnabled(true), while
 * stopping a single type does not check the flag.
 */
package sdk.internal.cloud.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.utils.LogFacade;

import ixdevia.ixdevia.cloud.DeviceInfo;

import org.json.JSONObject;

public final class SensorControl {
    private static boolean enabled = false;
    private static final AcsInputEx sensorListener;
    private static final int[] sensorIntervals;
    /**
     * Per-type earliest timestamp, in nanoseconds, at which the next event may pass; every slot
     * starts at 0, so the first event of each type passes.
     */
    private static final long[] lastEventTimes;
    private static final LocationControl locationControl;

    private static synchronized void startSensor(int sensorType, int accuracy) {
        // While the class is disabled, registration requests are dropped silently.
        if (enabled) {
            int[] arn = sensorIntervals;
            // The type indexes the 64-slot tables, so types outside 0 to 63 are refused.
            if (sensorType < 0 || sensorType >= arn.length) {
                LogFacade.logWarn("SensorControl", "[SensorControl.register] unsupported sensor=" + sensorType);
                return;
            }
            // A type that is already registered keeps its first period; a new accuracy for it is
            // ignored until the type is unregistered.
            if (arn[sensorType] == 0) {
                SensorManager sensorManager = DeviceInfo.getSensorManager();
                Sensor sensor = sensorManager.getDefaultSensor(sensorType);
                if (sensor != null) {
                    LogFacade.logInfo("SensorControl", "[SensorControl.register] sensor=" + sensorType + "," + accuracy);
                    // accuracy is the sampling period in microseconds and is stored as is.
                    // shouldDeliverEvent multiplies it by 1000 to get nanoseconds, the unit of
                    // SensorEvent.timestamp. With the default 200000 µs that is 200 ms.
                    arn[sensorType] = accuracy;
                    sensorManager.registerListener(sensorListener, sensor, accuracy);
                } else {
                    LogFacade.logWarn("SensorControl", "getDefaultSensor(" + sensorType + ") = " + sensor);
                }
            }
            return;
        }
    }

    private static synchronized void stopSensor(int sensorType) {
        int[] arn = sensorIntervals;
        if (sensorType < 0 || sensorType >= arn.length) {
            LogFacade.logWarn("SensorControl", "[SensorControl.unregister] unsupported sensor=" + sensorType);
            return;
        }
        // Only types with a stored period are unregistered, and the slot is cleared even when
        // getDefaultSensor now returns null.
        if (arn[sensorType] > 0) {
            SensorManager sensorManager = DeviceInfo.getSensorManager();
            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
            if (sensor != null) {
                sensorManager.unregisterListener(sensorListener, sensor);
                LogFacade.logInfo("SensorControl", "[SensorControl.unregister] sensor=" + sensorType);
            }
            arn[sensorType] = 0;
        }
    }

    public static void reportLastLocation() {
        locationControl.notifyLastLocation(sensorListener);
    }

    public static void setCollecting(boolean collecting) {
        // Has no effect while the class is disabled; the flag goes to setBlocked unchanged.
        if (enabled) {
            sensorListener.setBlocked(collecting);
        }
    }

    private static synchronized void stopAllSensors() {
        if (enabled) {
            // Removes the listener from every sensor in one call, then zeroes every period so
            // later startSensor calls register again.
            DeviceInfo.getSensorManager().unregisterListener(sensorListener);
            int i = 0;

            while (true) {
                int[] arn = sensorIntervals;
                if (i >= arn.length) {
                    break;
                }

                arn[i] = 0;
                ++i;
            }

            LogFacade.logInfo("SensorControl", "SensorControl.unregisterAll()");
        }
    }

    public static void registerSensor(JSONObject request) {
        try {
            // accuracy defaults to 200000 µs. A missing sensorType makes getInt throw
            // JSONException, which is rethrown unchecked.
            SensorControl.startSensor(request.getInt("sensorType"), request.optInt("accuracy", 200000));
            return;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void unregisterSensor(JSONObject request) {
        try {
            int sensorType = request.getInt("sensorType");
            // A sensorType of 0 or less unregisters all sensors, and that path does nothing unless
            // the class is enabled.
            if (sensorType > 0) {
                SensorControl.stopSensor(sensorType);
            } else {
                SensorControl.stopAllSensors();
            }

            return;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void requestLocation(JSONObject request) {
        locationControl.handleRequest(request, sensorListener);
    }

    // Lets an event through only once the registered interval for its sensor type has passed.
    public static boolean shouldDeliverEvent(SensorEvent event) {
        int n = event.sensor.getType();
        long timestamp = event.timestamp;
        long[] arl = lastEventTimes;
        // Types that fall outside either table are dropped.
        if (n < 0 || n >= arl.length || n >= sensorIntervals.length) {
            return false;
        }
        // With a period of 200000 µs, an event at 5,000,000,000 ns passes and sets the next
        // allowed time to 5,200,000,000 ns, so an event at 5,100,000,000 ns is dropped. The 1000L
        // makes the product long, so it cannot overflow int. With a period of 0, only strictly
        // increasing timestamps pass.
        if (timestamp > arl[n]) {
            arl[n] = sensorIntervals[n] * 1000L + timestamp;
            return true;
        }
        return false;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void stop() {
        // Sensors are stopped only when the class is enabled, but the location subscription is
        // stopped either way.
        SensorControl.stopAllSensors();
        locationControl.stopUpdates(sensorListener);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        sensorListener = new AcsInputEx();
        // The 64-slot size of both tables bounds the sensor types that are accepted.
        sensorIntervals = new int[64];
        lastEventTimes = new long[64];
        locationControl = new LocationControl();
    }
}
