package com.cylara.acsdk.media;

import static org.junit.Assert.assertTrue;


import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.libyuv.LibYUV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;

/** J17: camera frames are re-encoded to the session's size and sent (chain 300). */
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
        session.rotation = 15; // fps
        session.orientation = 800; // kbps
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
}
