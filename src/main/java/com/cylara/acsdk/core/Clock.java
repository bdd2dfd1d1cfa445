package com.cylara.acsdk.core;

import android.os.SystemClock;

/**
 * Millisecond time source. An instance shifts times by its base: with base -t0, t0 maps to 0;
 * with base t0, an offset maps to the tick at which it falls.
 */
public final class Clock {
    private long base;

    public Clock() {
    }

    /**
     * Uptime, the time base of input events.
     */
    public static long now() {
        return SystemClock.uptimeMillis();
    }

    public static long millis() {
        return SystemClock.elapsedRealtime();
    }

    public static Clock start() {
        Clock clock = new Clock();
        clock.setBase(now());
        return clock;
    }

    public void setBase(long base) {
        this.base = base;
    }

    public long getBase() {
        return base;
    }

    public long toTimestamp(long ms) {
        return ms + base;
    }

    public long toTicks(long ms) {
        return ms + base;
    }
}
