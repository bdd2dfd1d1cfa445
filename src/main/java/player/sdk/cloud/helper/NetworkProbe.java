/*
 * Static network and device helpers. measureMtu runs ping with a 1472-byte payload and
 * fragmentation forbidden, reads the merged output line by line, and returns the first MTU that
 * any of three parsers finds, or -1. The other methods queue IP and config lookups on the shared
 * executor, write the camera capabilities to camera.json in the work directory and submit that
 * file, and push the network type and a device-info JSON into the runtime config.
 */
package player.sdk.cloud.helper;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.media.MediaCameraHelper;
import com.cylara.utils.FileUtils;
import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;

import ixdevia.ixdevia.cloud.DeviceInfo;
import sdk.internal.cloud.sensor.LocationControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class NetworkProbe {

    /**
     * 通过 ping 评估到指定主机的MTU大小，失败返回-1。
     */
    public static int measureMtu(String roomHost) {
        int retMTU = -1;
        Process process = null;
        InputStream is = null;
        try {
            // A 1472-byte payload plus 8 ICMP header bytes and 20 IPv4 header bytes makes a
            // 1500-byte packet. With -M do, a smaller MTU on the path makes ping report that MTU
            // instead of fragmenting the packet.
            String cmd = "ping -c 3 -s " + 1472 + " -M do " + roomHost;
            LogFacade.logInfo("PlayerHelper", "[probeMTU] " + cmd);
            // The command is split on single spaces into separate arguments, so no shell is
            // involved.
            ProcessBuilder builder = new ProcessBuilder(cmd.split(" "));
            // Error output is merged so that messages ping writes to stderr are parsed together
            // with its normal output.
            builder.redirectErrorStream(true);
            process = builder.start();
            is = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String s;
            while ((s = reader.readLine()) != null) {
                LogFacade.logInfo("PlayerHelper", s);
                // The three parsers are tried in order on each line, and the first positive result
                // is returned at once. The finally block still destroys the process and closes the
                // stream.
                retMTU = parseMtuSpaced(s);
                if (retMTU > 0) {
                    return retMTU;
                }
                retMTU = parseMtu(s);
                if (retMTU > 0) {
                    return retMTU;
                }
                retMTU = parsePingReply(s);
                if (retMTU > 0) {
                    return retMTU;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
            FileUtils.closeQuietly(is);
        }
        // When output ends with no match, this returns the last parser result, which is -1.
        return retMTU;
    }

    private static int parsePingReply(String s) {
        int mtu = -1;
        try {

            // A normal echo reply means the full 1472-byte payload got through unfragmented, so
            // the standard 1500 is assumed.
            if (s.contains("icmp_seq=") && s.contains("ttl=")) {
                mtu = 1500;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mtu;
    }

    private static int parseMtu(String s) {
        int mtu = -1;
        try {

            // "mtu=" must appear after position 0 and be followed only by an integer. For example,
            // "message too long, mtu=1400" gives 1400. Trailing text makes valueOf throw, and -1
            // is returned.
            int pos0 = s.lastIndexOf("mtu=");
            if (pos0 > 0) {
                String text = s.substring(pos0 + 4).trim();
                int val = Integer.valueOf(text);
                mtu = val;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mtu;
    }

    private static int parseMtuSpaced(String s) {
        int mtu = -1;
        try {
            // Handles the spaced form with an optional closing parenthesis: for example, "Frag
            // needed and DF set (mtu = 1400)" gives 1400.
            int pos0 = s.lastIndexOf("mtu =");
            if (pos0 > 0) {
                String text = s.substring(pos0 + 5).trim();
                if (text.endsWith(")")) {
                    text = text.substring(0, text.length() - 1);
                }
                text = text.trim();
                int val = Integer.valueOf(text);
                mtu = val;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mtu;
    }

    public static void scheduleProfileUpdate() {
        // Queued on the shared executor, so the caller doesn't wait for the IP lookups.
        TaskExecutor.getInstance().execute(new ProfileUpdateTask());
    }

    public static void scheduleConfigSync() {
        TaskExecutor.getInstance().execute(new ConfigSyncTask());
    }

    public static void uploadCameraInfo() {
        try {
            JSONObject json = MediaCameraHelper.getCameraCapabilities();
            if (json != null) {
                // camera.json is overwritten on each call. The stream is closed before submitFile
                // so the whole content has been written first.
                File jsonFile = new File(AcsConfig.getWorkDir(), "camera.json");
                FileOutputStream fos = new FileOutputStream(jsonFile);
                try {
                    // getBytes uses the platform default charset.
                    fos.write(json.toString().getBytes());
                } finally {
                    fos.close();
                }
                final String path = jsonFile.getAbsolutePath();
                AcsBackend.getInstance().submitFile(2, path, "camera.json", 100);
            }
        } catch (Exception ex) {
            LogFacade.logError("PlayerHelper", ex.toString());
            ex.printStackTrace();
        }
    }

    // -1=无可用网络, 0=其他网络, 1=wifi
    private static int getNetworkType() {
        ConnectivityManager connManager = DeviceInfo.getConnectivityManager();
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        // Returns -1 when there is no active network or it is not available.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return -1;
        }
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null) {
            NetworkInfo.State wifi = netInfo.getState();
            // Wi-Fi counts when it is connected or connecting, even if another network is the
            // active one. For example, active mobile data with Wi-Fi connecting gives 1.
            if (wifi != null && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        return 0;
    }

    public static void reportNetworkInfo() {
        try {
            int netType = getNetworkType();
            // With no network (-1), the stored network type is left unchanged, while the extra
            // user agent is still set. Any exception is swallowed.
            if (netType >= 0) {
                AcsRuntimeConfig.setNetworkType(netType);
            }
            JSONObject extra = buildDeviceInfo();
            AcsRuntimeConfig.setExtraUserAgent(extra);
        } catch (Exception e) {
        }
    }

    /**
     * put declares JSONException, and SneakyThrows lets this method omit the declaration.
     */
    @SneakyThrows
    public static JSONObject buildDeviceInfo() {
        final JSONObject retVal = new JSONObject();
        retVal.put("model", Build.MODEL);
        retVal.put("manufacturer", Build.MANUFACTURER);
        try {
            TelephonyManager telephonyManager = DeviceInfo.getTelephonyManager();
            final String carriers = telephonyManager.getSimOperatorName();
            retVal.put("carriers", carriers);
        } catch (Exception ex) {
            // Any failure reading the SIM operator name records "unknown" instead.
            retVal.put("carriers", "unknown");
        }
        try {
            Location location = LocationControl.getLastLocation();
            // Longitude comes first, then latitude. If reading the last location fails, for
            // example because it is null, the catch stores the zero pair.
            String gps = "" + location.getLongitude() + "," + location.getLatitude();
            retVal.put("gps", gps);
        } catch (Exception ex) {
            retVal.put("gps", "0.000,0.000");
        }

        retVal.put("sdkVersion", DeviceInfo.getSdkVersion());
        retVal.put("cpu.abi", Build.CPU_ABI);
        // The API level is stored as a number, not a string.
        retVal.put("API", Build.VERSION.SDK_INT);
        return retVal;

    }
}
