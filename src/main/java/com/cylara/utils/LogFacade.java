/*
 * Sends tagged messages to one ILog held in a static field, dropping those below the current
 * threshold of Android Log priorities, which starts at DEBUG. Every method calls the logger
 * without a null check, so setLogger must run before any message passes the threshold. The
 * formatted variants call String.format only after the level check, so dropped messages are never
 * formatted.
 */
package com.cylara.utils;

import android.util.Log;

public final class LogFacade {

    private static ILog logger;
    /**
     * Lower values let more through; for example, setLevel(Log.WARN) passes warn and error but
     * drops info and debug.
     */
    private static volatile int level = Log.DEBUG;

    public static final ILog getLogger() {
        return logger;
    }

    public static void logError(String tag, String message) {
        if (level <= Log.ERROR) {
            logger.error(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (level <= Log.WARN) {
            logger.warn(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (level <= Log.INFO) {
            logger.info(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (level <= Log.DEBUG) {
            logger.debug(tag, message);
        }
    }

    public static final synchronized void setLogger(final ILog logger) {
        LogFacade.logger = logger;
    }

    public static final synchronized void setLevel(final int logLevel) {
        level = logLevel;
    }

    public static void logError(String tag, String format, Object ...args) {
        if (level <= Log.ERROR) {
            logger.error(tag, String.format(format, args));
        }
    }

    public static void logInfoFormatted(String tag, String format, Object ...args) {
        if (level <= Log.INFO) {
            logger.info(tag, String.format(format, args));
        }
    }

    public static void logErrorFormatted(String tag, String format, Object... args) {
        logError(tag, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        logInfoFormatted(tag, format, args);
    }

    public static void logFormatted(String tag, String format, Object... args) {
        logInfoFormatted(tag, format, args);
    }
}
