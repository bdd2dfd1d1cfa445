/*
 * Animator listener that makes the given view VISIBLE as its animation starts, so the animation
 * can be seen from its first frame.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowViewOnStartListener extends AnimatorListenerAdapter {
    final AuthLayout layout;
    final View view;

    ShowViewOnStartListener(AuthLayout authLayout, View view) {
        layout = authLayout;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.setVisibility(View.VISIBLE);
    }
}
