/*
 * Animator update listener that reports progress to a BaseStartLoadingView as a fraction of
 * mDelayMillis and as a whole percent. In fast-launch mode, it pauses the animator once 30% is
 * reached, but only while the player is not streaming and no pause has been made yet.
 */
package com.zallevan.client.widget;

import android.animation.ValueAnimator;

 class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final BaseStartLoadingView loadingView;

     ProgressUpdateListener(BaseStartLoadingView baseStartLoadingView) {
            loadingView = baseStartLoadingView;
        }


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                int mAnimatedValue = ((Integer) animation.getAnimatedValue());
                float fraction = mAnimatedValue / (float)  loadingView.mDelayMillis;
                // For example, a value of 300 with mDelayMillis 1000 reports 0.3 and 30; the
                // percent is truncated, so 0.299 gives 29.
                loadingView.notifyLoadingProgress(fraction, (int) (fraction * 100f));
                if (loadingView.isFastLaunch()&&(int)((float)mAnimatedValue / (float) loadingView. mDelayMillis * 100f) >= 30) {
                    if (!loadingView. mPlayerIsStreaming.get() && !loadingView.mPaused.get()) {
                        loadingView. mProgressAnimator.pause();
                        loadingView.mPaused.set(true);
                    }
                }
            }  catch (Exception e) {
                // Exceptions are printed, so a failing frame does not end the animation.
                e.printStackTrace();
            }
        }
    }
