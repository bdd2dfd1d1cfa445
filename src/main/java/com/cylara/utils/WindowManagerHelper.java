package com.cylara.utils;

import android.graphics.Point;
import android.os.IBinder;

public final class WindowManagerHelper {
    public static Object getWindowManager() {
        return WindowManagerHolder.windowManager;
    }

    private static class WindowManagerHolder {
        private static final Object windowManager = fetchWindowManager();

        private static Object fetchWindowManager() {
            try {
                return ReflectUtils.invokeStaticMethod(ReflectUtils.findClass("android.view.IWindowManager$Stub"), "asInterface",
                        new Object[]{(IBinder) ReflectUtils.invokeStaticMethod(ReflectUtils.findClass("android.os.ServiceManager"), "checkService",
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
            ReflectUtils.invokeMethod(getWindowManager(), "getInitialDisplaySize", 0, point);
            return point;
        } catch (Throwable e) {
            LogUtils.logError("IWindowManager", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static Point getBaseDisplaySize() {
        try {
            Point point = new Point();
            ReflectUtils.invokeMethod(getWindowManager(), "getBaseDisplaySize", 0, point);
            return point;
        } catch (Throwable e) {
            LogUtils.logError("IWindowManager", e.toString());
            e.printStackTrace();
            return null;
        }
    }
}
