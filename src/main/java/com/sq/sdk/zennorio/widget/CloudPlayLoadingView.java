/*
 * Loading screen for cloud play built on BaseStartLoadingView. getLayoutResId names the layout,
 * and findViews looks up the icon, tips text, progress bar, progress thumb and percent text in it;
 * the notify hooks then play or pause the gif icon and move the bar and thumb. Each icon and the
 * thumb come in a gif and a png variant: the png setters hide the gif, and nothing here shows it
 * again. The public setters skip silently when their view was not found, so they only act after
 * findViews has run.
 */
package com.sq.sdk.zennorio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.client.widget.BaseStartLoadingView;
import com.zallevan.client.widget.GifView;
import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.R;

public class CloudPlayLoadingView extends BaseStartLoadingView {
    private static final String TAG = "CloudPlayLoadingView";
    // 加载状态
    private GifView mLoadingIconGif;
    private RCImageView mLoadingIconPng;
    private TextView mLoadingTipsText;

    private ProgressBar mLoadingProgressBar;
    private GifView mLoadingProgressThumbGif;
    private RCImageView mLoadingProgressThumbPng;
    private TextView mLoadingProgressText;

    public CloudPlayLoadingView(Context context) {
        this(context, null);
    }

    public CloudPlayLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudPlayLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews(View contentView) {
        mLoadingIconGif = findViewById(R.id.sq_cloudplayer_loading_view_gif_icon);
        mLoadingTipsText = findViewById(R.id.sq_cloudplayer_loading_view_tips);
        mLoadingProgressBar = findViewById(R.id.sq_cloudplayer_loading_view_progressbar);
        mLoadingProgressThumbGif = findViewById(R.id.sq_cloudplayer_loading_view_progress_gif_thumb);
        mLoadingProgressText = findViewById(R.id.sq_cloudplayer_loading_view_loading_progress_text);
        mLoadingIconPng = findViewById(R.id.sq_cloudplayer_loading_view_png_icon);
        mLoadingProgressThumbPng = findViewById(R.id.sq_cloudplayer_loading_view_progress_png_thumb);
        Log.d(TAG, "findViews done");
    }

    @Override
    protected void notifyStartLoading() {
        // Only the gif icon animates; a png icon set through setLoadingPngIcon stays static.
        if (null != mLoadingIconGif && mLoadingIconGif instanceof GifView) {
            mLoadingIconGif.play();
        }
    }

    @Override
    protected void notifyStopLoading() {
        if (null != mLoadingIconGif && mLoadingIconGif instanceof GifView) {
            mLoadingIconGif.pause();
        }
    }

    @Override
    protected void notifyEndLoading() {
        // End of loading only logs; icons, text and progress are left as they are.
        Log.i(TAG, "===notifyEndLoading ====");
    }

    @Override
    protected void notifyLoadingProgress(float progress, int percent) {
        // The bar and the percent text are not null-checked, so the layout must provide both.
        // percent (0..100) goes to the bar as is: it keeps its default max of 100.
        mLoadingProgressBar.setProgress(percent);
        mLoadingProgressText.setText(percent + "%");

        // 让进度圆点居中对齐到当前进度位置
        if (null != mLoadingProgressThumbGif
                 && mLoadingProgressThumbGif.getVisibility() == VISIBLE) {
            // progress is taken as a fraction of the bar width, and the thumb is centred on that
            // point: a 400 px bar, progress 0.25 and a 20 px thumb give 100 - 10 = 90. setX is
            // relative to the thumb's parent, so the thumb lines up only when the bar starts at
            // the parent's left edge.
            int leftMargin = (int) (mLoadingProgressBar.getWidth() * progress) - mLoadingProgressThumbGif.getWidth() / 2;
            if (leftMargin < 0) {
                // Near the start the offset goes negative (progress 0.02 on the same bar gives 8 -
                // 10 = -2). The thumb then keeps its last position, and because this returns from
                // the method, the png thumb is not moved either.
                return;
            }

            mLoadingProgressThumbGif.setX(leftMargin);
        }

        if (null != mLoadingProgressThumbPng
                && mLoadingProgressThumbPng.getVisibility() == VISIBLE) {
            // Same centring as for the gif thumb, applied to the png variant.
            int leftMargin = (int) (progress * mLoadingProgressBar.getWidth()) - mLoadingProgressThumbPng.getWidth() / 2;
            if (leftMargin < 0) {
                return;
            }

            mLoadingProgressThumbPng.setX(leftMargin);

        }
    }

