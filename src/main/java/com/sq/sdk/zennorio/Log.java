/*
 * Gates logging by a global on/off switch and a level threshold, and prefixes every tag with cp-.
 * Levels compare by declaration order DEFAULT < ERROR < WARNING < INFO < DEBUG, so a call logs
 * only when the current level is at or above its own.
 */
package com.sq.sdk.zennorio;

public final class Log {

    private static final String APP_TAG = "cp-";
    private static LogLevel mLogLevel = LogLevel.DEBUG;
    private static boolean mEnable = true;

    public enum LogLevel {
        DEFAULT, ERROR, WARNING, INFO, DEBUG
    }

    public static void setLevel(LogLevel level) {
        mLogLevel = level;
    }

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static boolean isEnable() {
        return mEnable;
    }

    private static final String DEFAULT = "default";
    private static final String ERROR = "error";
    private static final String WARNING = "warning";
    private static final String INFO = "info";
    private static final String DEBUG = "debug";

    /**
     * Returns 0 when suppressed and android.util.Log's result otherwise. With level INFO,
     * compareTo(DEBUG) gives -1, so d prints nothing while i still prints.
     */
    public static int d(java.lang.String tag, java.lang.String msg) {
        return mEnable && mLogLevel.compareTo(LogLevel.DEBUG) >= 0 ? android.util.Log.d(APP_TAG + tag, msg) : 0;
    }

    public static int i(java.lang.String tag, java.lang.String msg) {
        return mEnable && mLogLevel.compareTo(LogLevel.INFO) >= 0 ? android.util.Log.i(APP_TAG + tag, msg) : 0;
    }

    public static int w(java.lang.String tag, java.lang.String msg) {
        return mEnable && mLogLevel.compareTo(LogLevel.WARNING) >= 0 ? android.util.Log.w(APP_TAG + tag, msg) : 0;
    }

    public static int e(java.lang.String tag, java.lang.String msg) {
        return mEnable && mLogLevel.compareTo(LogLevel.ERROR) >= 0 ? android.util.Log.e(APP_TAG + tag, msg) : 0;
    }
}
