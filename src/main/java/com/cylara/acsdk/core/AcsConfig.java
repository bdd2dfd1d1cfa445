package com.cylara.acsdk.core;

import java.io.File;

/**
 * Base of the native config store. Values are addressed by a section number and a key; the
 * native layer keeps them (section 0 also holds the directories it set up in
 * JniNative.nativeInit). The cache holds loose strings by name.
 */
public class AcsConfig {

    protected AcsConfig() {
    }

    public static native void nativeWriteInt(int section, String key, int value);

    public static native void nativeWriteString(int section, String key, String value);

    public static native int nativeReadInt(int section, String key);

    public static native String nativeReadString(int section, String key);

    /**
     * A null value removes the entry.
     */
    public static native void nativeCacheSet(String key, String value);

    public static native String nativeCacheGet(String key);

    public static String getBuildVersion() {
        return nativeReadString(0, "buildVersion");
    }

    public static String getVersionName() {
        return nativeReadString(0, "sdkVersion");
    }

    /**
     * Ends with a separator, so callers may append a file name directly.
     */
    public static String getWorkDir() {
        return nativeReadString(0, "workDir");
    }

    public static String getDataDir() {
        return nativeReadString(0, "dataDir");
    }

    public static String getConfigDir() {
        return nativeReadString(0, "configDir");
    }

    /**
     * The PKCS12 file the websocket key store is read from.
     */
    public static String getKeyStoreSource() {
        return new File(getConfigDir(), "wss.p12").getPath();
    }
}
