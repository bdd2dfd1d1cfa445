/*
 * Forwards copied touch events to the CameraRecorder as a message with what 108. Any other
 * parameter, null included, is ignored without sending.
 */
package com.cylara.acsdk.media.capture;

import android.os.Message;

import com.cylara.acsdk.media.ParameterSink;
import com.cylara.acsdk.media.TouchEventCopy;

class DataMessageCallback implements ParameterSink {
    final CameraRecorder owner;

    DataMessageCallback(CameraRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object param) {
        if (param instanceof TouchEventCopy) {
            owner.send(Message.obtain(null, 108, param));
        }
    }
}
