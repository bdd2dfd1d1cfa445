/*
 * Ignores its parameter and sends the CameraRecorder an empty message with what 105 each time it
 * runs.
 */
package com.cylara.acsdk.media.capture;

import com.cylara.acsdk.media.ParameterSink;

class TriggerCallback implements ParameterSink {
    final CameraRecorder owner;

    TriggerCallback(CameraRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object param) {
        owner.sendWhat(105);
    }
}
