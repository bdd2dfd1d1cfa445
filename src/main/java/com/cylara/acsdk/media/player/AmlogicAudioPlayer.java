/*
 * Feeds raw AAC frames to the Amlogic codec, wrapping each one in a 7-byte ADTS header first.
 * configure reads the sample rate and channel count from the bundle, keeps the sample-rate index
 * and the channel count, and initialises the codec. process builds header plus payload in a
 * reusable direct buffer and injects it. release frees the codec. configure must run before
 * process so that the header fields are set.
 */
package com.cylara.acsdk.media.player;

import android.os.Bundle;

import com.cylara.acsdk.codec.Amlogic;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseComponent;
import com.cylara.acsdk.media.MediaHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AmlogicAudioPlayer extends BaseComponent {
    /**
     * Scratch ADTS header that is rewritten for every frame; its 7 bytes are counted in the frame
     * length.
     */
    private final byte[] header = new byte[7];
    private int sampleRate;
    private int channels;
    private ByteBuffer outputBuffer;

    public AmlogicAudioPlayer() {
        super("AmlogicAudioPlayer", 1, null);
    }

    @Override
    public void release() {
        Amlogic.releaseCodec();
    }

    @Override
    public void configure(Bundle config) {
        super.configure(config);
        MediaInfo aimed = (new MediaInfo()).load(type, config);
        // Stored as the index returned by MediaHelper, not as a rate in Hz, because that index is
        // what writeAdtsHeader receives.
        sampleRate = MediaHelper.indexOfSampleRate(aimed.sampleRate);
        channels = aimed.channels;
        Amlogic.initCodec();
    }

    @Override
    public boolean process(Object obj) {
        StreamSample sample = (StreamSample) obj;
        // An empty sample counts as handled and never reaches the codec.
        if (sample.isEmpty()) {
            return true;
        } else {
            // write ADTS header prior to AAC raw frame
            int size = sample.data.remaining();
            // The length covers header plus payload, so a 300-byte payload gives 307.
            int length = size + header.length;
            MediaHelper.writeAdtsHeader(header, 1, sampleRate, channels, length);
            // construct adts wrapped frame
            if (outputBuffer == null || outputBuffer.capacity() < length) {
                outputBuffer = ByteBuffer.allocateDirect(Math.max(1024, length));
            }
            ByteBuffer required = sample.data; // prepare to swap
            ((Buffer) outputBuffer).clear();
            ((Buffer) outputBuffer.put(header).put(required)).flip();
            // The sample carries the wrapped frame only for the inject call, and finally restores
            // its own buffer even if inject throws.
            try {
                sample.data = outputBuffer;
                return Amlogic.inject(sample);
            } finally {
                sample.data = required;
            }
        }
    }
}