    @Override
    protected int getLayoutResId() {
        // A subclass that returns another layout must still provide the progress bar and percent
        // text ids, since notifyLoadingProgress uses them without null checks.
        return R.layout.sq_view_cloudplay_loading;
    }

    /**
     * 设置Gif加载状态图片
     */
    public void setLoadingGifIcon(int loadingIconRes) {
        if (null != mLoadingIconGif && mLoadingIconGif instanceof GifView) {
            Log.d(TAG, "setLoadingIcon " + loadingIconRes);
            mLoadingIconGif.setGif(loadingIconRes);
        }
    }

    /**
     * 设置png加载状态图片
     */
    public void setLoadingPngIcon(int loadingIconRes) {
        // Hides the gif icon so the png shown here replaces it; the gif stays hidden even if
        // setLoadingGifIcon is called later.
        if (null != mLoadingIconPng && mLoadingIconPng instanceof ImageView) {
            Log.d(TAG, "setLoadingIcon " + loadingIconRes);
            if (null != mLoadingIconGif) {
                mLoadingIconGif.setVisibility(View.GONE);
            }
            mLoadingIconPng.setImageResource(loadingIconRes);
        }
    }



    /**
     * 设置加载状态文本
     */
    public void setLoadingText(String loadingText) {
        if (null != mLoadingTipsText) {
            Log.d(TAG, "setLoadingText " + loadingText);
            mLoadingTipsText.setText(loadingText);
        }
    }

    /**
     * 设置加载状态文本大小
     */
    public void setLoadingTextSize(int size) {
        if (null != mLoadingTipsText) {
            // size is read in scaled pixels, so it follows the user's font scale.
            mLoadingTipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        }
    }

    /**
     * 设置加载状态文本颜色
     */
    public void setLoadingTextColor(int color) {
        if (null != mLoadingTipsText) {
            Log.d(TAG, "setLoadingTextColor " + color);
            // color is a color resource id resolved through the resources, not an ARGB value.
            mLoadingTipsText.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 设置进度的圆点图片
     */
    public void setLoadingProgressGifThumb(int loadingProgressThumbRes) {
        if (null != mLoadingProgressThumbGif && mLoadingProgressThumbGif instanceof GifView) {
            Log.d(TAG, "setLoadingProgressThumb " + loadingProgressThumbRes);
            mLoadingProgressThumbGif.setGif(loadingProgressThumbRes);
        }
    }

    /**
     * 设置进度的圆点图片
     */
    public void setLoadingProgressPngThumb(int loadingProgressThumbRes) {
        if (null != mLoadingProgressThumbPng && mLoadingProgressThumbPng instanceof ImageView) {
            Log.d(TAG, "setLoadingProgressThumb " + loadingProgressThumbRes);
            if (null != mLoadingProgressThumbGif) {
                mLoadingProgressThumbGif.setVisibility(View.GONE);
            }
            mLoadingProgressThumbPng.setImageResource(loadingProgressThumbRes);
        }
    }
    
    /**
     * 设置进度信息文本
     */
    public void setLoadingProgressText(String loadingProgressText) {
        // The next notifyLoadingProgress call overwrites this text with the percent.
        if (null != mLoadingProgressText) {
            Log.d(TAG, "setLoadingText " + loadingProgressText);
            mLoadingProgressText.setText(loadingProgressText);
        }

    }
}
