/*
 * Per-frame update for the spinner. It reads the animated fraction, moves the arc ends and the arc
 * through LoadingDrawable, and then invalidates so the drawable redraws.
 */
package com.zallevan.client.widget;

import android.animation.ValueAnimator;

class SpinnerFrameListener implements ValueAnimator.AnimatorUpdateListener {
    final LoadingDrawable drawable;
    final LoadingDrawable.ArcState state;

    SpinnerFrameListener(LoadingDrawable drawable,
                                 LoadingDrawable.ArcState state) {
        this.drawable = drawable;
        this.state = state;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        drawable.updateArcEnds(fraction, state);
        // Passes false here, while SpinnerAnimListener passes true when it commits the arc on a
        // repeat.
        drawable.updateArc(fraction, state, false);
        drawable.invalidateSelf();
    }
}
