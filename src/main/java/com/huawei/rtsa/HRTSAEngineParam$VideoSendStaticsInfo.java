/*
 * Holds streamNum and a fixed array of three send-statistics objects, each created up front by
 * newSendStaticsArray so no slot is null, plus a static native nativeClassInit.
 */
package com.huawei.rtsa;

public class HRTSAEngineParam$VideoSendStaticsInfo {
    public int streamNum;
    public final HRTSAEngineParam$VideoSendStatics[] sendStatics = newSendStaticsArray(3);

    static HRTSAEngineParam$VideoSendStatics[] newSendStaticsArray(int size) {
        HRTSAEngineParam$VideoSendStatics[] videoSendStatics = new HRTSAEngineParam$VideoSendStatics[size];
        for (int i = 0; i < videoSendStatics.length; i++)
            videoSendStatics[i] = new HRTSAEngineParam$VideoSendStatics();
        return videoSendStatics;
    }

    static native void nativeClassInit();
}
