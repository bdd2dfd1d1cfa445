/*
 * Native codec wrapper that hands decoded frames to the JniDecoder's owner filter. It sets perf
 * marker 7 before the hand-off and records marker 8 after it.
 */
package com.cylara.acsdk.media.codec;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.FrameSample;

class FrameJniCodec extends JniCodec {
    final JniDecoder owner;

    FrameJniCodec(JniDecoder owner, int type, boolean limiterEnabled) {
        super(type, limiterEnabled);
        this.owner = owner;
    }

    @Override
    protected void onFrame(FrameSample sample) {
        com.cylara.acsdk.adapter.AcsBackend.getInstance().setPerfValue(
                sample.perf, 7);
        owner.owner.process(sample);

        com.cylara.acsdk.adapter.AcsBackend.getInstance().recordPerf(
                owner.type, sample.perf, 8);
    }
}
