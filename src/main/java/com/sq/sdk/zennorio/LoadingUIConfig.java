package com.sq.sdk.zennorio;

import com.zallevan.client.widget.BaseStartLoadingView;

/**
 * Loading overlay of StartConfig.Builder.setLoadingUIConfig: CloudPlayerActivity shows
 * startLoadingView instead of its own CloudPlayLoadingView when it is set.
 */
public class LoadingUIConfig {
    public BaseStartLoadingView startLoadingView;
}
