package com.cylara.acsdk.media.player;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.media.Natives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AudioTrackPlayer's first-second skip, frame-drop rule and mute. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackPlayerTest {
    private final List<Integer> written = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Natives.load();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> written.add(bytes.length));
    }

    static FrameSample pcm(int samples) {
        FrameSample f = new FrameSample();
        f.trackId = 1;
        f.samples = samples;
        f.data = ByteBuffer.allocateDirect(1920);
        return f;
    }

    @Test
    public void backlogBeyondTheThresholdIsDroppedAndMuteSilences() throws Exception {
        AcsConfig.nativeWriteInt(5, "aDirectDropThreshold", 2);
        AcsConfig.nativeWriteInt(5, "aPeriodicDropThreshold", 2);
        AudioTrackPlayer player = new AudioTrackPlayer();
        player.process(pcm(48000)); // one second: the skipped start
        for (int i = 0; i < 9; i++) player.process(pcm(480));
        Bundle config = new Bundle();
        config.putInt("sampleRate", 48000);
        config.putInt("channels", 2);
        player.configure(config); // the thread finds 10 queued frames
        Natives.await(() -> written.size() >= 3, 3000);
        Thread.sleep(100);
        assertEquals("[1920, 1920, 1920]", written.toString()); // only those polled with <= 2 behind

        player.dispatch("setMute", true);
        player.process(pcm(480));
        Thread.sleep(200);
        assertEquals(3, written.size());
        player.dispatch("setMute", false);
        player.process(pcm(480));
        Natives.await(() -> written.size() == 4, 3000);
        assertEquals(4, written.size());
        player.release();
    }
}
