/*
 * Ignores the value it receives; if the owning decoder has a listener, clears renderNotified and
 * reports onSwitchChanged(false).
 */
package com.cylara.acsdk.media.codec;

import com.cylara.acsdk.media.ParameterSink;

class BufferingCallback implements ParameterSink {

    final VideoCodec owner;

    BufferingCallback(VideoCodec owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object value) {
        if (owner.listener != null) {
            owner.renderNotified = false;
            owner.listener.onSwitchChanged(false);
        }
    }
}
