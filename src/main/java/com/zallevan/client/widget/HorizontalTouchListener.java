/*
 * Drag touch listener for HorizontalControlLayout: it ignores touches while the layout is not
 * shown, cancels the pending hide message whenever the view is dragged, and opens the menu on a
 * tap.
 */
package com.zallevan.client.widget;

import android.view.MotionEvent;
import android.view.View;

import com.zallevan.client.player.DragTouchListener;

 class HorizontalTouchListener extends DragTouchListener {
        final HorizontalControlLayout layout;

     HorizontalTouchListener(HorizontalControlLayout horizontalControlLayout, boolean enabled) {
            super(enabled);
            layout = horizontalControlLayout;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false while the layout is hidden skips the drag logic and leaves the event
            // unconsumed.
            if (!layout.shown.get()) {
                return false;
            }
            return super.onTouch(view, event);
        }

        @Override
        protected void onMove(View view, float x, float y) {
            super.onMove(view, x, y);
            // Removing message 1 from hideHandler stops a queued hide from firing in the middle of
            // a drag.
            layout.hideHandler.removeMessages(1);
        }

        @Override
        protected void onTap(View v) {
            layout.showMenu();
        }
    }
