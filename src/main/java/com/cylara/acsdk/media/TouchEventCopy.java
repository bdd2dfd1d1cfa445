/*
 * Pairs a touch event with the view it came from and holds its own MotionEvent copy, which the
 * owner must free with recycle().
 */
package com.cylara.acsdk.media;

import android.view.MotionEvent;
import android.view.View;

/**
 * 传递Touch event,
 * 同时记录产生的view
 */

public final class TouchEventCopy {
    public final View view;
    public final MotionEvent event;

    public TouchEventCopy(View v, MotionEvent e) {
        view = v;
        event = MotionEvent.obtain(e);
    }

    public void recycle() {
        event.recycle();
    }
}
