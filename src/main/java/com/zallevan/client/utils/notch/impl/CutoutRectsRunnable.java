/*
 * Reads the display cutout rectangles from the view's root window insets and passes them to the
 * callback, or passes null when they can't be read.
 */
package com.zallevan.client.utils.notch.impl;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.zallevan.client.utils.notch.NotchSupport;

import java.util.List;

class CutoutRectsRunnable implements Runnable {
    final View view;
    final DisplayCutoutNotchSupport owner;
    final NotchSupport.RectsCallback callback;

    CutoutRectsRunnable(DisplayCutoutNotchSupport owner, View view, NotchSupport.RectsCallback callback) {
        this.owner = owner;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<Rect> rects = null;
        WindowInsets insets = null;

        // getRootWindowInsets exists only from Android 6, so on older versions insets stays null
        // and the callback gets null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insets = view.getRootWindowInsets();
        }

        // Root insets are also null while the view is not attached to a window.
        if (insets != null) {
            DisplayCutout displayCutout = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                displayCutout = insets.getDisplayCutout();
            }
            if (displayCutout != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    rects = displayCutout.getBoundingRects();
                }
            }
            // rects is still null here when the insets carry no cutout.
            callback.onRectsReady(rects);
            return;
        }
        callback.onRectsReady(null);
    }
}
