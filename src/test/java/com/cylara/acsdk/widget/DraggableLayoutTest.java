package com.cylara.acsdk.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overlay follows a drag after 100 ms and snaps to the nearer side on release. */
@RunWith(RobolectricTestRunner.class)
public class DraggableLayoutTest {

    // raw (screen) position given; the local one stays on the child
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setLocation(10, 10);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesAndSnapsToTheNearerEdge() throws Exception {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        DraggableLayout panel = new DraggableLayout(RuntimeEnvironment.getApplication());
        parent.addView(panel, new FrameLayout.LayoutParams(200, 100));
        View button = new View(RuntimeEnvironment.getApplication());
        button.setClickable(true); // the panel's children take the touches it watches
        panel.addView(button, new FrameLayout.LayoutParams(200, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();

        touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(120);
        touch(panel, MotionEvent.ACTION_MOVE, 610, 60);
        assertEquals(600, lp.leftMargin);
        assertEquals(50, lp.topMargin);
        touch(panel, MotionEvent.ACTION_MOVE, 2000, 2000); // held inside the parent
        assertEquals(800, lp.leftMargin);
        assertEquals(900, lp.topMargin);
        touch(panel, MotionEvent.ACTION_MOVE, 1610, 2000);
        assertEquals(410, lp.leftMargin);
        touch(panel, MotionEvent.ACTION_UP, 1610, 2000);
        assertEquals(800, lp.leftMargin); // 410 > 400: right edge

        touch(panel, MotionEvent.ACTION_DOWN, 900, 950);
        Thread.sleep(120);
        touch(panel, MotionEvent.ACTION_MOVE, 400, 950);
        touch(panel, MotionEvent.ACTION_UP, 400, 950);
        assertEquals(0, lp.leftMargin); // 800 - 500 = 300 < 400: left edge
    }
}
