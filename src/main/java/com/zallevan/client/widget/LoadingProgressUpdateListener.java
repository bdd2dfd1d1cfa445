/*
 * Drives CloudAppLoadingView's loading bar from an integer animator. Each update turns the
 * animated value into a fraction of view.delayMillis, shows it as a percentage in the progress bar
 * and its label, and slides the thumb along the bar. In fast-launch mode, the animator is paused
 * once 30% is reached while the player is not yet streaming.
 */
package com.zallevan.client.widget;

import android.animation.ValueAnimator;

import com.cylara.utils.LogFacade;

 class LoadingProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final CloudAppLoadingView view;

     LoadingProgressUpdateListener(CloudAppLoadingView cloudAppLoadingViewView) {
            view = cloudAppLoadingViewView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {

                int mAnimatedValue = ((Integer) animation.getAnimatedValue());
                float fraction = mAnimatedValue / (float)  view.delayMillis;
                // For example, a value of 450 with delayMillis 1500 gives fraction 0.3 and
                // progress 30; the percentage is truncated, not rounded.
                int progress = (int) (fraction * 100f);
                view.mLoadingProgress.setProgress(progress);
                view. mLoadingProgressText.setText(progress+ "%");
                // Centers the thumb on the progress point; for example, fraction 0.5 on a
                // 400-pixel bar with a 20-pixel thumb gives 200 - 10 = 190. A negative offset
                // returns early, so for that frame the thumb is not moved and the fast-launch
                // check is skipped.
                int xOffset =(int) (fraction * view. mLoadingProgress.getWidth()) -  view. mLoadingThumb.getWidth() / 2;
                                                                                                           if (xOffset < 0) {
                    return;
                }
                LogFacade.logInfo("AcsLoadingView","===xOffset===="+xOffset);
                view. mLoadingThumb.setX(xOffset);
                if (view.isFastLaunch()) {
                    int progressValue = (int) ((float)mAnimatedValue / (float)  view. delayMillis * 100f);
                    LogFacade.logInfo("AcsLoadingView","===progressValue====" + xOffset);
                   // mPaused keeps the pause from being repeated on later frames.
                   if (progressValue >= 30&& !  view. mPlayerIsStreaming.get() && !view.mPaused.get()) {
                        view.mProgressAnimator.pause();
                        view.mPaused.set(true);
                    }
                }
            }  catch (Exception e) {
                // Any exception, for instance from the Integer cast, is printed and that frame is
                // dropped without stopping the animation.
                e.printStackTrace();
            }
        }
    }
