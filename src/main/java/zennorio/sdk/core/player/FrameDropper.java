package zennorio.sdk.core.player;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;

public final class FrameDropper {
    private AcsConfigEx.AcsCfgPerformance perfConfig = null;
    private MediaInfo mediaInfo = null;
    private long lastDropTime = 0;
    private FrameDropper.DropState dropState;

    // 初始化丢帧器
    public FrameDropper() {
        // Config and video profile are read once here; later changes are not seen by this
        // instance.
        perfConfig = AcsConfigEx.readPerformance();
        mediaInfo = AcsBackend.getInstance().readProfile(2);
        this.dropState = new FrameDropper.DropState();
        if (mediaInfo.fps > 0) {
            // Integer division: 60 fps gives 16 ms; fps of 0 or less keeps the 33 ms default.
            dropState.intervalMs = 1000 / mediaInfo.fps;
        }
    }

    // 检查视频帧，返回 false 表示丢弃
    private boolean shouldKeepVideo(FrameSample sample, int droppedCt) {
        // streamType 2 always gets false; otherwise true while droppedCt stays at or under the
        // threshold.
        if (sample.perf.streamType == 2) {
            return false;
        }
        return droppedCt <= perfConfig.vDirectDropThreshold;
    }

    // 检查音频帧，返回 false 表示丢弃
    private boolean shouldKeepAudio(FrameSample sample, int droppedCt) {
        // Above the direct threshold every call returns false; between the periodic and direct
        // thresholds, false at most once per interval.
        if (droppedCt > perfConfig.aDirectDropThreshold) {
            lastDropTime = System.currentTimeMillis();
            return false;
        } else if (droppedCt > perfConfig.aPeriodicDropThreshold) {
            long now = System.currentTimeMillis();
            if (now - lastDropTime > perfConfig.aPeriodicDropInterval) {
                lastDropTime = now;
                return false;
            }
        }
        return true;
    }

    // 按轨道检查帧，返回 false 表示丢弃
    public boolean shouldKeep(FrameSample sample, int droppedCt) {
        if (sample.trackId == 1) {
            return shouldKeepAudio(sample, droppedCt);
        } else if (sample.trackId == 2) {
            return shouldKeepVideo(sample, droppedCt);
        }
        // Tracks other than 1 and 2 always return true.
        return true;
    }

    private static class DropState {
        private long lastVideoDrop = 0;
        private long lastAudioDrop = 0;
        private int dropCount = 0;
        private long intervalMs = 1000 / 30;
    }
}
