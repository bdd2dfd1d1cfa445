package com.cylara.acsdk.media.codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.os.Bundle;

import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.media.FakeFilter;
import com.cylara.acsdk.media.Natives;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Recording to a file: an encoder with its dump open writes every encoded buffer to it (CameraRecorder
 * opens it when the camera perf asks for a capture; that folder's name is hidden, so here a
 * folder is given).
 */
@RunWith(RobolectricTestRunner.class)
public class EncoderDumpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodedOutputIsWrittenToTheDump() throws Exception {
        Natives.load();
        Natives.fakeAvcEncoder();
        VideoEncoder encoder = new VideoEncoder(new FakeFilter(2));
        File dump = new File(folder.getRoot(), "dump.264");
        encoder.dumpFile.open(folder.getRoot(), dump.getName(), -1);
        Bundle config = new Bundle();
        config.putString("mime", MediaFormat.MIMETYPE_VIDEO_AVC);
        config.putInt("src_format", LibYUV.FOURCC_NV21);
        config.putInt("src_width", 320);
        config.putInt("src_height", 240);
        config.putInt("width", 320);
        config.putInt("height", 240);
        config.putInt("fps", 15);
        config.putInt("bitrate", 500);
        encoder.configure(config);
        encoder.start();
        int frame = 320 * 240 * 3 / 2;
        for (int i = 0; i < 100 && dump.length() < 3L * frame; i++) {
            encoder.process(ByteBuffer.allocateDirect(frame));
            Natives.await(() -> false, 20);
        }
        encoder.release(); // closes the dump
        assertEquals(0, dump.length() % frame);
        assertEquals(3L * frame, Math.min(dump.length(), 3L * frame));
    }
}
