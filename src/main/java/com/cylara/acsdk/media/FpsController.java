/*
 * Stores a target frame rate, clamped to at least 1, with its frame interval in whole milliseconds
 * and a start time.
 */
package com.cylara.acsdk.media;

import android.os.SystemClock;

public final class FpsController {
    private long fps, fpsPlus1, fpsMinus3;
    private long startTimeMs, frameIntervalMs;

    public void setFps(int newFps) {
        fps = newFps >= 1 ? newFps : 1;
        fpsMinus3 = fps - 3;
        fpsPlus1 = 1 + fps;
        // Integer division: 30 fps gives 33 ms.
        frameIntervalMs = (long) (1000 /fps);
        startTimeMs = SystemClock.elapsedRealtime();
    }
}
