package com.cylara.acsdk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;


import android.media.MediaCodec;
import android.os.Bundle;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.rtmp.NginxRtmp;
import com.cylara.acsdk.rtmp.RtmpPublishPullTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;

/** Camera frames are re-encoded to the session's size and sent (chain 300) or pushed to RTMP (chain 301). */
@RunWith(RobolectricTestRunner.class)
public class RecordingControllerTest {

    @Test
    public void framesAreReencodedAndSent() throws Exception {
        Natives.load();
        Natives.launch();
        Natives.fakeAvcEncoder();
        PerfSettings.SessionInfo session = DeviceInfo.getPerfSettings().getSessionInfo();
        session.width = 640;
        session.height = 360;
        session.fps = 15;
        session.bitrate = 800; // kbps
        int before = AcsConfig.nativeReadInt(21, "sent.2");
        RecordingController recorder = new RecordingController();
        try {
            recorder.startRecording(LibYUV.FOURCC_NV21, 640, 360, 0);
            for (int i = 0; i < 50 && AcsConfig.nativeReadInt(21, "sent.2") <= before + 4096; i++) {
                recorder.writeFrame(ByteBuffer.allocateDirect(640 * 360 * 3 / 2)); // as CameraRecorder hands them
                Natives.await(() -> false, 20);
            }
            assertTrue(AcsConfig.nativeReadInt(21, "sent.2") > before + 4096); // frames after the config
        } finally {
            recorder.stop();
            Natives.stop();
        }
    }

    /** Robolectric's codec gives out the flags it is queued with: as an encoder does, the first output is the H.264 config, every tenth a key frame. */
    @Implements(MediaCodec.class)
    public static class H264Codec extends ShadowMediaCodec {
        static int queued;

        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long us, int flags) {
            int n = queued++;
            super.native_queueInputBuffer(index, offset, size, us, n == 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : n % 10 == 1 ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : flags);
        }
    }

    @Test
    @Config(shadows = H264Codec.class)
    public void pushedRecordingPlaysFromTheRtmpServer() throws Exception {
        H264Codec.queued = 0;
        Natives.load();
        Natives.launch();
        Natives.fakeAvcEncoder();
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(
                H264Codec.queued == 1 ? RtmpPublishPullTest.CONFIG : H264Codec.queued % 10 == 2 ? RtmpPublishPullTest.KEY : RtmpPublishPullTest.FRAME)));
        PerfSettings.SessionInfo session = DeviceInfo.getPerfSettings().getSessionInfo();
        session.width = 640;
        session.height = 360;
        session.fps = 15;
        session.bitrate = 800; // kbps
        RecordingController recorder = new RecordingController();
        RtmpPublishPullTest.Puller puller = new RtmpPublishPullTest.Puller();
        try (NginxRtmp server = new NginxRtmp()) {
            Bundle pull = new Bundle();
            pull.putString("rtmp_pull_url", server.url("camera"));
            puller.configure(pull);
            puller.start();
            session.sessionId = server.url("camera");
            recorder.startRecording(LibYUV.FOURCC_NV21, 640, 360, 0);
            for (int i = 0; i < 400 && (puller.config.isEmpty() || puller.keys.isEmpty()); i++) {
                recorder.writeFrame(ByteBuffer.allocateDirect(640 * 360 * 3 / 2));
                Natives.await(() -> false, 20);
            }
            assertArrayEquals(RtmpPublishPullTest.CONFIG, puller.config.get(0));
            assertArrayEquals(RtmpPublishPullTest.KEY, puller.keys.get(0));
        } finally {
            session.sessionId = null;
            puller.stop();
            puller.release();
            recorder.stop();
            Natives.stop();
        }
    }
}
