/*
 * Reads and writes SDK configuration through native getters and setters addressed by a numeric
 * group and a string key. Typed helpers such as setSockType, setAutoPlay and setVdecOptimize, and
 * the string-keyed readConfig and setConfig, map public names and Java values onto those native
 * keys, sometimes renaming the key or turning a boolean into an int. readNetwork and
 * readPerformance have native code fill small holder objects. loadRemoteConfig fetches a JSON
 * document over HTTP and caches parts of it natively. initNatives runs through
 * AcsPlayer.initNatives and, like every native call here, needs the native libraries loaded first.
 */
package com.cylara.acsdk.adapter;

import android.os.Build;
import android.text.TextUtils;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.HttpHelper;
import com.cylara.utils.LogFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AcsConfigEx extends AcsConfig {

    /**
     * config
     */
    public static class AcsCfgNetwork {
        public String address = "";
        public String aSockType = "";
        public int audioSockType = 0;
        public int audioPort = 0;
        public int audioExternalPort = 0;
        public String vSockType = "";
        public int videoSockType = 0;
        public int videoPort = 0;
        public int videoExternalPort = 0;
        public int mtu = 0;

        /**
         * Package-private, so only code in this package, such as readNetwork, can create a holder.
         */
        AcsCfgNetwork() {}

        static native void nativeClassInit();
    }

    public static AcsCfgNetwork readNetwork()
    {
        AcsCfgNetwork cfg = new AcsCfgNetwork();
        nativeReadNetwork(cfg);
        // The native read fills only the numeric sock types, so the string forms are derived here
        // from the values just read.
        cfg.aSockType = nativeIsockType(cfg.audioSockType);
        cfg.vSockType = nativeIsockType(cfg.videoSockType);
        return cfg;
    }

    /**
     * mediaType 1 writes audioSockType and 2 writes videoSockType, both in group 3. Any other
     * mediaType is ignored without error; for example setSockType(2, 1) writes 1 to videoSockType.
     */
    public static void setSockType(int mediaType, int type) {
        switch (mediaType) {
        case 1:
            nativeWriteInt(3, "audioSockType", type);
            break;
        case 2:
            nativeWriteInt(3, "videoSockType", type);
            break;
        default:
            break;
        }
    }

    /**
     * addr needs at least two entries: addr[0] becomes internalAddr and addr[1] externalAddr. A
     * one-entry array writes internalAddr and then throws ArrayIndexOutOfBoundsException.
     */
    public static void setAddresses(String[] addr) {
        nativeWriteString(3, "internalAddr", addr[0]);
        nativeWriteString(3, "externalAddr", addr[1]);
    }

    public static void setAutoPlay(boolean autoPlay) {
        // The flag is stored as an int, true as 1 and false as 0.
        nativeWriteInt(11, "autoPlay", autoPlay ? 1 : 0);
    }

    public static String getAddress() {
        // Reads "address" from group 3, the same group that setAddresses writes internalAddr and
        // externalAddr into.
        return nativeReadString(3, "address");
    }

    public static class AcsCfgPerformance {
        /**
         * Every field starts at -1, so a field that the native read leaves untouched reads back as
         * -1.
         */
        public int maxCacheFrameCount = -1;
        public int maxCacheCtrlCount = -1;
        public int aDirectDropThreshold = -1;
        public int aPeriodicDropInterval = -1;
        public int aPeriodicDropThreshold = -1;
        public int vDirectDropThreshold = -1;

        static native void nativeClassInit();
    }

    public static AcsCfgPerformance readPerformance()
    {
        AcsCfgPerformance cfg = new AcsCfgPerformance();
        nativeReadPerformance(cfg);
        return cfg;
    }

    /**
     * Returns a String for sdkVersion, appName and boxid, an Integer boxed from the native int for
     * the other listed keys, and null for any other key. A null key throws NullPointerException
     * from the string switch. peerDisplayRotation and the three Perf keys are read under different
     * native names.
     */
    public static Object readConfig(String key) {
        switch (key) {
        case "sdkVersion":
        case "appName":
        case "boxid":
            return nativeReadString(0, key);
        case "networkType":
            return nativeReadInt(6, key);
        case "peerDisplayRotation":
            return nativeReadInt(7, "displayRotation");
        case "playTracks":
            return nativeReadInt(11, key);
        case "vencType":
            return nativeReadInt(11, key);
        case "enableAudioPerf":
            return nativeReadInt(5, "enableAudioPerformance");
        case "enableVideoPerf":
            return nativeReadInt(5, "enableVideoPerformance");
        case "enableCtrlPerf":
            return nativeReadInt(5, "enableCtrlPerformance");
        }
        return null;
    }


    /**
     * data must match the key: useHEVC and vBuffering take a Boolean, boxid and the other id keys
     * a String, and the remaining keys an Integer. A wrong type throws ClassCastException, and a
     * null Boolean or Integer throws NullPointerException on unboxing. Unknown keys are ignored.
     */
    public static void setConfig(String key, Object data) {
        switch (key) {
        case "useHEVC":
            // true writes 32 and false writes 31 to vcodec in group 1.
            nativeWriteInt(1, "vcodec", (Boolean) data ? 32 : 31);
            break;
        case "frameAspect":
            nativeWriteInt(4, key, (Integer) data);
            break;
        case "vBuffering":
            nativeWriteInt(4, key, (Boolean) data ? 1 : 0);
            break;
        case "enableAudioPerf":
            nativeWriteInt(5, "enableAudioPerformance", (Integer) data);
            break;
        case "enableVideoPerf":
            nativeWriteInt(5, "enableVideoPerformance", (Integer) data);
            break;
        case "enableCtrlPerf":
            nativeWriteInt(5, "enableCtrlPerformance", (Integer) data);
            break;
        case "defaultProfileGroup":
            nativeWriteInt(5, key, (Integer) data);
            break;
        case "extraUserAgent":
            // Stored under userAgent in group 0 through data.toString(), so any non-null object is
            // accepted.
            nativeWriteString(0, "userAgent", data.toString());
            break;
        case "networkType":
            nativeWriteInt(6, key, (Integer) data);
            break;
        case "vencType":
            nativeWriteInt(11, key, (Integer) data);
            break;
        case "playTracks":
            nativeWriteInt(11, key, (Integer) data);
            break;
        case "traceId":
        case "userPhoneId":
        case "boxid":
        case "devType":
            nativeWriteString(0, key, (String) data);
            break;
        }
    }

    static void initNatives() {
        // Binds this class and then both nested holders.
        nativeClassInit();
        AcsCfgNetwork.nativeClassInit();
        AcsCfgPerformance.nativeClassInit();
    }

    private static native void nativeClassInit();

    public static native int nativeGetProfileInfo(int index, MediaInfo info);

    public static native int nativeGetProfileLevels();

    static native MediaInfo nativeReadProfile(int index);

    public static native void nativeReloadProfileJson(String json);

    public static native String nativeMakeConsumer();

    public static native String nativeGetPushProducer();

    /**
     * For example, {"producer":{"general":{"version":"2.1"}}} yields "2.1, " followed by
     * getBuildVersion(). Any parse error or missing field returns null instead of throwing.
     */
    public static String getPushVersion() {
        try {
            String json = nativeGetPushProducer();
            JSONObject producer = new JSONObject(json).getJSONObject("producer");
            JSONObject general = producer.getJSONObject("general");
            return general.getString("version") + ", " + getBuildVersion();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only for status 200 with a non-null body whose data object holds platform and
     * env. Any other outcome returns false: an empty url, a network error or a missing field is
     * logged, and a non-200 reply is not.
     */
    public static boolean loadRemoteConfig(String url, int timeout) {
        try {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("@entryUrl not found");
            }
            Map<String, String> map = new HashMap<>();
            // The device serial goes out as the request parameter serial.
            map.put("serial", Build.SERIAL);
            HttpHelper.HttpResponse r = HttpHelper.getWithParams(url, timeout, map);
            if (r.statusCode == 200 && r.body != null) {
                LogFacade.logInfo("AcsConfigEx", "[" + r.url + "]" + r.body);
                // platform is cached before env is read, so a reply that lacks env still leaves
                // platform cached while the method returns false.
                JSONObject root = new JSONObject(r.body).getJSONObject("data");
                // cache platform name
                nativeCacheSet("platform", root.getString("platform"));
                // cache env
                nativeCacheSet("env", root.getString("env"));
                // resUrl is optional. optString gives an empty string when it is absent, and only
                // a non-empty value is cached.
                String resurl = root.optString("resUrl");
                if (!TextUtils.isEmpty(resurl)) {
                    nativeCacheSet("resUrl", resurl);
                }
                return true;
            }
        } catch (Exception e) {
            LogFacade.logInfo("AcsConfigEx", e.toString());
        }
        return false;
    }

    static native boolean nativeSetProfileGroup(int group);

    public static native void nativeSetDecodeType(int profileGroup, String category);

    public static native void nativeSetEncodeType(int profileGroup, String category);

    public static native void nativeSetRecordType(int profileGroup, String category);

    public static native void nativeSetRenderType(int profileGroup, String category);

    public static native void nativeSetFixedProfile(int width, int height, int fps, int kbps);

    public static native void nativeSetProxyGroup(short[] from, short[] to);

    private static native String nativeIsockType(int id);

    private static native void nativeReadNetwork(AcsCfgNetwork config);

    public static native void nativeWriteNetwork(AcsCfgNetwork config);

    private static native void nativeReadPerformance(AcsCfgPerformance config);

    static native void nativeRunAsGuest(boolean guest);
    public static native void nativeShadowVersion();

    public static void setVdecOptimize(int value)
    {
        // Writes to group 11, the group that autoPlay, playTracks and vencType also use.
        nativeWriteInt(11, "vdecOptimize", value);
    }
}
