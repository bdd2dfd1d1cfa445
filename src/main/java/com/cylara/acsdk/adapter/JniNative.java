/*
 * Loads the SDK's native libraries and binds their Java classes. loadLibraries either loads a
 * fixed list from a directory the caller gives, or uses the system library path with a fallback
 * that copies libraries into an app-private directory and loads them from there. initNatives then
 * registers natives for this class and, through AcsPlayer, for the rest of the SDK. The KeyStore
 * is built by native code on first use.
 */
package com.cylara.acsdk.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.FileUtils;
import com.cylara.utils.LogFacade;

import java.io.File;
import java.security.KeyStore;

public final class JniNative {
    public static KeyStore getKeyStore() {
        return KeyStoreHolder.keyStore;
    }

    /**
     * System.loadLibrary adds the lib prefix and the .so suffix, so "acsplayer" resolves to
     * libacsplayer.so. yuv, openssl and opus are not listed here; they go to VFS.loadForCurrentAbi
     * through getAbiLibPaths.
     */
    private static String[] getBaseLibNames() {
        return new String[]{
                "boundscheck",
                "acsdk-framework",
                "acsdk-consumer",
                "acsdk-shared",
                "acsplayer",
        };
    }

    private static String[] getSoNames() {
        // Loaded with System.load in array order, so reordering changes which library is loaded
        // before which.
        return new String[]{
                "libyuv.so",
                "libopenssl.so",
                "libboundscheck.so",
                "libopus.so",
                "libacsdk-framework.so",
                "libacsdk-consumer.so",
                "libacsdk-shared.so",
                "libacsplayer.so",
        };
    }

    private static String[] getAbiLibPaths() {
        // Paths inside the per-ABI tree, for example "arm64-v8a/libyuv.so" when Build.CPU_ABI is
        // arm64-v8a.
        return new String[]{
                Build.CPU_ABI + "/libyuv.so",
                Build.CPU_ABI + "/libopenssl.so",
                Build.CPU_ABI + "/libopus.so",
        };
    }

    public static void loadLibraries(Context context, File libdir) {
        LogFacade.logInfo("JniNative", "CPU_ABI=" + Build.CPU_ABI + ", " + Build.VERSION.SDK_INT);
        // vfs is loaded before any of the VFS calls below.
        System.loadLibrary("vfs");
        // A null or nonexistent directory falls through to the system-path branch.
        if (libdir != null && libdir.exists()) {
            VFS.extractForCurrentAbi(context, getAbiLibPaths(), libdir, false);
            DeviceHelper.replaceNativeLibraryDir(context, libdir);
            for (String name : getSoNames()) {
                System.load(new File(libdir, name).getPath());
            }
        } else {
            try {
                VFS.loadForCurrentAbi(context, getAbiLibPaths(), false);
                for (String name : getBaseLibNames()) {
                    System.loadLibrary(name);
                }
            } catch (Throwable e) {
                LogFacade.logError("JniNative", e.toString());
                e.printStackTrace();
                extractAndLoadLibs(context);
            }
        }
    }

    private static void extractAndLoadLibs(Context context) {
        // getDir creates the app-private directory if it does not exist yet.
        File libdir = context.getDir("lib", Context.MODE_PRIVATE);
        VFS.extractForCurrentAbi(context, getAbiLibPaths(), libdir, false);
        DeviceHelper.replaceNativeLibraryDir(context, libdir);
        ApplicationInfo info = context.getApplicationInfo();
        // Every file in the app's nativeLibraryDir is copied into libdir, so the System.load paths
        // below point into libdir.
        for (String name : new File(info.nativeLibraryDir).list()) {
            FileUtils.copyFile(new File(info.nativeLibraryDir, name), libdir);
        }
        for (String name : getSoNames()) {
            System.load(new File(libdir, name).getPath());
        }
    }

    public static void initNatives() {
        nativeClassInit();
        AcsPlayer.initNatives();
        JniCodec.nativeClassInit();
        EglRender.nativeClassInit();
    }

    private static native void nativeClassInit();

    public static native void nativeInit(String path, String version);

    public static native void nativeDeinit();

    public static native void nativeRelease();

    private static class KeyStoreHolder {
        /**
         * The JVM initializes this holder once, on the first getKeyStore call, so wssKeyStore is
         * deferred until then and its result is reused afterwards.
         */
        static final KeyStore keyStore = JniNative.wssKeyStore(AcsConfig.getKeyStoreSource());
    }

    private static native KeyStore wssKeyStore(String source);
}
