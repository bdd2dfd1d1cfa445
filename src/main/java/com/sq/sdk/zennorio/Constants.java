/*
 * Build-time switches for product channel and service type, answered by hard-coded returns rather
 * than by reading any setting. In this build only isWX and isBoxStream return true, and every
 * other flag returns false.
 */
package com.sq.sdk.zennorio;

public final class Constants {
    private static final String PRO_9377 = "9377app";
    private static final String PRO_BAIPAI = "baipaiapp";
    private static final String PRO_DEMO_TEMP = "demotempapp";
    private static final String PRO_NUT_CAR = "nutcarapp";
    private static final String PRO_SHANGSHI = "shangshiapp";
    private static final String PRO_TIANLONG = "tianlongapp";
    private static final String PRO_WANXIN = "wanxinapp";
    private static final String PRO_YNWC = "ynwancaiapp";
    private static final String SERVICE_TYPE_RTSA = "boxrtsa";
    private static final String SERVICE_TYPE_STREAM = "boxstream";
    public static final int[] FILTER_CODE_REBOOT_OK_DIALOG = {5021106, 5021109, 5021102};

    public static boolean is9377() {
        return false;
    }

    public static boolean isBP() {
        return false;
    }

    public static boolean isBoxRTSA() {
        return false;
    }

    /**
     * Agrees with BuildConfig.SERVICE_TYPE and SERVICE_TYPE_STREAM, both boxstream.
     */
    public static boolean isBoxStream() {
        return true;
    }

    public static boolean isNUT() {
        return false;
    }

    public static boolean isSS() {
        return false;
    }

    public static boolean isTL() {
        return false;
    }

    /**
     * Agrees with BuildConfig.CHANNEL and PRO_WANXIN, both wanxinapp.
     */
    public static boolean isWX() {
        return true;
    }

    public static boolean isYNWC() {
        return false;
    }
}
