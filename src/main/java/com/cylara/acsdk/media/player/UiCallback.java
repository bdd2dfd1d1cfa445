/*
 * Parameter sink that sets ViewInput's touch handler from an InputHandler; any other value, null
 * included, clears it, so touches reach only AcsInputEx.
 */
package com.cylara.acsdk.media.player;

import com.cylara.acsdk.media.ParameterSink;

import zennorio.sdk.core.player.InputHandler;

class UiCallback implements ParameterSink {
    final ViewInput owner;

    UiCallback(ViewInput owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object obj) {
        if (obj instanceof InputHandler) {
            owner.touchHandler = (InputHandler) obj;
        } else {
            owner.touchHandler = null;
        }
    }
}
