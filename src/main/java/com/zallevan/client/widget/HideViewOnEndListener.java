/*
 * Animator listener that sets the given view to GONE once its animation ends, so the view stays
 * visible for the whole animation and disappears only afterwards.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewOnEndListener extends AnimatorListenerAdapter {
    final AuthLayout layout;
    final View view;

    HideViewOnEndListener(AuthLayout authLayout, View view) {
        layout = authLayout;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
