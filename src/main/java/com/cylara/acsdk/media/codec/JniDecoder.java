/*
 * Decoder that runs stream samples through a native codec instead of MediaCodec. configure opens
 * it with the track's input info and an output info whose codec is 101. Decoded frames return
 * through FrameJniCodec.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

public final class JniDecoder extends BaseComponent {
    /**
     * Field initializers run after the super constructor returns, so type already holds the
     * constructor argument here.
     */
    private final JniCodec codec = new FrameJniCodec(this, type, false);

    public JniDecoder(int type, Filter owner) {
        super("JniDecoder", type, owner);
    }

    @Override
    public void release() {
        super.release();
        codec.close(true);
    }

    @Override
    public void configure(Bundle format) {
        super.configure(format);

        final MediaInfo mi = new MediaInfo().load(type, config);

        final MediaInfo targetMi = new MediaInfo().loadOutput(type, mi);
        targetMi.codec = 101;

        final boolean ok = codec.open(mi, targetMi, 7);
        LogFacade.logInfo(name, "nativeDecOpen=" + ok);
    }

    @Override
    public boolean process(Object obj) {
        StreamSample sample = (StreamSample) obj;
        // Samples are refused while stopping and when their data is a heap buffer, so only direct
        // buffers reach the native decode call.
        if (stopRequested || !sample.data.isDirect()) {
            return false;
        }

        return codec.decode(sample);
    }
}
