package com.xh.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the SDK's web dialogs and user-centre panel.
 */
public class WebViewBase extends WebView {
    public WebViewBase(Context context) {
        super(context);
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableHardwareAccelerated(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }
}
