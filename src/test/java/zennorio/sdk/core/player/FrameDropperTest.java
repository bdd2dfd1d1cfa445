package zennorio.sdk.core.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixdevia.ixdevia.cloud.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class FrameDropperTest {
    @Test
    public void dropsByQueueDepthPerTrack() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceInfo.initNativeSdkDefault(true);
        AcsBackend.setFeatureMode(0);
        AcsConfig.nativeWriteInt(5, "aDirectDropThreshold", 8);
        AcsConfig.nativeWriteInt(5, "aPeriodicDropThreshold", 4);
        AcsConfig.nativeWriteInt(5, "aPeriodicDropInterval", 100);
        AcsConfig.nativeWriteInt(5, "vDirectDropThreshold", 6);
        FrameDropper dropper = new FrameDropper(); // false = drop

        FrameSample audio = new FrameSample();
        audio.trackId = 1;
        assertTrue(dropper.shouldKeep(audio, 4));
        assertFalse(dropper.shouldKeep(audio, 9));
        assertTrue(dropper.shouldKeep(audio, 5)); // periodic drops wait for the interval
        Thread.sleep(150);
        assertFalse(dropper.shouldKeep(audio, 5));
        assertTrue(dropper.shouldKeep(audio, 5));

        FrameSample video = new FrameSample();
        video.trackId = 2;
        assertTrue(dropper.shouldKeep(video, 6));
        assertFalse(dropper.shouldKeep(video, 7));
        video.perf.streamType = 2;
        assertFalse(dropper.shouldKeep(video, 0));

        FrameSample other = new FrameSample();
        other.trackId = 3;
        assertTrue(dropper.shouldKeep(other, 100));
    }
}
