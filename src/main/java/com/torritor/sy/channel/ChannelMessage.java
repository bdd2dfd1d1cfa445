package com.torritor.sy.channel;

import com.torritor.sy.sdk.core.listener.ChannelIntercept;
import com.torritor.sy.yw.sdk.plugin.tt.channel.sdk.TTChannelId;

/**
 * The holder that @SingleInstance on TTChannelId names: the one channel plugin, which the core
 * looks up as a ChannelIntercept.
 */
public final class ChannelMessage {

    private enum SingleEnum {

        Single(new TTChannelId());
        private final ChannelIntercept instance;

        SingleEnum(TTChannelId channelId) {
            instance = channelId;
        }
    }

    public static ChannelIntercept getInstance() {
        return SingleEnum.Single.instance;
    }
}
