package com.cylara.utils;

/**
 * Start-up switches of LogFacade: LogFacade has no logger until one of these runs.
 */
public final class BSLog {
    private BSLog() {
    }

    public static void init() {
        resetLogger();
    }

    public static void resetLogger() {
        LogFacade.setLogger(new AndroidLogger());
    }

    public static void setLevel(int level) {
        LogFacade.setLevel(level);
    }
}
