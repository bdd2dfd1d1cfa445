/*
 * Stores a CameraCallback parameter on the MicrophoneRecorder as its record callback. Any other
 * value, including null, clears the callback rather than keeping the old one.
 */
package com.cylara.acsdk.media.capture;

import com.cylara.acsdk.media.ParameterSink;

class SessionCallback implements ParameterSink {
    final MicrophoneRecorder owner;

    SessionCallback(MicrophoneRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object param) {
        if (param instanceof zennorio.sdk.core.player.CameraCallback) {
            this.owner.recordCallback = (zennorio.sdk.core.player.CameraCallback) param;
        } else {
            this.owner.recordCallback = null;
        }
    }
}
