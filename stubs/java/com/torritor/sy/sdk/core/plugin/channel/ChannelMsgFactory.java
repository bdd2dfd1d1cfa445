/* Stand-in for the publisher SDK core's channel plugin base; the core reads the id through channel(). */
package com.torritor.sy.sdk.core.plugin.channel;

import android.content.Context;
import android.util.Log;

public abstract class ChannelMsgFactory {

    protected abstract String getChannelSdkParam(Context context);

    protected abstract String channelTag();

    public String channel(Context context) {
        String id = getChannelSdkParam(context);
        Log.d("sy-channel", channelTag() + " channel: " + id);
        return id;
    }
}
