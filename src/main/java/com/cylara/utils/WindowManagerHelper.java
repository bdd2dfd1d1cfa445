/*
 * Reads display sizes from the system window manager service through reflection on hidden
 * framework classes. The service proxy is built once, lazily, on the first use of
 * WindowManagerHolder. Both size methods call it with a fresh Point and return null rather than
 * throwing when anything goes wrong.
 */
package com.cylara.utils;

import android.graphics.Point;
import android.os.IBinder;

public final class WindowManagerHelper {
    public static Object getWindowManager() {
        return WindowManagerHolder.windowManager;
    }

    private static class WindowManagerHolder {
        /**
         * Class initialization runs once and is thread-safe under JVM rules. If the lookup fails,
         * null is cached for the life of the process and the lookup is never retried.
         */
        private static final Object windowManager = fetchWindowManager();

        private static Object fetchWindowManager() {
            try {
                return ReflectionUtil2.invokeStaticMethod(ReflectionUtil2.findClass("android.view.IWindowManager$Stub"), "asInterface",
                        new Object[]{(IBinder) ReflectionUtil2.invokeStaticMethod(ReflectionUtil2.findClass("android.os.ServiceManager"), "checkService",
                        new Object[]{"window"})});
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static Point getInitialDisplaySize() {
        try {
            Point point = new Point();
            // The Point is passed for the call to fill in; if the call throws, null is returned
            // instead of an empty Point.
            ReflectionUtil2.invokeMethod(getWindowManager(), "getInitialDisplaySize", 0, point);
            return point;
        } catch (Throwable e) {
            LogFacade.logError("IWindowManager", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static Point getBaseDisplaySize() {
        try {
            Point point = new Point();
            ReflectionUtil2.invokeMethod(getWindowManager(), "getBaseDisplaySize", 0, point);
            return point;
        } catch (Throwable e) {
            LogFacade.logError("IWindowManager", e.toString());
            e.printStackTrace();
            return null;
        }
    }
}
