package com.cylara.acsdk.core;

/**
 * Track and channel rules shared by the player layer. Track type 1 is audio and 2 is video; a
 * track mask holds bit 1 for audio and bit 2 for video.
 */
public final class AcsCore {

    private AcsCore() {
    }

    /**
     * Only the video track reports the first rendered frame and stream switches.
     */
    public static boolean isSwitchEnabled(int type) {
        return type == 2;
    }

    public static boolean hasAudioTrack(int tracks) {
        return (tracks & 1) != 0;
    }

    public static boolean hasVideoTrack(int tracks) {
        return (tracks & 2) != 0;
    }

    public static boolean isAudioChannel(int channel) {
        return channel == 1;
    }
}
