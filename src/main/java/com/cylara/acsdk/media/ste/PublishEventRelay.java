/*
 * RTMP publisher that relays events to the static PublisherState callback when one is set: a
 * connection event becomes onStart, and each state change runs the base handling first and is then
 * forwarded to onStatus.
 */
package com.cylara.acsdk.media.ste;

import com.cylara.acsdk.rtmp.RTMP;
import com.cylara.acsdk.rtmp.RtmpPublish;

final class PublishEventRelay extends RtmpPublish {
    @Override
    protected void onConnectionEvent(RTMP tmp) {
        if (RtmpPublishFilter.PublisherState.callback != null) {
            RtmpPublishFilter.PublisherState.callback.onStart();
        }
    }

    @Override
    protected void onStateChanged(String key, int code, String description) {
        super.onStateChanged(key, code, description);
        if (RtmpPublishFilter.PublisherState.callback != null) {
            RtmpPublishFilter.PublisherState.callback.onStatus(key, code, description);
        }
    }
}
