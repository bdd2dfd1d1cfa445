package com.zallevan.client.utils.notch.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.zallevan.client.utils.notch.NotchSupport;

/**
 * Android 9+ notch handling through DisplayCutout. Whether there is a notch shows only once the
 * window is attached, so detectRects answers from the decor view's insets after layout.
 */
public class DisplayCutoutNotchSupport implements NotchSupport {

    @Override
    public boolean hasNotch(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public void displayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void detectRects(Activity activity, RectsCallback callback) {
        View decorView = activity.getWindow().getDecorView();
        decorView.post(new CutoutRectsRunnable(this, decorView, callback));
    }
}
