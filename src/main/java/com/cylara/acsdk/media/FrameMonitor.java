/*
 * Counts frames in and out and tracks stalls, counting a frame as a freeze when the gap since the
 * previous frame reaches the threshold (200 ms for kind 1, else 500 ms). Stalls are counted both
 * by wall clock and by stream timestamp. Once more than reportIntervalMs (30 s) has passed,
 * onFrame logs the window's frame rate, bitrate and freeze counts, then restarts the window.
 * Running totals last until reset.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.LogFacade;

public final class FrameMonitor {
    public boolean enabled = true;
    public int reportIntervalMs = 30 * 1000;
    public long frameIn, frameOut;

    private final String tag;
    private final int freezeThresholdMs;

    private long totalBytes;
    private long frameCount;
    private long lastTimestamp, lastClock, windowStartClock;
    private long tsFreezeCount, clockFreezeCount, tsFreezeWindow, clockFreezeWindow;

    private long windowFrames, windowBytes;

    public FrameMonitor(String component, int kind) {
        tag = component;
        freezeThresholdMs = kind == 1 ? 200 : 500;
    }

    /**
     * This adds to frameOut too, so the first log comes at frame 1024, then 2048, and so on.
     */
    public void logFrame(String status) {
        ++frameOut;
        // only log once every 1024 frames
        if (!enabled || (frameOut & 1023) != 0) {
            return;
        }
        LogFacade.logInfoFormatted(tag, "frmCount=(%d,%d,%d) %s",
                frameIn, frameOut, getPendingCount(), status);
    }

    public void countIn() {
        ++frameIn;
    }

    public void countOut() {
        ++frameOut;
    }

    public void reset() {
        lastTimestamp = 0;
        lastClock = 0;
        totalBytes = 0;
        frameCount = 0;
        tsFreezeCount = clockFreezeCount = windowBytes = windowFrames = windowStartClock = tsFreezeWindow = clockFreezeWindow = frameOut = frameIn = 0;
    }

    /**
     * On the first frame, the last clock and timestamp are seeded to the current values, so that
     * frame counts no freeze. A timestamp of zero or less is treated as unset and re-seeds every
     * time.
     */
    public void onFrame(long timestamp, long item) {
        long now = Clock.now();
        if (lastClock <= 0) {
            lastClock = now;
        }
        if (lastTimestamp <= 0) {
            lastTimestamp = timestamp;
        }
        if (windowStartClock <= 0) {
            windowStartClock = now;
        }
        ++frameCount;
        totalBytes += item;
        ++windowFrames;
        windowBytes += item;
        if (now - lastClock >= freezeThresholdMs) {
            ++clockFreezeCount;
            ++clockFreezeWindow;
        }
        if (timestamp - lastTimestamp >= freezeThresholdMs) {
            ++tsFreezeCount;
            ++tsFreezeWindow;
        }
        lastClock = now;
        lastTimestamp = timestamp;
        long intervalMs = (now - windowStartClock);
        // For example, 900 frames and 3,750,000 bytes over 30,001 ms give frmRate 900000/30001 =
        // 29, and brKbps = 30,000,000/30001 = 999, since bits per millisecond equal kilobits per
        // second.
        if (intervalMs > reportIntervalMs) {
            long frmRate = windowFrames * 1000 / intervalMs;
            long brKbps = (windowBytes << 3) / intervalMs;
            if (enabled) {
                if (frameIn > 0 && frameOut > 0) {
                    LogFacade.logInfoFormatted(tag, "frmRate=%d,brKbps=%d,freeze=(%d,%d),(%d,%d),frmCount=(%d,%d,%d)",
                            frmRate, brKbps, clockFreezeCount, clockFreezeWindow, tsFreezeCount, tsFreezeWindow, frameIn, frameOut, getPendingCount());
                } else
                    LogFacade.logInfoFormatted(tag, "frmRate=%d,brKbps=%d,freeze=(%d,%d),(%d,%d)",
                            frmRate, brKbps, clockFreezeCount, clockFreezeWindow, tsFreezeCount, tsFreezeWindow);
            }
            windowStartClock = now;
            windowBytes = windowFrames = tsFreezeWindow = clockFreezeWindow = 0;
        }
    }

    public void onSample(StreamSample item) {
        // The stream timestamp is taken from perf tick slot 2, and the frame size is the bytes
        // remaining in the data buffer.
        onFrame(item.perf.ticks[2], item.data.remaining());
    }

    public long getPendingCount() {
        return frameIn - frameOut;
    }
}
