package com.cylara.acsdk.core;

import java.util.Arrays;

/**
 * Per-sample timing (AcsPerf: one tick per pipeline stage) and the native statistics it feeds.
 */
public final class AcsStatistic {

    private AcsStatistic() {
    }

    public static class AcsPerf {
        /**
         * Tick of each stage in Clock.now() milliseconds; index 0 is the first stage.
         */
        public final long[] ticks = new long[10];
        public int streamType;

        public AcsPerf() {
        }

        public void reset() {
            Arrays.fill(ticks, 0L);
            streamType = 0;
        }

        public void copyFrom(AcsPerf other) {
            System.arraycopy(other.ticks, 0, ticks, 0, ticks.length);
            streamType = other.streamType;
        }
    }

    public static native void nativeClassInit();

    /**
     * state 1: the named thread started, 2: it stopped.
     */
    public static native void nativeThreadCheckerUpdate(String name, int state);

    public static native void nativeStatsStreaming(int id, long ms);

    public static void setPerfValue(AcsPerf perf, int stage) {
        perf.ticks[stage] = Clock.now();
    }

    /**
     * Stamps the stage and reports the time since the first stage for the track.
     */
    public static void recordPerf(int track, AcsPerf perf, int stage) {
        setPerfValue(perf, stage);
        recordPerfLegacy(track, perf, stage);
    }

    /**
     * Reports the stage as already stamped.
     */
    public static void recordPerfLegacy(int track, AcsPerf perf, int stage) {
        perf.streamType = track;
        nativeStatsStreaming(track, perf.ticks[stage] - perf.ticks[0]);
    }
}
