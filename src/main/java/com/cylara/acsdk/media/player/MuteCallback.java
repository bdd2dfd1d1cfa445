/*
 * Parameter sink that sets the muted flag of AudioTrackPlayer from a Boolean; any other value,
 * null included, leaves the flag as it was.
 */
package com.cylara.acsdk.media.player;

import com.cylara.acsdk.media.ParameterSink;

class MuteCallback implements ParameterSink {
    final AudioTrackPlayer owner;

    MuteCallback(AudioTrackPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object obj) {
        if (obj instanceof Boolean) {
            owner.muted = (Boolean) obj;
        }
    }
}
