/*
 * Holds a fixed array of three stream-info objects, each created up front by newStreamInfoArray so
 * no slot is null, plus a static native nativeClassInit.
 */
package com.huawei.rtsa;

public class HRTSAEngineParam$HRTSABandwidthDistribution {
    public final HRTSAEngineParam$HRTSAStreamInfo[] streamInfo = newStreamInfoArray(3);

    static HRTSAEngineParam$HRTSAStreamInfo[] newStreamInfoArray(int size) {
        HRTSAEngineParam$HRTSAStreamInfo[] streamInfos = new HRTSAEngineParam$HRTSAStreamInfo[size];
        for (int i = 0; i < streamInfos.length; i++) {
            streamInfos[i] = new HRTSAEngineParam$HRTSAStreamInfo();
        }
        return streamInfos;
    }

    static native void nativeClassInit();
}
