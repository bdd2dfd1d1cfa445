/*
 * Parameter sink that sets the video codec's stream listener. Any other object, including null,
 * clears it, which ends switch notifications.
 */
package com.cylara.acsdk.media.codec;

import com.cylara.acsdk.media.ParameterSink;
import zennorio.sdk.core.player.StreamListener;

class ListenerUpdater implements ParameterSink {
    final VideoCodec owner;

    ListenerUpdater(VideoCodec owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object object) {
        if (object instanceof StreamListener) {
            owner.listener = (StreamListener) object;
        } else {
            owner.listener = null;
        }
    }
}
