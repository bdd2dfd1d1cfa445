package com.cylara.acsdk.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.ste.RtmpPublishFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** H.264 published through RtmpPublishFilter to nginx-rtmp and pulled back by RtmpPullPlayer. */
@RunWith(RobolectricTestRunner.class)
public class RtmpPublishPullTest {
    public static final byte[] CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, (byte) 0xe9, 0x01, 0x40, 0x7b, 0x20,
            0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80};
    public static final byte[] KEY = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, 0x43, 0x1a, 0x2b, 0x3c};
    public static final byte[] FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x24, 0x6c, 0x41, 0x7f};

    public static StreamSample sample(byte[] bytes, int subtype, long ms) {
        StreamSample s = new StreamSample();
        s.trackId = 2;
        s.subtype = subtype;
        s.data = ByteBuffer.allocateDirect(bytes.length);
        s.data.put(bytes).flip();
        s.perf.ticks[2] = ms;
        return s;
    }

    public static final class Puller extends RtmpPullPlayer {
        public final List<byte[]> config = new CopyOnWriteArrayList<>();
        public final List<byte[]> keys = new CopyOnWriteArrayList<>();

        @Override public void onSample(StreamSample s) {
            byte[] b = new byte[s.data.remaining()];
            s.data.get(b);
            if (s.trackId == 2 && s.subtype == 3) config.add(b);
            if (s.trackId == 2 && s.subtype == 1) keys.add(b);
        }
        @Override public void onConnectError(String url) { }
        @Override public void onDisconnected() { }
    }

    @Test
    public void publishedVideoComesBackFromTheServer() throws Exception {
        com.cylara.acsdk.NativeLayerTest.loadNatives();
        try (NginxRtmp server = new NginxRtmp()) {
            final List<String> states = new CopyOnWriteArrayList<>();
            RtmpPublishFilter publisher = new RtmpPublishFilter(2, null);
            publisher.dispatch("setCallback", new RtmpPublishFilter.PublishCallback() {
                @Override public void onStatus(String key, int code, String description) { states.add(code + ""); }
                @Override public void onStart() { states.add("start"); }
            });
            Bundle push = new Bundle();
            push.putString("rtmp_push_url", server.url("test"));
            push.putInt("trackIds", 2);
            publisher.configure(push);

            Puller puller = new Puller();
            Bundle pull = new Bundle();
            pull.putString("rtmp_pull_url", server.url("test"));
            long ms = 1000;
            publisher.process(sample(CONFIG, 3, ms));
            for (int i = 0; i < 400 && (puller.config.isEmpty() || puller.keys.isEmpty()); i++) {
                publisher.process(sample(i % 10 == 0 ? KEY : FRAME, i % 10 == 0 ? 1 : 0, ms += 40));
                if (i == 20) { // paused and resumed: the stream is opened again
                    publisher.setPaused(true);
                    publisher.setPaused(false);
                }
                if (i == 50) {
                    puller.configure(pull);
                    puller.start();
                }
                Thread.sleep(20);
                // the handler threads' delayed messages run on Robolectric's clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            puller.stop();
            puller.release();
            publisher.release();
            assertTrue(states.toString(), states.contains("start") && states.contains("5"));
            assertArrayEquals(CONFIG, puller.config.get(0));
            assertArrayEquals(KEY, puller.keys.get(0));
        }
    }
}
