/*
 * Loading view that takes all of its behaviour from CloudAppBlurLoadingView; the three
 * constructors match the standard View constructors for code and XML inflation, and
 * notifyStartLoading only calls through to the parent.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zallevan.client.widget.CloudAppBlurLoadingView;

public class CustomizeLoadingView extends CloudAppBlurLoadingView {

    public CustomizeLoadingView(Context context) {
        super(context);
    }

    public CustomizeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void notifyStartLoading() {
        super.notifyStartLoading();

    }
}
