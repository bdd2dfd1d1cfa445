/*
 * Sends stream samples through the backend's sendStream and frame samples through submitFrame,
 * then hands the input to the owner when one is set. Returns true only for a positive backend
 * result; any other input type is ignored and returns false.
 */
package com.cylara.acsdk.media.sender;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseComponent;

public final class SenderFilter extends BaseComponent {

    public SenderFilter() {
        super("SenderFilter", 0, null);
    }

    @Override
    public boolean process(final Object input) {
        if (input instanceof StreamSample) {
            final StreamSample ss = (StreamSample) input;
            final int ret = AcsBackend.getInstance().sendStream(ss.trackId, ss);
            if (owner != null) {
                owner.process(input);
            }
            return ret > 0;
        }
        if (input instanceof FrameSample) {
            final FrameSample fs = (FrameSample) input;
            final int ret = AcsBackend.getInstance().submitFrame(fs.trackId, fs);
            if (owner != null) {
                owner.process(input);
            }
            return ret > 0;
        }
        return false;
    }
}
