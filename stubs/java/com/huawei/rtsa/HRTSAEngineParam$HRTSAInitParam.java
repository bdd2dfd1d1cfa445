package com.huawei.rtsa;

/**
 * Stand-in for the real-time audio/video engine's parameter type HRTSAInitParam (vendor code, not served by
 * any registry): the app the engine joins for, and the key the app's room signatures are made with.
 */
public class HRTSAEngineParam$HRTSAInitParam {
    public String appId;
    public String appKey;
}
