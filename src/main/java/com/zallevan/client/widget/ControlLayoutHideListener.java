/*
 * When a hide animation ends, sets the menu view to GONE if it exists, then resets the menu state.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ControlLayoutHideListener extends AnimatorListenerAdapter {
    final ControlLayout layout;

    ControlLayoutHideListener(ControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // menuView is created lazily on the first drag, so it can still be null here.
        if (layout.menuView != null) {
            layout.menuView.setVisibility(View.GONE);
        }
        layout.resetMenuState();
    }
}
