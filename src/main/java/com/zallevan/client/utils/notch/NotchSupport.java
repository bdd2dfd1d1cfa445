/*
 * Defines the contract a device-specific notch handler implements, together with the info object,
 * callback and listener types used to report notch rectangles.
 */
package com.zallevan.client.utils.notch;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

public interface NotchSupport {

    public static class NotchInfo {
        public boolean hasNotch;
        public List<Rect> rects;
    }

    public interface RectsCallback {
        public void onRectsReady(List<Rect> rects);
    }

    public interface NotchInfoListener {
        public void onNotchInfo(NotchSupport.NotchInfo info);
    }

    public boolean hasNotch(Activity activity);

    public void displayInNotch(Activity activity);

    /**
     * Results arrive through the callback, not a return value; null means no rectangles were
     * found.
     */
    public void detectRects(Activity activity, RectsCallback callback);
}
