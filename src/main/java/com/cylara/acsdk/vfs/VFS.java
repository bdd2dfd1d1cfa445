/*
 * Loads or extracts native libraries packed in one asset file, whose name StringUtils.scramble
 * builds once from a byte array. Every entry point makes a randomly named directory under the app
 * cache and places that file there, either from assets (optionally under an ABI subfolder) or from
 * a given location. It then hands the file's path to native code and deletes the temporary copies.
 * Loading passes the library names to nativeLoad, while extracting brackets copies of each named
 * file with nativeInit and nativeDeinit.
 */
package com.cylara.acsdk.vfs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cylara.utils.FileUtils;
import com.cylara.utils.StringUtils;

import java.io.File;

public final class VFS {
    private static final String cacheFileName = StringUtils.scramble(new byte[]{ 0x5e, 0x46, 0x5b, 0x0e, 0x4c, 0x41, 0x5c });

    /**
     * An empty path reads the asset from the assets root; otherwise it reads from that subfolder,
     * for example an ABI name such as arm64-v8a.
     */
    private static boolean checkLibrary(Context context, File cacheDir, String path) {
        if (TextUtils.isEmpty(path)) {
            return FileUtils.copyAssetsFile(context, cacheFileName, cacheDir.getPath());
        } else {
            return FileUtils.copyAssetsFile(context, path + "/" + cacheFileName, cacheDir.getPath());
        }
    }

    public static native void nativeInit(String file, boolean quiet);
    public static native void nativeLoad(String file, String[] libraries, boolean quiet);
    public static native void nativeDeinit(String file, boolean quiet);

    public static void extractFromCache(Context context, String[] libraries, File location, boolean quiet) {
        File tmp = new File(context.getCacheDir(), StringUtils.randomString(6));
        File file = new File(tmp, cacheFileName);
        if (FileUtils.copyFile(new File(location, cacheFileName), tmp)) {
            nativeInit(file.getPath(), quiet);
            // Between nativeInit and nativeDeinit, each listed name is copied from the temporary
            // directory to location.
            for (String o : libraries) {
                FileUtils.copyFile(new File(tmp, o), location);
            }
            nativeDeinit(file.getPath(), quiet);
            tmp.delete();
        }
    }

    public static void loadLibraries(File location, String[] libraries, boolean quiet) {
        nativeLoad(new File(location, VFS.cacheFileName).getPath(), libraries, quiet);
    }

    public static void loadWithSubdir(Context context, String[] libraries, String abi, boolean quiet) {
        File tmp = new File(context.getCacheDir(), StringUtils.randomString(6));
        // The directory is created first, and the file and directory are removed afterwards
        // whether or not the copy succeeded.
        tmp.mkdirs();
        if (checkLibrary(context, tmp, abi)) loadLibraries(tmp, libraries, quiet);
        new File(tmp, cacheFileName).delete();
        tmp.delete();
    }

    /**
     * Build.CPU_ABI names the primary ABI, so the asset comes from that subfolder.
     */
    public static void loadForCurrentAbi(Context context, String[] libraries, boolean quiet) {
        loadWithSubdir(context, libraries, Build.CPU_ABI, quiet);
    }

    public static void extractTo(Context context, String[] libraries, String abi, File location, boolean quiet) {
        File tmp = new File(context.getCacheDir(), StringUtils.randomString(6));
        File file = new File(tmp, cacheFileName);
        if (checkLibrary(context, tmp, abi)) {
            nativeInit(file.getPath(), quiet);
            for (String o : libraries) {
                FileUtils.copyFile(new File(tmp, o), location);
            }
            nativeDeinit(file.getPath(), quiet);
            tmp.delete();
        }
    }
    
    public static void extractForCurrentAbi(Context context, String[] libraries, File location, boolean quiet) {
        extractTo(context, libraries, Build.CPU_ABI, location, quiet);
    }
}
