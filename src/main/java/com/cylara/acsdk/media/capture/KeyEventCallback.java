/*
 * Wraps KeyEvent parameters in a message with what 107 and sends it to the CameraRecorder. Other
 * parameter types are dropped without a message.
 */
package com.cylara.acsdk.media.capture;

import android.os.Message;
import android.view.KeyEvent;

import com.cylara.acsdk.media.ParameterSink;

class KeyEventCallback implements ParameterSink {
    final CameraRecorder owner;

    KeyEventCallback(CameraRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object param) {
        if (param instanceof KeyEvent) {
            this.owner.send(Message.obtain(null, 107, param));
        }
    }
}
