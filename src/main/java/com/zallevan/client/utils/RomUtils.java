package com.zallevan.client.utils;

import android.os.Build;

/**
 * Maker of the device, for the vendor notch APIs.
 */
public final class RomUtils {
    private RomUtils() {
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }
}
