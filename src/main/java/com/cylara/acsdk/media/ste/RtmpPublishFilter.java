/*
 * Pipeline filter that hands stream samples to one RTMP publisher, shared by every instance
 * through the static PublisherState, then passes each sample on to its owner. configure starts the
 * shared publisher once when the bundle has rtmp_push_url. release stops and releases it and
 * clears the callback for all instances at once. Only instances of type 2 register the setCallback
 * sink.
 */
package com.cylara.acsdk.media.ste;

import android.os.Bundle;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.rtmp.RtmpPublish;

@SuppressWarnings({"unused"})
public class RtmpPublishFilter extends BaseComponent {
    // Process-wide publisher state. start and stop are synchronized on the class and guarded by
    // started, so repeated starts keep the first configuration and repeated stops do nothing.
    static class PublisherState {
        private static final RtmpPublish publisher = new PublishEventRelay();
        private static boolean started = false;
        static PublishCallback callback = null;

        @SuppressWarnings("unused")
        public static synchronized void start(Bundle params) {
            if (!started) {
                started = true;
                publisher.configure(params);
                publisher.start();
            }
        }

        @SuppressWarnings("unused")
        public static synchronized void stop() {
            if (started) {
                started = false;
                callback = null;
                publisher.stop();
                publisher.release();
            }
        }
    }

    public interface PublishCallback {
        @SuppressWarnings("unused")
        void onStatus(String key, int code, String description);

        @SuppressWarnings("unused")
        void onStart();
    }

    // Set in each configure from whether the bundle holds rtmp_push_url; process forwards samples
    // to the publisher only while it is true.
    private boolean pushUrlSet = false;

    public RtmpPublishFilter(int type, Filter owner) {
        super("RtmpPublishFilter", type, owner);
        if (type == 2) {
            registerCallback();
        }
    }

    private void registerCallback() {
        parameterSinks.put("setCallback", new PublishCallbackSetter(this));
    }

    @Override
    public void release() {
        PublisherState.stop();
    }

    @Override
    public void configure(Bundle params) {
        super.configure(params);
        if (pushUrlSet = params.containsKey("rtmp_push_url")) {
            PublisherState.start(params);
        }
    }

    @Override
    public void stop() {
        super.stop();
        PublisherState.publisher.stop();
    }

    @Override
    public void setPaused(boolean pause) {
        super.setPaused(pause);
        PublisherState.publisher.setPaused(pause);
    }

    // Skips the publisher while stopped, paused or without a push URL, but always forwards the
    // sample to the owner; with no owner the result is true.
    @Override
    public boolean process(Object data) {
        if (!stopRequested && !paused && pushUrlSet) {
            StreamSample sf = (StreamSample) data;
            // restore position and limit afterwards so the next filter sees the same buffer state
            int pos = sf.data.position(), remaining = sf.data.limit();
            try {
                PublisherState.publisher.process(data);
            } finally {
                sf.data.position(pos).limit(remaining);
            }
        }

        return (owner == null) || owner.process(data);
    }
}
