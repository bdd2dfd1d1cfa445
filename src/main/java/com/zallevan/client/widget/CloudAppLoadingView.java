package com.zallevan.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sq.sdk.zennorio.R;

/**
 * Loading overlay of the player screen: a progress bar with its percent text and a thumb riding
 * on it. With fast launch the progress holds at 30% until the stream plays. At the end the float
 * menu is shown.
 */
public class CloudAppLoadingView extends BaseStartLoadingView {
    int delayMillis;
    ProgressBar mLoadingProgress;
    TextView mLoadingProgressText;
    View mLoadingThumb;

    public CloudAppLoadingView(Context context) {
        this(context, null);
    }

    public CloudAppLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudAppLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews(View view) {
        mLoadingProgress = view.findViewById(R.id.loading_progress);
        mLoadingProgressText = view.findViewById(R.id.loading_progress_text);
        mLoadingThumb = view.findViewById(R.id.loading_thumb);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_cloudapp_loading;
    }

    @Override
    public void startLoading() {
        delayMillis = mDelayMillis;
        super.startLoading();
        mProgressAnimator.addUpdateListener(new LoadingProgressUpdateListener(this));
    }

    @Override
    protected void notifyStartLoading() {
        mLoadingProgress.setProgress(0);
        mLoadingProgressText.setText("0%");
    }

    @Override
    protected void notifyLoadingProgress(float progress, int percent) {
    }

    @Override
    protected void notifyEndLoading() {
        showFloatMenu();
        onFinishAnimationEnd();
    }

    @Override
    protected void notifyStopLoading() {
    }

    void onFinishAnimationEnd() {
        mPlayerIsStreaming.set(false);
    }
}
