/*
 * When the loading view's finish animation ends, hides the view, shows the floating menu, and then
 * calls the view's onFinishAnimationEnd, in that order.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoadingViewEndListener extends AnimatorListenerAdapter {
    final CloudAppLoadingView loadingView;

    LoadingViewEndListener(CloudAppLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        loadingView.setVisibility(View.GONE);
        loadingView.showFloatMenu();
        loadingView.onFinishAnimationEnd();
    }
}
