package com.zallevan.client.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags a view with the finger: the target (the given view, else the touched one) follows moves
 * past the touch slop when dragging is enabled. A touch that never moved is a tap, which clicks the
 * touched view unless overridden; the end of a drag is a release.
 */
public class DragTouchListener implements View.OnTouchListener {
    private final boolean dragEnable;
    private final View target;
    private float downX, downY, startLeft, startTop;
    private boolean moved;

    public DragTouchListener(boolean dragEnable) {
        this(dragEnable, null);
    }

    public DragTouchListener(boolean dragEnable, View target) {
        this.dragEnable = dragEnable;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = target != null ? target : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startLeft = view.getX();
                startTop = view.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    break;
                }
                moved = true;
                if (dragEnable) {
                    onMove(view, startLeft + dx, startTop + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    onRelease(view);
                } else {
                    onTap(v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                onRelease(view);
                break;
        }
        return true;
    }

    protected void onMove(View v, float left, float top) {
        v.setX(left);
        v.setY(top);
    }

    protected void onTap(View v) {
        v.performClick();
    }

    protected void onRelease(View v) {
    }
}
