/*
 * Sender that stores the latest config frame as a header and sends it in front of every key frame.
 * Other frames go straight to the backend's sendStream, and after each send the sample is also
 * handed to the owner, if any. The result is whether the backend returned a positive value.
 */
package com.cylara.acsdk.media.sender;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseComponent;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RtsaSenderFilter extends BaseComponent {

    /**
     * Filled only by config frames and read by each key frame; its limit marks the stored length.
     */
    private final ByteBuffer header = ByteBuffer.allocate(128);
    private ByteBuffer directBuffer;

    public RtsaSenderFilter() {
        super("RtsaSenderFilter", 0, null);
    }

    /**
     * Send media data with specified type of track
     *
     * @param rtsaSample <code>StreamSample</code>
     */
    @Override
    public boolean process(final Object rtsaSample) {
        final StreamSample ss = (StreamSample) rtsaSample;

        /**
         * 文件头
         */
        if (ss.isConfigFrame()) {
            ((Buffer) header).clear();
            ((Buffer) ss.data).mark();
            ((Buffer) header.put(ss.data)).flip();
            ((Buffer) ss.data).reset();
            // Config frames are stored, not sent, and always report success; mark and reset keep
            // the sample's position unchanged.
            return true;
        }
        if (!ss.isKeyFrame()) {
            final int ret = AcsBackend.getInstance().sendStream(ss.trackId, ss);
            if (owner != null) {
                owner.process(rtsaSample);
            }
            return ret > 0;
        }

        // Sending the aggregated frame
        final int capacity = ss.data.capacity();
        // The size check uses the header's full 128-byte capacity, not its stored length, so the
        // buffer always has room for header and sample data.
        if (directBuffer == null || directBuffer.capacity() < header.capacity() + capacity) {
            // Grows to 1.5 times the data capacity, but never below header plus data, e.g. 10,000
            // bytes gives 15,000.
            directBuffer = ByteBuffer.allocateDirect(
                    Math.max(header.capacity() + capacity, capacity + (capacity >> 1)));
        }

        boolean ok;
        ((Buffer) directBuffer).clear();
        ((Buffer) header).mark();
        ((Buffer) ss.data).mark();
        // put copies each source from position to limit: the stored config bytes, since header was
        // flipped after filling, then the sample data.
        directBuffer.put(header).put(ss.data);

        ((Buffer) header).reset();
        ((Buffer) ss.data).reset();
        ((Buffer) directBuffer).flip();

        final ByteBuffer copy = ss.data;
        // The sample goes out with the combined buffer in place, and the finally block restores
        // its own data even if sending or the owner throws.
        ss.data = directBuffer;
        try {
            final int ret = AcsBackend.getInstance().sendStream(ss.trackId, ss);
            ok = ret > 0;
            if (owner != null) {
                owner.process(rtsaSample);
            }
        } finally {
            ss.data = copy;
        }

        return ok;
    }
}
