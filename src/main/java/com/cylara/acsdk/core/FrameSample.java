package com.cylara.acsdk.core;

import java.nio.ByteBuffer;

/**
 * One raw frame. type 101 PCM, 106 I420, 107 NV12, 109 other.
 */
public class FrameSample {
    public int trackId;
    public int type;
    public int width;
    public int height;
    public int planeWidth;
    public int planeHeight;
    public int sampleRate;
    public int channels;
    public int samples;
    public ByteBuffer data;
    public AcsStatistic.AcsPerf perf = new AcsStatistic.AcsPerf();

    public FrameSample() {
    }

    public void reset() {
        trackId = type = width = height = planeWidth = planeHeight = 0;
        sampleRate = channels = samples = 0;
        if (data != null) {
            data.clear();
        }
        perf.reset();
    }

    public void copyFrom(FrameSample other) {
        trackId = other.trackId;
        type = other.type;
        width = other.width;
        height = other.height;
        planeWidth = other.planeWidth;
        planeHeight = other.planeHeight;
        sampleRate = other.sampleRate;
        channels = other.channels;
        samples = other.samples;
        perf.copyFrom(other.perf);
        copyFrom(other.data.duplicate());
    }

    /**
     * Copies the remaining bytes of src into data (direct, grown when too small), ready to read.
     */
    public void copyFrom(ByteBuffer src) {
        if (data == null || data.capacity() < src.remaining()) {
            data = ByteBuffer.allocateDirect(src.remaining());
        }
        data.clear();
        data.put(src.duplicate()).flip();
    }

    /**
     * Turns data into I420 when it holds the given MediaCodec color format.
     */
    public native void nativeTexAdaptColorFormat(int colorFormat);

    public static native void nativeClassInit();
}
