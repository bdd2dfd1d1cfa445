package com.cylara.acsdk.core;

import java.nio.ByteBuffer;

/**
 * One encoded sample. trackId 1 audio, 2 video; subtype 0 frame, 1 key frame, 3 codec config.
 */
public class StreamSample {
    public int trackId;
    public int subtype;
    public int id;
    public ByteBuffer data;
    public AcsStatistic.AcsPerf perf = new AcsStatistic.AcsPerf();

    public StreamSample() {
    }

    public void reset() {
        trackId = 0;
        subtype = 0;
        id = 0;
        if (data != null) {
            data.clear();
        }
        perf.reset();
    }

    public boolean isConfigFrame() {
        return subtype == 3;
    }

    public boolean isKeyFrame() {
        return subtype == 1;
    }

    public boolean isEmpty() {
        return data == null || !data.hasRemaining();
    }

    /**
     * Copies the remaining bytes; this sample's position is left as it was.
     */
    public void copyTo(ByteBuffer dst) {
        dst.put(data.duplicate());
    }

    @Override
    public String toString() {
        return "StreamSample{" + trackId + "," + subtype + "," + id + ","
                + (data != null ? data.remaining() : -1) + "}";
    }

    public static native void nativeClassInit();
}
