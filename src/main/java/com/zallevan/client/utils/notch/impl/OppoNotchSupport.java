package com.zallevan.client.utils.notch.impl;

import android.app.Activity;

import com.zallevan.client.utils.NotchUtils;
import com.zallevan.client.utils.notch.NotchSupport;

import java.util.Collections;

/**
 * Oppo notch (before Android 9): a system feature tells whether there is one; its size is the
 * maker's fixed 324 x 80 px. Content cannot be laid into it.
 */
public class OppoNotchSupport implements NotchSupport {

    @Override
    public boolean hasNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public void displayInNotch(Activity activity) {
    }

    @Override
    public void detectRects(Activity activity, RectsCallback callback) {
        callback.onRectsReady(Collections.singletonList(NotchUtils.getNotchRect(activity, 324, 80)));
    }
}
