package com.zallevan.client.utils.notch.impl;

import android.app.Activity;
import android.graphics.Rect;

import com.zallevan.client.utils.NotchUtils;
import com.zallevan.client.utils.notch.NotchSupport;

import java.util.Collections;

/**
 * Xiaomi notch (before Android 9): system property ro.miui.notch, window extra flags, and the
 * notch size from the system dimensions notch_width / notch_height.
 */
public class XiaomiNotchSupport implements NotchSupport {

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void displayInNotch(Activity activity) {
        try {
            // portrait and landscape use of the notch area
            activity.getWindow().getClass().getMethod("addExtraFlags", int.class)
                    .invoke(activity.getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void detectRects(Activity activity, RectsCallback callback) {
        int w = activity.getResources().getIdentifier("notch_width", "dimen", "android");
        int h = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (w == 0 || h == 0) {
            callback.onRectsReady(null);
            return;
        }
        Rect rect = NotchUtils.getNotchRect(activity, activity.getResources().getDimensionPixelSize(w),
                activity.getResources().getDimensionPixelSize(h));
        callback.onRectsReady(Collections.singletonList(rect));
    }
}
