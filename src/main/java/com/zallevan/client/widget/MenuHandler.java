/*
 * Handler that slides HorizontalControlLayout's content in and out. Message 0 moves it to x 0 over
 * 300 ms, marks it shown and schedules the next auto-hide. Message 1 moves it 20 dp past the left
 * edge and marks it not shown.
 */
package com.zallevan.client.widget;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import com.zallevan.client.utils.Utils;

class MenuHandler extends Handler {
    final HorizontalControlLayout layout;

    MenuHandler(HorizontalControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                ObjectAnimator.ofFloat(layout.contentView,
                        "x", 0).setDuration(300).start();
                layout.shown.set(true);
                // Each slide-in re-arms the 3 s slide-out, which scheduleAutoHide skips while the
                // menu is collapsed.
                layout.scheduleAutoHide();
                break;
            case 1:
                ObjectAnimator.ofFloat(layout.contentView,
                        "x", -Utils.dpToPx(layout.getContext(), 20)).setDuration(300).start();
                layout.shown.set(false);
                break;
            default:
                break;
        }
    }
}
