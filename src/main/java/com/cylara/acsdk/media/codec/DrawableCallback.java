/*
 * Sets the owning decoder's drawable flag from a Boolean value and logs it; a non-Boolean value
 * fails the cast.
 */
package com.cylara.acsdk.media.codec;

import com.cylara.acsdk.media.ParameterSink;
import com.cylara.utils.LogFacade;

class DrawableCallback implements ParameterSink {

    final VideoCodec owner;

    DrawableCallback(VideoCodec owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object value) {
        owner.drawable = (boolean) value;
        LogFacade.logInfo(owner.name, "setDrawable = " + owner.drawable);
    }
}
