/*
 * Holds an int size and a fixed array of sixteen speaker objects, each created up front by
 * newSpeakerArray so no slot is null, plus a static native nativeClassInit.
 */
package com.huawei.rtsa;

public class HRTSAEngineParam$HRTSAAudioMaxSpeakerInfo {
    public int size;
    public final HRTSAEngineParam$HRTSAAudioMaxSpeaker[] speaker = newSpeakerArray(16);

    static HRTSAEngineParam$HRTSAAudioMaxSpeaker[] newSpeakerArray(int size) {
        HRTSAEngineParam$HRTSAAudioMaxSpeaker[] speakers = new HRTSAEngineParam$HRTSAAudioMaxSpeaker[size];
        for (int i = 0; i < speakers.length; i++)
        {
            speakers[i] = new HRTSAEngineParam$HRTSAAudioMaxSpeaker();
        }
        return speakers;
    }

    static native void nativeClassInit();
}
