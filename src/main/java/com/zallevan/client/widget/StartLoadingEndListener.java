/*
 * When the start-loading animation ends, hides the view, reports that loading has ended, shows the
 * floating menu, and then calls the view's own onAnimationEnd, in that order.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class StartLoadingEndListener extends AnimatorListenerAdapter {
    final BaseStartLoadingView view;

    StartLoadingEndListener(BaseStartLoadingView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setVisibility(View.GONE);
        view.notifyEndLoading();
        view.showFloatMenu();
        view.onAnimationEnd();
    }
}
