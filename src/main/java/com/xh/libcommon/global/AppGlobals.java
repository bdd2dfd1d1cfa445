package com.xh.libcommon.global;

import android.app.Application;

/**
 * The running Application, for SDK code that has no Context at hand.
 */
public class AppGlobals {

    /**
     * Asked of ActivityThread on every call, so it is always the current Application (null
     * before one is created).
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
