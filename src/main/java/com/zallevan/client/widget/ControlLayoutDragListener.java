/*
 * Drag handler for ControlLayout. It ignores touches while the layout is slid out of view, keeps
 * the menu view beside the dragged layout, and resets the menu state when the finger lifts.
 */
package com.zallevan.client.widget;

import android.view.MotionEvent;
import android.view.View;

import com.zallevan.client.player.DragTouchListener;
import com.zallevan.client.utils.Utils;

class ControlLayoutDragListener extends DragTouchListener {
    final ControlLayout layout;

    ControlLayoutDragListener(ControlLayout layout, boolean dragEnable, View view) {
        super(dragEnable, view);
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while not shown lets the touch go elsewhere, so a tucked-away layout
        // cannot be dragged.
        if (!layout.shown.get()) {
            return false;
        } else {
            return super.onTouch(v, event);
        }
    }

    @Override
    protected void onMove(View v, float left, float top) {
        super.onMove(v, left, top);
        // The menu view is built lazily on the first move.
        if (layout.menuView == null) {
            layout.initMenuView();
        }
        // Centres the menu vertically on the layout. With top 100, height 60 and menuHeight 200: y
        // = 100 + 30 - 100 = 30. getHeight()/2 is integer division.
        float y = top + layout.getHeight() / 2 - layout.menuHeight / 2;
        layout.menuView.setY(y);
        float x = left + Utils.dpToPx(layout.getContext(), 20);
        layout.menuView.setX(x);
    }

    @Override
    protected void onRelease(View view) {
        layout.resetMenuState();
    }
}
