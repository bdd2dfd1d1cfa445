package com.cylara.acsdk.media.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/** The config frame is kept and sent in front of each key frame; other frames go as they are. */
@RunWith(RobolectricTestRunner.class)
public class RtsaSenderFilterTest {

    static StreamSample sample(int subtype, int size) {
        StreamSample s = new StreamSample();
        s.trackId = 2;
        s.subtype = subtype;
        s.data = ByteBuffer.allocateDirect(size);
        return s;
    }

    static int sent() {
        return AcsConfig.nativeReadInt(21, "sent.2");
    }

    @Test
    public void keyFramesCarryTheConfig() throws Exception {
        Natives.load();
        Natives.launch();
        try {
            RtsaSenderFilter sender = new RtsaSenderFilter();
            int before = sent();
            StreamSample key = sample(1, 1000);
            assertTrue(sender.process(sample(3, 30)));
            assertEquals(before, sent()); // kept, not sent
            assertTrue(sender.process(key));
            assertEquals(before + 1030, sent());
            assertEquals(1000, key.data.remaining()); // the caller's sample is left as it was
            assertTrue(sender.process(sample(0, 200)));
            assertEquals(before + 1230, sent());
        } finally {
            Natives.stop();
        }
    }
}
