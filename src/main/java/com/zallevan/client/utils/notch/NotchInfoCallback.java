/*
 * Takes the cutout rectangles from a NotchSupport and fills the NotchInfo that was passed in, then
 * hands that info to the listener.
 */
package com.zallevan.client.utils.notch;

import android.graphics.Rect;

import java.util.List;

class NotchInfoCallback implements NotchSupport.RectsCallback {
    final NotchSupport.NotchInfo info;
    final NotchSupport.NotchInfoListener listener;
    final NotchScreenManager manager;

    NotchInfoCallback(NotchScreenManager manager, NotchSupport.NotchInfo info, NotchSupport.NotchInfoListener listener) {
        this.manager = manager;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void onRectsReady(List<Rect> rects) {
        // A null or empty list leaves info at its defaults, hasNotch false and rects null, but the
        // listener is still called.
        if (rects != null && rects.size() > 0) {
            this.info.hasNotch = true;
            this.info.rects = rects;
        }
        this.listener.onNotchInfo(info);
    }
}
