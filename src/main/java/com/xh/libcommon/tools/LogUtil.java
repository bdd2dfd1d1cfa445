/*
 * Routes SDK logging to android.util.Log. DEBUG is a compile-time false, so every method except
 * openLog prints nothing; openLog always writes a debug line under the xhsdk tag. The guarded
 * methods also skip null messages or throwables.
 */
package com.xh.libcommon.tools;

import android.util.Log;

/**
 * SDK内部日志统一管理
 */
public class LogUtil {

    public static final String LOG_TAG = "xhsdk";

    /**
     * Setting this to true enables all the guarded methods at once.
     */
    public static final boolean DEBUG = false;




    public static void openLog(String str) {
            Log.d(LOG_TAG, str);
    }

    public static void d(String str) {
        if (DEBUG && str != null) {
            Log.d(LOG_TAG, str);
        }
    }

    public static void d(String tag, String str) {
        if (DEBUG && str != null) {
            Log.d(tag, str);
        }
    }

    public static void e(String str) {
        if (DEBUG && str != null) {
            Log.e(LOG_TAG, str);
        }
    }

    public static void e(String tag, String str) {
        if (DEBUG && str != null) {
            Log.e(tag, str);
        }
    }

    /**
     * Logs only the throwable's toString, not its stack trace.
     */
    public static void e(String tag, Throwable e) {
        if (DEBUG && e != null) {
            Log.e(tag, e.toString());
        }
    }

    public static void i(String str) {
        if (DEBUG && str != null) {
            Log.i(LOG_TAG, str);
        }
    }

    public static void i(String tag, String str) {
        if (DEBUG && str != null) {
            Log.i(tag, str);
        }
    }
}
