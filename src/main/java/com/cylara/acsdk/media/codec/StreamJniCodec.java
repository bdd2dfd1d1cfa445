/*
 * Native codec wrapper that stamps each produced stream sample with the JniEncoder's track type
 * and passes it to that encoder's owner filter.
 */
package com.cylara.acsdk.media.codec;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.StreamSample;

class StreamJniCodec extends JniCodec {
    final JniEncoder owner;

    StreamJniCodec(JniEncoder owner, int type, boolean limiterEnabled) {
        super(type, limiterEnabled);
        this.owner = owner;
    }

    @Override
    protected void onStream(StreamSample sample) {
        // Samples of subtype 3 are not forwarded.
        if (sample.subtype == 3) {
            return;
        }

        sample.trackId = owner.type;
        owner.owner.process(sample);
    }
}
