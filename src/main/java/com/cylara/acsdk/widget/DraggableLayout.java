/*
 * Lets the user drag this layout around inside its parent while still passing taps to its
 * children. A press records the raw touch point and time. A move more than 5 px from that point,
 * after 100 ms, starts a drag that shifts the margins. Releasing during a drag snaps the layout to
 * the left or right edge and intercepts the up event.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DraggableLayout extends FrameLayout {

    private boolean isDragging = false;
    private long pressTime = 0;
    private int lastX = 0, lastY = 0;

    private int maxX = 0;
    private int maxY = 0;

    /**
     * Margins may range from 0 up to the parent's size minus this view's size; they are read when
     * a drag starts, when both views are laid out.
     */
    private void computeBounds() {
        ViewGroup parent  =(ViewGroup)getParent();
        maxX = parent.getWidth() - getWidth();
        maxY = parent.getHeight() - getHeight();
    }

    /**
     * Requires the parent to supply MarginLayoutParams; each margin is clamped into the range from
     * 0 to its max.
     */
    private void moveBy(int offsetX, int offsetY) {
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.leftMargin += offsetX;
        lp.topMargin += offsetY;

        lp.leftMargin = Math.max(lp.leftMargin, 0);
        lp.topMargin = Math.max(lp.topMargin, 0);

        lp.leftMargin = Math.min(lp.leftMargin, maxX);
        lp.topMargin = Math.min(lp.topMargin, maxY);

        setLayoutParams(lp);
        invalidate();
    }

    private boolean snapToEdge(MotionEvent event) {
        if (isDragging) {
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            // The split is at half the range: with maxX 600, a margin of 350 snaps to 600 and 250
            // snaps to 0, while the vertical margin is kept.
            lp.leftMargin = lp.leftMargin > (maxX >> 1) ? maxX : 0;
            setLayoutParams(lp);
            invalidate();
        }
        // Returning true intercepts the up event, so children get a cancel instead of a click.
        return isDragging;
    }

    private void handleMove(MotionEvent event) {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        if (!isDragging && System.currentTimeMillis() - pressTime > 100) {
            if (Math.abs(x - lastX) > 5 || Math.abs(y - lastY) > 5) {
                isDragging = true;
                computeBounds();
            }
        }

        // lastX and lastY move only while dragging, so the 5 px threshold is measured from the
        // press point and the first step covers that whole distance.
        if (isDragging) {
            moveBy(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
    }

    private void handleDown(MotionEvent event) {
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        isDragging = false;
        pressTime = System.currentTimeMillis();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interrupted = false;

        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN: handleDown(ev); break;
            case MotionEvent.ACTION_UP: interrupted = snapToEdge(ev); break;
            case MotionEvent.ACTION_MOVE: handleMove(ev); break;
        }

        if (!interrupted) interrupted = super.onInterceptTouchEvent(ev);
        return interrupted;
    }

    public DraggableLayout(Context context) {
        super(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
