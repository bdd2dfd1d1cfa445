package ixdevia.ixdevia.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.widget.PermissionCallback;
import com.cylara.acsdk.widget.PermissionHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.sq.sdk.zennorio.R;

import java.io.File;

import sdk.internal.cloud.sensor.SensorControl;
import player.sdk.cloud.helper.LogcatHelper;

/**
 * Device capability helper exposing shared system services and SDK initialization toggles.
 */
public final class DeviceInfo {

    /**
     * Entry URL stored in shared preferences.
     */
    public static String getEntryUrl() {
        // Falls back to the entry_url setting when no entry URL has been stored.
        return getPrefs().getString("entryUrl", AppContext.getContext().getString(R.string.entry_url));
    }

    /**
     * Cached audio manager instance.
     */
    public static AudioManager getAudioManager() {
        return SystemServices.audioManager;
    }

    /**
     * Connectivity manager accessor.
     */
    public static ConnectivityManager getConnectivityManager() {
        return SystemServices.connectivityManager;
    }

    /**
     * Location manager accessor.
     */
    public static LocationManager getLocationManager() {
        return SystemServices.locationManager;
    }

    /**
     * Required location permissions.
     */
    public static String[] getLocationPermissions() {
        // Returns the shared array itself, so a caller that changes it changes it for every later
        // caller.
        return locationPermissions;
    }

    /**
     * Required microphone/camera permissions.
     */
    public static String[] getMicCameraPermissions() {
        return micCameraPermissions;
    }

    /**
     * Sensor manager accessor.
     */
    public static SensorManager getSensorManager() {
        return SystemServices.sensorManager;
    }

    /**
     * Shared preference handle.
     */
    public static SharedPreferences getPrefs() {
        // Looked up on every call, in the private file named after the package; AppContext must
        // already hold a context.
        Context context = AppContext.getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * TelephonyManager accessor.
     */
    public static TelephonyManager getTelephonyManager() {
        return SystemServices.telephonyManager;
    }

    /**
     * Cached SDK version string.
     */
    public static String getSdkVersion() {
        // Falls back to "0.0" until setSdkVersion has stored a value.
        return getPrefs().getString("sdkVersion", "0.0");
    }

    /**
     * Initializes the native SDK and sets the log level.
     */
    public static synchronized void initNativeSdk(boolean debug, File logDir) {
        // Synchronized so concurrent calls cannot interleave. Steps run in order: reset logger,
        // load libraries, set level, init natives. logDir may be null.
        BSLog.resetLogger();
        JniNative.loadLibraries(AppContext.getContext(), logDir);
        BSLog.setLevel(debug ? 4 : 129);
        JniNative.initNatives();
    }

    /**
     * Convenience permission probe.
     */
    public static boolean hasPermissions(String... permissions) {
        // Checked against the AppContext context; any number of permissions may be passed.
        return PermissionHelper.hasPermissions(AppContext.getContext(), permissions);
    }

    /**
     * Initializes native code and the default streaming options.
     */
    public static void setNativePath(Context context, String moduleKey) {
        // Not synchronized, unlike initNativeSdk. The native layer gets the module key and this
        // context's cache directory path.
        JniNative.nativeInit(moduleKey, context.getCacheDir().getAbsolutePath());
        LogcatHelper.startLogcat(true);
        SensorControl.setEnabled(true);
        AcsConfigEx.setVdecOptimize(1);
        AcsConfigEx.setSockType(2, 6);
    }

    /**
     * Initializes the native SDK without a log directory.
     */
    public static void initNativeSdkDefault(boolean debug) {
        initNativeSdk(debug, null);
    }

    /**
     * Persist SDK version string.
     */
    public static void setSdkVersion(String version) {
        // commit() writes synchronously and blocks the calling thread; its boolean result is
        // discarded.
        getPrefs().edit().putString("sdkVersion", version).commit();
    }

    /**
     * Request runtime permissions through helper.
     */
    public static void requestPermissions(PermissionCallback callback, String... permissions) {
        PermissionHelper.requestPermissions(AppContext.getContext(), callback, permissions);
    }

    public static PerfSettings getPerfSettings() {
        return SystemServices.perfSettings;
    }

    /**
     * Holder class: all services below are fetched together on first use of any getter, not when
     * DeviceInfo loads, so AppContext must hold a context by then. If that first initialization
     * throws, later getter calls fail with NoClassDefFoundError.
     */
    private static class SystemServices {
        private static final LocationManager locationManager =
                (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);

        private static final ConnectivityManager connectivityManager =
                (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        private static final SensorManager sensorManager =
                (SensorManager) AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);

        private static final PackageManager packageManager =
                AppContext.getContext().getPackageManager();

        /**
         * Wifi, audio and telephony are fetched from the application context rather than the
         * returned context.
         */
        private static final WifiManager wifiManager =
                (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        private static final AudioManager audioManager =
                (AudioManager) AppContext.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        private static final TelephonyManager telephonyManager =
                (TelephonyManager) AppContext.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        /**
         * One PerfSettings per process; applyPerfBundle writes into this instance.
         */
        private static final PerfSettings perfSettings =
                new PerfSettings();
    }

    private static final String[] locationPermissions = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] micCameraPermissions = new String[]{
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA
    };

    private static final String[] storagePermissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
