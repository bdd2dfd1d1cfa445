/*
 * Sets the CameraViewInput's event handler from a parameter. Anything that is not an InputHandler,
 * including null, clears the handler, so its events then return false.
 */
package com.cylara.acsdk.media.capture;

import com.cylara.acsdk.media.ParameterSink;

class InputCallback implements ParameterSink {
    final CameraViewInput owner;

    InputCallback(CameraViewInput owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object param) {
        if (param instanceof zennorio.sdk.core.player.InputHandler) {
            this.owner.inputListener = (zennorio.sdk.core.player.InputHandler) param;
        } else {
            this.owner.inputListener = null;
        }
    }
}
