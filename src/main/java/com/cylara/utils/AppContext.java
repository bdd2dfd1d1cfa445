/*
 * Holds the process-wide Context given to init, which later callers such as DeviceHelper's cached
 * device ID read back through getContext.
 */
package com.cylara.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AppContext {

    private static Context context;
    private static int uid;

    public static Context getContext() {
        return context;
    }

    public static synchronized void init(Context context) {
        try {
            // The context is stored before the package lookup, so a failed lookup is ignored and
            // leaves only uid unset.
            AppContext.context = context;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            uid = info.uid;
        } catch (Exception e) {
        }
    }

}
