/*
 * Abstract full-screen loading overlay. It shows a progress animation and then fades itself out;
 * subclasses supply the layout and receive start, progress, stop and end callbacks. startLoading
 * shows the view and starts the progress animator, and fades out right away unless fast launch is
 * on. finishLoading, or onError for an immediate hide, ends it. The shared mPaused flag suppresses
 * both progress updates and the final hide.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zallevan.client.utils.Utils;
import com.sq.sdk.zennorio.R;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseStartLoadingView extends FrameLayout {
    private String TAG = "BaseStartLoadingView";
    protected Handler mHandler;

    /**
     * Length of the progress run; the animator counts from 0 to this value but runs 200 ms
     * shorter, so any value below 200 gives a negative duration, which ValueAnimator rejects.
     */
    int mDelayMillis = 1000;
    ValueAnimator mProgressAnimator;
    private int mStopDuration = 300;
    private boolean mIsLoading;//正在加载
    private boolean mFastLaunch = true;
    volatile AtomicBoolean mPlayerIsStreaming = new AtomicBoolean(false);
    /**
     * While set, progress callbacks are skipped and the fade-out ends without hiding or resetting
     * the view; onFinishLoading and onError clear it.
     */
    volatile AtomicBoolean mPaused = new AtomicBoolean(false);

    public BaseStartLoadingView(Context context) {
        this(context, null);
    }

    public BaseStartLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView calls the abstract getLayoutResId and findViews from here, so subclass overrides
     * run before the subclass's own fields are initialised.
     */
    public BaseStartLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BaseStartLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    protected abstract void findViews(View view);

    protected abstract int getLayoutResId();

    /**
     * Returns null below API 17, so callers must handle a missing blur.
     */
    public static Bitmap blurBP(Context context, Bitmap loadingBitmap, float newRadius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Utils.blurBitmap(context, loadingBitmap, newRadius);
        }
        return null;
    }

    public Bitmap getBlurBackgroundBitmap() {
        return null;
    }

    /**
     * With fast launch off, the fade-out starts at once, while the progress animator is still
     * running; with it on, the overlay stays until finishLoading.
     */
    public void startLoading() {
        mIsLoading = true;
        onStartLoading();
        if (!isFastLaunch()) {
            delayStopAnimation();
        }
    }

    /**
     * Always fades out; onFinishLoading runs first, so a paused progress animation is resumed
     * before the fade.
     */
    public void finishLoading() {
        mIsLoading = false;
        onFinishLoading();
        delayStopAnimation();
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Resumes the progress animator only in fast-launch mode, because only then is it still
     * waiting behind the overlay.
     */
    public void onFinishLoading() {
        mPlayerIsStreaming.set(true);
        mPaused.set(false);
        if (isFastLaunch() && mProgressAnimator != null) {
            mProgressAnimator.resume();
        }
    }

    public void setStartDuration(int duration) {
        this.mDelayMillis = duration;
    }

    public void setStopDuration(int duration) {
        this.mStopDuration = duration;
    }

    public boolean isFastLaunch() {
        return mFastLaunch;
    }

    public void setFastLaunch(boolean fastLaunch) {
        mFastLaunch = fastLaunch;
    }

    protected abstract void notifyStartLoading();

    protected abstract void notifyLoadingProgress(float progress, int percent);

    protected abstract void notifyEndLoading();

    protected abstract void notifyStopLoading();

    protected int getBackgroundResource() {
        return R.drawable.loading_background;
    }

    /**
     * Does nothing until setHandler has supplied a handler.
     */
    final void showFloatMenu() {
        if (this.mHandler != null) {
            this.mHandler.obtainMessage(5013)
                    .sendToTarget();
        }
    }

    /**
     * Inflates the subclass layout directly into this FrameLayout, over the background drawable,
     * and then lets the subclass look up its views.
     */
    private void initView(Context context) {
        TAG = getClass().getSimpleName();
        setBackgroundResource(getBackgroundResource());
        View view = View.inflate(context, getLayoutResId(), this);
        findViews(view);
    }

    private void onStartLoading() {
        setVisibility(VISIBLE);
        notifyStartLoading();

        startProgressAnimation();
    }

    private void startProgressAnimation() {
        // With the default 1000 ms, the animator runs for 800 ms; a value of 500 gives fraction
        // 0.5 and percent 50.
        mProgressAnimator = ValueAnimator.ofInt(0, mDelayMillis);
        mProgressAnimator.setDuration(mDelayMillis - 200);
        mProgressAnimator.addUpdateListener(animation -> {
            if (mPaused.get()) {
                return;
            }
            // The subclasses take the progress as a 0..1 fraction and a percent.
            float fraction = (int) animation.getAnimatedValue() / (float) mDelayMillis;
            notifyLoadingProgress(fraction, (int) (fraction * 100f));
        });
        mProgressAnimator.start();
    }

    private void delayStopAnimation() {
        stopLoadingAnimation();
    }

    /**
     * notifyStopLoading fires before the fade starts, and notifyEndLoading only after it finishes.
     */
    private void stopLoadingAnimation() {
        notifyStopLoading();
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F)
                .setDuration(mStopDuration);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A paused fade leaves the view visible at alpha 0 with its tag intact.
                if (mPaused.get()) {
                    return;
                }
                notifyEndLoading();
                setVisibility(GONE);
                // Alpha is restored to 1 after hiding, so the next startLoading shows the view
                // fully opaque without a fade-in.
                setAlpha(1F);
                setTag(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOut.start();
    }

    /** Overridden here so this package's end listener may run the view's end hook. */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

    /**
     * Hides at once without the fade or any notify callback, and leaves the progress animator
     * running.
     */
    public void onError(String error) {
        mIsLoading = false;
        setVisibility(GONE);
        mPaused.set(false);
    }

    /**
     * Stops the progress animator; a fade-out already in progress is not cancelled.
     */
    public void onDetached() {
        mIsLoading = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }
}
