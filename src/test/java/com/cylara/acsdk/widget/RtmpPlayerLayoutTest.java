package com.cylara.acsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.media.Natives;
import com.cylara.acsdk.media.ste.RtmpPublishFilter;
import com.cylara.acsdk.rtmp.NginxRtmp;
import com.cylara.acsdk.rtmp.RtmpPublishPullTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;

/** The RTMP player view pulls a stream from nginx-rtmp, decodes it and tells when it plays. */
@RunWith(RobolectricTestRunner.class)
public class RtmpPlayerLayoutTest {

    @Test
    public void viewPlaysAPublishedStream() throws Exception {
        Natives.load();
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("video/avc", copy);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", copy);
        List<String> events = new ArrayList<>();
        try (NginxRtmp server = new NginxRtmp()) {
            RtmpPublishFilter publisher = new RtmpPublishFilter(2, null);
            Bundle push = new Bundle();
            push.putString("rtmp_push_url", server.url("view"));
            push.putInt("trackIds", 2);
            publisher.configure(push);
            long ms = 1000;
            publisher.process(RtmpPublishPullTest.sample(RtmpPublishPullTest.CONFIG, 3, ms));

            RtmpPlayerLayout layout = new RtmpPlayerLayout(RuntimeEnvironment.getApplication()) {
                @Override protected void onPlaying() { events.add("playing"); }
                @Override protected void onClosed() { events.add("closed"); }
            };
            int decoded = AcsConfig.nativeReadInt(21, "firstFrames");
            layout.play(server.url("view"), true);
            assertEquals(server.url("view"), layout.titleView.getText().toString());
            SurfaceHolder holder = layout.surfaceView.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(layout.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder); // the surface appears: the player starts
            }
            assertTrue(layout.isPlaying);
            for (int i = 0; i < 300 && events.isEmpty(); i++) {
                byte[] frame = i % 10 == 0 ? RtmpPublishPullTest.KEY : RtmpPublishPullTest.FRAME;
                publisher.process(RtmpPublishPullTest.sample(frame, i % 10 == 0 ? 1 : 0, ms += 40));
                Natives.await(() -> false, 20);
            }
            assertEquals("[playing]", events.toString());
            Natives.await(() -> AcsConfig.nativeReadInt(21, "firstFrames") > decoded, 3000);
            assertTrue(AcsConfig.nativeReadInt(21, "firstFrames") > decoded); // the video decoder's first picture
            layout.stop();
            publisher.release();
            assertFalse(layout.isPlaying);
            // a stream that cannot be reached is told as closed
            shadowOf(Looper.getMainLooper()).idle();
            events.clear();
            layout.play("rtmp://127.0.0.1:1/live/none", true);
            for (SurfaceHolder.Callback callback : shadowOf(layout.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            for (int i = 0; i < 150 && events.isEmpty(); i++) {
                Natives.await(() -> false, 20);
            }
            assertEquals("[closed]", events.toString());
            layout.stop();
        }
    }
}
