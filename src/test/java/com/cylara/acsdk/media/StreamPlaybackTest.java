package com.cylara.acsdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import zennorio.sdk.core.player.StreamListener;

/**
 * The play chains of FilterManager (100: MediaCodec AAC -> AudioTrack, 101: MediaCodec
 * H.264 -> SurfaceView, 102: to a TextureView, 105: native Opus decoder -> AudioTrack), with the
 * switch and size callbacks.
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

    @Test
    public void opusIsDecodedByTheNativeDecoder() throws Exception {
        Natives.load();
        AcsConfig.nativeWriteInt(5, "aDirectDropThreshold", 1000);
        AcsConfig.nativeWriteInt(5, "aPeriodicDropThreshold", 1000);
        List<StreamSample> packets = new CopyOnWriteArrayList<>();
        JniCodec encoder = new JniCodec(1, true) {
            @Override protected void onStream(StreamSample s) {
                StreamSample copy = sample(1, s.subtype, s.data.remaining());
                copy.data.put(s.data.duplicate()).flip();
                packets.add(copy);
            }
        };
        MediaInfo pcm = new MediaInfo();
        pcm.codec = 101;
        pcm.sampleRate = 48000;
        pcm.channels = 1;
        MediaInfo opus = new MediaInfo().fromInfo(1, pcm);
        opus.codec = 62;
        opus.bitrate = 32;
        assertTrue(encoder.open(pcm, opus, 6));
        FrameSample tone = new FrameSample();
        tone.data = ByteBuffer.allocateDirect(1920).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 60; i++) {
            tone.data.clear();
            for (int k = 0; k < 960; k++) tone.data.putShort((short) (8000 * Math.sin((i * 960 + k) * 0.0576)));
            tone.data.flip();
            encoder.encode(tone);
        }
        encoder.close(true);
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.addAndGet(bytes.length));

        FilterManager fm = new FilterManager();
        fm.addFilters(105);
        Bundle config = new Bundle();
        config.putInt("codec", 62);
        config.putInt("sampleRate", 48000);
        config.putInt("channels", 1);
        fm.configureChain(1, config);
        fm.start(1);
        for (StreamSample packet : packets) assertTrue(fm.pushFrame(1, packet));
        // 20 ms packets: 50 fill the skipped first second, the 50th ends it and is played
        Natives.await(() -> played.get() >= 11 * 1920, 3000);
        assertEquals(11 * 1920, played.get());
        fm.stop(1);
        fm.release(1);
    }

    @Test
    public void textureViewPlayerDecodesToo() throws Exception {
        Natives.load();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        List<Object> switches = new CopyOnWriteArrayList<>();
        StreamListener listener = (StreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StreamListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSwitchChanged")) switches.add(args[0]);
                    return null;
                });
        FilterManager fm = new FilterManager();
        fm.addFilters(102);
        fm.bindVideoView(new TextureView(RuntimeEnvironment.getApplication()));
        fm.setPlayCallback(2, listener);
        Bundle video = new Bundle();
        video.putString("mime", "video/avc");
        video.putInt("width", 1280);
        video.putInt("height", 720);
        fm.configureChain(2, video);
        feed(fm, 2, 3, 30, 1);
        feed(fm, 2, 1, 3000, 1);
        Natives.await(() -> switches.contains(true), 3000);
        assertEquals("[false, true]", switches.toString());
        fm.stop(2);
        fm.release(2);
    }
}
