/*
 * Supplies the channel id that HumeSDK reads for the given context to the ChannelMsgFactory base
 * under the tag "tt", and registers as the ChannelIntercept single instance.
 */
package com.torritor.sy.yw.sdk.plugin.tt.channel.sdk;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;
import com.torritor.auto.service.SingleInstance;
import com.torritor.sy.sdk.core.listener.ChannelIntercept;
import com.torritor.sy.sdk.core.plugin.channel.ChannelMsgFactory;

/**
 * 头条渠道号获取
 */
@SingleInstance(name = "ChannelMessage",
        implPackageName = "com.torritor.sy.sdk.core.listener",
        implSimpleName = "ChannelIntercept", packageName = "com.torritor.sy.channel")
public class TTChannelId extends ChannelMsgFactory implements ChannelIntercept {
    /**
     * log tag
     */
    public static final String TAG = "sy-tt-sdk";

    public static final String TT_CHANNEL = "YW_USE_TT_CHANNEL";

    @Override
    protected String getChannelSdkParam(Context context) {
        // The result is passed through as HumeSDK returns it; no default is applied here for null
        // or empty values.
        return HumeSDK.getChannel(context);
    }


    @Override
    protected String channelTag() {
        return "tt";
    }

    @Override
    public boolean interceptChannelGet() {
        return true;
    }
}
