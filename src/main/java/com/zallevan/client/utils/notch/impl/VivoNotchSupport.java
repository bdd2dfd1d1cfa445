package com.zallevan.client.utils.notch.impl;

import android.app.Activity;

import com.zallevan.client.utils.NotchUtils;
import com.zallevan.client.utils.notch.NotchSupport;

import java.util.Collections;

/**
 * Vivo notch (before Android 9): FtFeature tells whether there is one; its size is the maker's
 * fixed 100 x 27 dp. Content cannot be laid into it.
 */
public class VivoNotchSupport implements NotchSupport {

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> feature = activity.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x00000020);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void displayInNotch(Activity activity) {
    }

    @Override
    public void detectRects(Activity activity, RectsCallback callback) {
        float density = activity.getResources().getDisplayMetrics().density;
        callback.onRectsReady(Collections.singletonList(NotchUtils.getNotchRect(activity,
                (int) (100 * density), (int) (27 * density))));
    }
}
