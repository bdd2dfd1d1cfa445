/*
 * Handler that slides ControlLayout in and out. Message 0 animates the layout to x 0 over 300 ms,
 * marks it shown and schedules the auto-hide. Message 1 slides it 40 dp left past the edge and
 * marks it not shown.
 */
package com.zallevan.client.widget;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import com.zallevan.client.utils.Utils;

class ControlLayoutHandler extends Handler {
    final ControlLayout layout;

    ControlLayoutHandler(ControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Both cases do nothing while the menu is expanded, so an open menu is never slid
                // away or re-armed.
                if (!layout.expanded.get()) {
                    ObjectAnimator.ofFloat(layout, "x", 0f).setDuration(300).start();
                    layout.shown.set(true);
                    layout.scheduleAutoHide();
                }
                break;
            case 1:
                if (!layout.expanded.get()) {
                    ObjectAnimator.ofFloat(layout, "x",
                            -Utils.dpToPx(layout.getContext(), 40)).setDuration(300).start();
                    layout.shown.set(false);
                }
                break;
            default:
                break;
        }
    }
}
