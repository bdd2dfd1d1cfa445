package com.cylara.acsdk.media.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.media.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Microphone PCM is encoded and sent, through MediaCodec AAC (chain 200) and through the
 * native Opus encoder in 10 ms frames (chain 205).
 */
@RunWith(RobolectricTestRunner.class)
public class MicCaptureTest {

    static int sent() {
        return AcsConfig.nativeReadInt(21, "sent.1");
    }

    static void capture(FilterManager fm, int flag, String mime) throws Exception {
        fm.addFilters(flag);
        Bundle config = new Bundle();
        config.putString("mime", mime);
        config.putInt("sampleRate", 48000);
        config.putInt("channels", 2);
        config.putInt("bitrate", 64);
        fm.configureChain(1, config);
        fm.start(1);
        int before = sent();
        Natives.await(() -> sent() > before + 2000, 5000);
        fm.stop(1);
        fm.release(1);
        fm.clear2(1);
        assertTrue(flag + ": " + (sent() - before), sent() > before + 2000);
    }

    @Test
    public void microphoneIsEncodedAndSent() throws Exception {
        Natives.load();
        Natives.launch();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (n++ * 7);
                return size;
            }
            @Override public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer.put(i, (byte) (64 * Math.sin(n++ / 4.0)));
                return size;
            }
        });
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        try {
            FilterManager fm = new FilterManager();
            capture(fm, 200, "audio/mp4a-latm");
            assertEquals(1, AcsConfig.nativeReadInt(21, "microphoneOpen"));
            capture(fm, 205, "audio/opus");
        } finally {
            Natives.stop();
        }
    }
}
