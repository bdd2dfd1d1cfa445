/*
 * Parameter sink that sets the one static publish callback shared by all filters, and clears it
 * when the value is not a PublishCallback.
 */
package com.cylara.acsdk.media.ste;

import com.cylara.acsdk.media.ParameterSink;

class PublishCallbackSetter implements ParameterSink {
    final RtmpPublishFilter owner;

    PublishCallbackSetter(RtmpPublishFilter owner) {
        this.owner = owner;
    }

    @Override
    public void execute(Object value) {
        RtmpPublishFilter.PublisherState.callback = (value instanceof RtmpPublishFilter.PublishCallback) ?
                ((RtmpPublishFilter.PublishCallback) value) : null;
    }
}
