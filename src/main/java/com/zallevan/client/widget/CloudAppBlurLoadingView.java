package com.zallevan.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sq.sdk.zennorio.R;

/**
 * Loading overlay that shows the last screenshot of the cloud phone, blurred, behind the progress.
 */
public class CloudAppBlurLoadingView extends BaseStartLoadingView {
    private ImageView blurView;
    private ProgressBar progressBar;
    private TextView progressText;
    private Bitmap screenThumb;

    public CloudAppBlurLoadingView(Context context) {
        this(context, null);
    }

    public CloudAppBlurLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudAppBlurLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews(View view) {
        blurView = view.findViewById(R.id.loading_blur);
        progressBar = view.findViewById(R.id.loading_progress);
        progressText = view.findViewById(R.id.loading_progress_text);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_cloudapp_blur_loading;
    }

    public void setScreenThumb(String path) {
        setScreenThumb(BitmapFactory.decodeFile(path));
    }

    public void setScreenThumb(Bitmap bitmap) {
        screenThumb = bitmap;
        post(new BlurLoadingRunnable(this));
    }

    @Override
    public Bitmap getBlurBackgroundBitmap() {
        return screenThumb == null ? null : blurBP(getContext(), screenThumb, 8f);
    }

    void updateBlur() {
        Bitmap blurred = getBlurBackgroundBitmap();
        if (blurred != null) {
            blurView.setImageBitmap(blurred);
        }
    }

    @Override
    protected void notifyStartLoading() {
        updateBlur();
    }

    @Override
    protected void notifyLoadingProgress(float progress, int percent) {
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    protected void notifyEndLoading() {
        showFloatMenu();
    }

    @Override
    protected void notifyStopLoading() {
    }
}
