package com.cylara.acsdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.SurfaceView;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.StreamSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import zennorio.sdk.core.player.StreamListener;

/**
 * J11-J13: the play chains of FilterManager (100: MediaCodec AAC -> AudioTrack, 101: MediaCodec
 * H.264 -> SurfaceView) over Robolectric's MediaCodec, with the switch and size callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlaybackTest {

    static StreamSample sample(int track, int subtype, int size) {
        StreamSample s = new StreamSample();
        s.trackId = track;
        s.subtype = subtype;
        s.data = ByteBuffer.allocateDirect(size);
        s.data.put(0, (byte) 1);
        return s;
    }

    static void feed(FilterManager fm, int track, int subtype, int size, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            fm.pushFrame(track, sample(track, subtype, size));
        }
    }

    @Test
    public void audioAndVideoAreDecodedAndShown() throws Exception {
        Natives.load();
        AcsConfig.nativeWriteInt(5, "aDirectDropThreshold", 1000);
        AcsConfig.nativeWriteInt(5, "aPeriodicDropThreshold", 1000);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", copy);
        ShadowMediaCodec.addDecoder("video/avc", copy);
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.addAndGet(bytes.length));
        List<Object> switches = new CopyOnWriteArrayList<>();
        StreamListener listener = (StreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StreamListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSwitchChanged")) switches.add(args[0]);
                    return null;
                });

        FilterManager fm = new FilterManager();
        fm.addFilters(100);
        fm.addFilters(101);
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1920, 1080);
        fm.bindVideoView(view);
        fm.setPlayCallback(2, listener);
        Bundle audio = new Bundle();
        audio.putString("mime", "audio/mp4a-latm");
        audio.putInt("sampleRate", 48000);
        audio.putInt("channels", 2);
        fm.configureChain(1, audio);
        Bundle video = new Bundle();
        video.putString("mime", "video/avc");
        video.putInt("width", 1280);
        video.putInt("height", 720);
        fm.configureChain(2, video);
        fm.start(1);
        fm.start(2);

        feed(fm, 1, 3, 2, 1);        // AudioSpecificConfig first
        feed(fm, 1, 0, 4096, 60);    // 1024 frames each: the first second (47 frames) is skipped
        feed(fm, 2, 3, 30, 1);       // SPS/PPS
        feed(fm, 2, 1, 3000, 1);
        feed(fm, 2, 0, 1000, 5);
        Natives.await(() -> switches.contains(true) && played.get() >= 13 * 4096, 5000);
        assertEquals(false, switches.get(0)); // the decoder thread starts with the switch off
        assertEquals(true, switches.get(1));  // the first decoded picture turns it on
        assertTrue(AcsConfig.nativeReadInt(21, "firstFrames") >= 1);
        assertTrue(played.get() >= 13 * 4096);

        fm.changeOrientation(1, 1); // portrait: the input side resizes the remote window
        assertEquals(1080, AcsConfig.nativeReadInt(4, "wndWidth"));
        assertEquals(1920, AcsConfig.nativeReadInt(4, "wndHeight"));
        Natives.await(() -> switches.size() >= 3, 3000); // the decoder resets for the new size
        assertEquals(false, switches.get(2));
        feed(fm, 2, 3, 30, 1);
        feed(fm, 2, 1, 3000, 1);
        Natives.await(() -> switches.size() >= 4, 3000);
        assertEquals(true, switches.get(3));

        for (int chain = 1; chain <= 2; chain++) {
            fm.stop(chain);
            fm.release(chain);
        }
    }
}
