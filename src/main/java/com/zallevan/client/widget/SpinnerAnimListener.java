/*
 * Listener for LoadingDrawable's spinner animation. On each repeat it commits the arc at its end,
 * stores new start values and moves to the next colour. It then either counts one more rotation
 * or, when a restart was flagged, restarts the animation.
 */
package com.zallevan.client.widget;

import android.animation.Animator;

class SpinnerAnimListener implements Animator.AnimatorListener {
    final LoadingDrawable drawable;
    final LoadingDrawable.ArcState state;

    SpinnerAnimListener(LoadingDrawable drawable,
                                LoadingDrawable.ArcState state) {
        this.drawable = drawable;
        this.state = state;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Runs on every start, including the restart below, so the rotation count begins again at
        // 0.
        drawable.rotationOffset = 0f;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        drawable.updateArc(1f, state, true);
        state.storeStartValues();
        state.goToNextColor();
        if (drawable.restarting) {
            // The flag is cleared first so the following repeats rotate normally.
            drawable.restarting = false;
            // cancel then start replays from the beginning with a 1332 ms cycle. start calls
            // onAnimationStart again, which resets rotationOffset.
            animation.cancel();
            animation.setDuration(1332);
            animation.start();
            state.setShowArrow(false);
        } else {
            drawable.rotationOffset += 1f;
        }
    }
}
