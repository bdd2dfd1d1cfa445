/*
 * Encoder component that hands each incoming frame sample to a native codec. configure builds the
 * output format from the bundle and a 16-bit input format copied from it, opens the codec with
 * both, and calls the backend's openMicrophone only if that open succeeds. process forwards
 * samples while neither paused nor stopRequested is set, and release closes the codec.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.BaseComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

public final class JniEncoder extends BaseComponent {

    private final JniCodec codec;

    public JniEncoder(final int type, final Filter owner) {
        super("JniEncoder", type, owner);
        codec = new StreamJniCodec(this, type, true);
    }

    @Override
    public void release() {
        codec.close(true);
    }

    @Override
    public void configure(final Bundle config) {
        super.configure(config);

        final MediaInfo au = new MediaInfo().fromBundle(type, this.config);
        // The input format starts as a copy of the output format, so both share the bundle's other
        // fields before the codec ids and sample width are set below.
        final MediaInfo pcm = new MediaInfo().fromInfo(type, au);
        pcm.codec = 101;
        pcm.bitsPerSample = 16;
        au.codec = 62;
        final boolean ok = codec.open(pcm, au, 6);
        LogFacade.logInfo(name, "nativeEncOpen=" + ok);
        if (ok) {
            AcsBackend.getInstance().openMicrophone(au);
        }
    }

    @Override
    public boolean process(final Object input) {
        if (paused || stopRequested) {
            return false;
        }
        final FrameSample sample = (FrameSample) input;
        return codec.encode(sample);
    }
}
