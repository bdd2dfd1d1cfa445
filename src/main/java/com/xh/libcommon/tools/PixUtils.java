package com.xh.libcommon.tools;

import android.util.DisplayMetrics;

import com.xh.libcommon.global.AppGlobals;

/**
 * 屏幕尺寸与 dp 换算
 */
public class PixUtils {

    private static DisplayMetrics metrics() {
        return AppGlobals.getApplication().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(int dp) {
        return (int) (dp * metrics().density + 0.5f);
    }
}
