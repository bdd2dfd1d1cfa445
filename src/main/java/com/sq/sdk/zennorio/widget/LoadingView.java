/*
 * Variant of CloudPlayLoadingView that points getLayoutResId at a different layout and paints the
 * whole view white once the superclass constructor has finished; everything else is inherited.
 */
package com.sq.sdk.zennorio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.sq.sdk.zennorio.R;

public class LoadingView extends CloudPlayLoadingView {

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(Context context) {
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.custom_view_loading;
    }

}
