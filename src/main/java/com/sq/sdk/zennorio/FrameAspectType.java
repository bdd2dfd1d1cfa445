package com.sq.sdk.zennorio;

/**
 * Forced frame aspect of the stream; the value is the launch bundle's "frameAspect"
 * (CloudAppConst.FRAME_ASPECT_*).
 */
public enum FrameAspectType {
    FRAME_ASPECT_NON(0),
    FRAME_ASPECT_16_9(1),
    FRAME_ASPECT_18_9(2),
    FRAME_ASPECT_20_9(3),
    FRAME_ASPECT_1_1(4);

    private final int value;

    FrameAspectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
