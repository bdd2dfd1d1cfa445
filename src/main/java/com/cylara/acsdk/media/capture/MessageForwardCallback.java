/*
 * Sends any parameter, null included, to the CameraRecorder as the object of a message with what
 * 104, without checking its type.
 */
package com.cylara.acsdk.media.capture;

import android.os.Message;

import com.cylara.acsdk.media.ParameterSink;

class MessageForwardCallback implements ParameterSink {
    final CameraRecorder owner;

    MessageForwardCallback(CameraRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object param) {
        this.owner.send(Message.obtain(null, 104, param));
    }
}
