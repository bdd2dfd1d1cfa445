/*
 * Reads the device's serving-cell identity and location fixes and hands them to AcsInputEx and to
 * a LocationListener. reportCellInfo builds a six-slot float array from the registered CellInfo
 * entries or, failing that, from the legacy CellLocation, and passes it to
 * AcsInputEx.handleCellInfo. Location requests enter through handleRequest, which asks for
 * permissions first when they are missing and otherwise runs processRequest. An "open" event
 * subscribes the listener and sets the subscribed flag, which stopUpdates and notifyLastLocation
 * check. Every lookup picks its provider through selectProvider, and fetchLocationIfMissing hands
 * a bounded wait for a first fix to a background task.
 */
package sdk.internal.cloud.sensor;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;

import ixdevia.ixdevia.cloud.DeviceInfo;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class LocationControl {
    /**
     * True from an "open" request that found a provider until the next stopUpdates; it keeps
     * removeUpdates from running when nothing was requested and gates notifyLastLocation.
     */
    private boolean subscribed = false;

    /**
     * Both the area id (slot 3) and the cell id (slot 4) must be positive; a zero or negative id
     * counts as missing. The array needs at least five slots.
     */
    private static boolean hasCellIds(float[] cellInfo) {
        return cellInfo[3] > 0.0f && cellInfo[4] > 0.0f;
    }

    public static void reportCellInfo() {
        // getAllCellInfo and the CellInfo classes need API 17, so nothing is reported below that
        // level.
        if (Build.VERSION.SDK_INT >= 17) {
            TelephonyManager manager = DeviceInfo.getTelephonyManager();
            String networkOperator = manager.getNetworkOperator();
            // An empty operator string or a missing fine-location permission skips the report
            // entirely.
            if (!TextUtils.isEmpty(networkOperator)
                    && DeviceInfo.hasPermissions("android.permission.ACCESS_FINE_LOCATION")) {
                int phoneType = manager.getPhoneType();
                CellLocation cellLocation = manager.getCellLocation();
                // The builder collects only a log line that names the cell classes seen; the
                // reported data lives in cellData.
                StringBuilder builder = new StringBuilder();
                builder.append("phoneType:");
                builder.append(phoneType);
                builder.append(", ");
                builder.append(cellLocation == null ? null : cellLocation.getClass().getSimpleName());
                // [0] type, [1] mcc, [2] mnc, [3..5] area and cell ids
                float[] cellData = new float[6];
                // phoneTypeValue keeps the telephony phone type so the fallback below can restore
                // slot 0.
                float phoneTypeValue = cellData[0] = phoneType;
                // The operator string is MCC followed by MNC, so "310260" gives 310 in slot 1 and
                // 260 in slot 2. A string that is shorter than three characters or not numeric
                // makes these parses throw.
                cellData[1] = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
                cellData[2] = Integer.valueOf(networkOperator.substring(3)).intValue();
                // A radio may give no cell list (null); then only the legacy CellLocation is read.
                List<CellInfo> cells = manager.getAllCellInfo();
                for (CellInfo info : cells != null ? cells : Collections.<CellInfo>emptyList()) {
                    // Checked before each cell, so the first registered cell that yields positive
                    // area and cell ids wins and later cells are not read. A cell with a missing
                    // id leaves its values in place, and a later cell overwrites them.
                    if (hasCellIds(cellData)) {
                        break;
                    }
                    // Only cells marked as registered are used; neighbour cells are skipped.
                    if (!info.isRegistered()) {
                        continue;
                    }
                    builder.append(", ");
                    builder.append(info.getClass().getSimpleName());
                    if (info instanceof CellInfoGsm) {
                        CellIdentityGsm cellIdentity = ((CellInfoGsm) info).getCellIdentity();
                        // Slot 0 becomes 1 for GSM, LTE, WCDMA and NR cells and 2 for CDMA cells.
                        // These match TelephonyManager's PHONE_TYPE_GSM and PHONE_TYPE_CDMA, the
                        // values the fallback takes from getPhoneType.
                        cellData[0] = 1.0F;
                        cellData[1] = cellIdentity.getMcc();
                        cellData[2] = cellIdentity.getMnc();
                        cellData[3] = cellIdentity.getLac();
                        cellData[4] = cellIdentity.getCid();
                        continue;
                    }
                    if (info instanceof CellInfoCdma) {
                        CellIdentityCdma cellIdentity = ((CellInfoCdma) info).getCellIdentity();
                        cellData[0] = 2.0F;
                        // CDMA identities carry no MCC or MNC, so slots 1 and 2 keep whatever they
                        // already hold. Slots 3 to 5 take the system, network and base-station
                        // ids.
                        cellData[3] = cellIdentity.getSystemId();
                        cellData[4] = cellIdentity.getNetworkId();
                        cellData[5] = cellIdentity.getBasestationId();
                        continue;
                    }
                    if (info instanceof CellInfoLte) {
                        CellIdentityLte cellIdentity = ((CellInfoLte) info).getCellIdentity();
                        cellData[0] = 1.0F;
                        cellData[1] = cellIdentity.getMcc();
                        cellData[2] = cellIdentity.getMnc();
                        cellData[3] = cellIdentity.getTac();
                        cellData[4] = cellIdentity.getCi();
                        continue;
                    }
                    if (info instanceof CellInfoWcdma) {
                        CellIdentityWcdma cellIdentity = ((CellInfoWcdma) info).getCellIdentity();
                        cellData[0] = 1.0F;
                        cellData[1] = cellIdentity.getMcc();
                        cellData[2] = cellIdentity.getMnc();
                        cellData[3] = cellIdentity.getLac();
                        cellData[4] = cellIdentity.getCid();
                        continue;
                    }
                    // NR identities need API 29. Their MCC and MNC come as strings and are parsed
                    // as floats. Slot 4 holds the physical cell id and slot 5 the NCI.
                    if (Build.VERSION.SDK_INT >= 29 && info instanceof CellInfoNr) {
                        CellIdentityNr cellIdentity = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                        cellData[0] = 1.0F;
                        cellData[1] = Float.valueOf(cellIdentity.getMccString());
                        cellData[2] = Float.valueOf(cellIdentity.getMncString());
                        cellData[3] = cellIdentity.getTac();
                        cellData[4] = cellIdentity.getPci();
                        cellData[5] = cellIdentity.getNci();
                    }
                }
                // Falls back to the legacy CellLocation, when there is one. Fields [0..2] are
                // restored because a cell in the loop may have overwritten them.
                if (!hasCellIds(cellData)) {
                    cellData[0] = phoneTypeValue;
                    cellData[1] = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
                    cellData[2] = Integer.valueOf(networkOperator.substring(3)).intValue();
                    // The casts follow the phone type: type 1 (GSM) gives a GsmCellLocation and
                    // type 2 (CDMA) a CdmaCellLocation. Any other type leaves slots 3 to 5 as they
                    // are.
                    if (phoneType == 1 && cellLocation != null) {
                        GsmCellLocation location = (GsmCellLocation) cellLocation;
                        cellData[3] = location.getLac();
                        cellData[4] = location.getCid();
                    } else if (phoneType == 2 && cellLocation != null) {
                        CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                        cellData[3] = location.getSystemId();
                        cellData[4] = location.getNetworkId();
                        cellData[5] = location.getBaseStationId();
                    }
                    builder.append(", ");
                    builder.append(cellLocation == null ? null : cellLocation.getClass().getName());
                }
                LogFacade.logInfo("LocationControl", builder.toString());
                // The type in slot 0 is passed again as an int, alongside the whole array.
                AcsInputEx.handleCellInfo((int) cellData[0], cellData);
                return;
            }
        }
    }

    public static boolean isLocationAvailable() {
        return DeviceInfo.hasPermissions(DeviceInfo.getLocationPermissions());
    }

    /**
     * Blocks the calling thread for up to 5000 ms. The wait ends early when the lock object given
     * to LocationWaitListener is notified. Updates are delivered on the main looper, so calling
     * this on the main thread would stall the looper that delivers them.
     */
    static void waitForLocation(LocationManager lm) {
        String locationProvider;
        long l = SystemClock.uptimeMillis();
        final Object obj = new Object();
        LocationWaitListener requestAll = new LocationWaitListener(obj);
        if (!TextUtils.isEmpty(locationProvider = LocationControl.selectProvider(lm))) {
            // Asks for updates every 2000 ms or 10 m. Passing the main looper lets this run on a
            // thread that has no looper of its own.
            lm.requestLocationUpdates(locationProvider, 2000L, 10.0f, requestAll, Looper.getMainLooper());
            synchronized (obj) {
                try {
                    // Exceptions, including interruption, are swallowed, so the wait simply ends.
                    obj.wait(5000L);
                }
                catch (Exception ignored) {}
            }
            // The last known fix is read after the wait whether or not an update arrived, and it
            // is only logged with the elapsed time. The temporary request is removed afterwards.
            Location last = lm.getLastKnownLocation(locationProvider);
            lm.removeUpdates(requestAll);
            LogFacade.logInfo("LocationControl", "t=" + (SystemClock.uptimeMillis() - l) + ", getLastKnownLocation=" + last);
            return;
        }
    }

    /**
     * Acts on an "event" of "open" or "close" and ignores any other event. A missing "event" makes
     * getString throw JSONException, which rethrow passes out unchecked.
     */
    final void processRequest(JSONObject request, LocationListener listener) {
        try {
            String string = request.getString("event");
            int n = request.optInt("activated");
            if (string.equals("open")) {
                LocationManager lm = DeviceInfo.getLocationManager();
                if (lm != null) {
                    String locationProvider = LocationControl.selectProvider(lm);
                    if (!TextUtils.isEmpty(locationProvider)) {
                        this.subscribed = true;
                        // minTime defaults to 1000 ms and minDistance to 1 m. This overload
                        // delivers updates on the calling thread's looper, so the caller needs a
                        // thread with a Looper.
                        lm.requestLocationUpdates(locationProvider, request.optInt("minTime", 1000), request.optInt("minDistance", 1), listener);
                        LogFacade.logInfo("LocationControl", "[requestLocationUpdates] provider=" + locationProvider);
                        Location location = lm.getLastKnownLocation(locationProvider);
                        // The last known fix is delivered at once and may be null.
                        listener.onLocationChanged(location);
                    }
                    return;
                }
                return;
            }
            if (string.equals("close")) {
                // Updates stop only when "activated" is zero, negative or absent, since optInt
                // gives 0 when it is absent. A positive count is only logged and the subscription
                // stays.
                if (n <= 0) {
                    this.stopUpdates(listener);
                    return;
                }
                LogFacade.logInfo("LocationControl", "[close] activated=" + n);
                return;
            }
            return;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when there is no LocationManager or no provider is selected. It also returns
     * null when the lookup throws, for example with a SecurityException when permission is
     * missing.
     */
    public static Location getLastLocation() {
        try {
            LocationManager lm = DeviceInfo.getLocationManager();
            if (lm != null) {
                String LocationProvider = LocationControl.selectProvider(lm);
                if (!TextUtils.isEmpty(LocationProvider)) {
                    Location location = lm.getLastKnownLocation(LocationProvider);
                    return location;
                }
                return null;
            }
            return null;
        }
        catch (Exception e) {
            LogFacade.logError("LocationControl", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts the background wait only when permissions are granted, a provider is selected and
     * that provider has no last known fix. The call itself does not wait for the task.
     */
    public static void fetchLocationIfMissing() {
        if (!LocationControl.isLocationAvailable()) {
            return;
        }
        try {
            LocationManager lm = DeviceInfo.getLocationManager();
            if (lm == null) {
                return;
            }
            String locationProvider = LocationControl.selectProvider(lm);
            if (!TextUtils.isEmpty(locationProvider) && lm.getLastKnownLocation(locationProvider) == null) {
                TaskExecutor.getInstance().execute(new LocationFetchTask(lm));
            }
        }
        catch (Exception e) {
            LogFacade.logError("LocationControl", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The three isProviderEnabled probes are only logged. The result comes solely from
     * getBestProvider, limited to enabled providers by its second argument, and may be null.
     */
    private static String selectProvider(LocationManager manager) {
        boolean gps = manager.isProviderEnabled("gps");
        LogFacade.logInfo("LocationControl", "isProviderEnabled(gps) = " + gps);
        boolean network = manager.isProviderEnabled("network");
        LogFacade.logInfo("LocationControl", "isProviderEnabled(network) = " + network);
        boolean passive = manager.isProviderEnabled("passive");
        LogFacade.logInfo("LocationControl", "isProviderEnabled(passive) = " + passive);
        Criteria criteria = new Criteria();
        // 2 is Criteria.ACCURACY_COARSE and the 1 below is POWER_LOW, so the criteria ask for a
        // coarse, low-power provider.
        criteria.setAccuracy(2);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(1);
        String bestProvider = manager.getBestProvider(criteria, true);
        return bestProvider;
    }

    /**
     * When permissions are missing, the request and listener are parked in a
     * LocationRequestCallback and replayed through processRequest once permission is granted.
     */
    public void handleRequest(JSONObject request, LocationListener listener) {
        if (LocationControl.isLocationAvailable()) {
            this.processRequest(request, listener);
        } else {
            DeviceInfo.requestPermissions(new LocationRequestCallback(this, request, listener), DeviceInfo.getLocationPermissions());
        }
    }

    public void stopUpdates(LocationListener listener) {
        // Clearing the flag first turns a second call into a no-op.
        if (this.subscribed) {
            this.subscribed = false;
            LocationManager lm = DeviceInfo.getLocationManager();
            lm.removeUpdates(listener);
            LogFacade.logInfo("LocationControl", "LocationManager.removeUpdates()");
        }
    }

    /**
     * Pushes a fix only while subscribed, and the delivered Location may be null.
     */
    public void notifyLastLocation(LocationListener listener) {
        if (this.subscribed) {
            LocationManager lm = DeviceInfo.getLocationManager();
            if (lm != null) {
                String LocationProvider = LocationControl.selectProvider(lm);
                if (!TextUtils.isEmpty(LocationProvider)) {
                    Location location = lm.getLastKnownLocation(LocationProvider);
                    listener.onLocationChanged(location);
                }
                return;
            }
            return;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as it is, checked or not. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
