package com.huawei.rtsa;

/**
 * Stand-in for the real-time audio/video engine's parameter type HRTSAJoinParam (vendor code, not served by
 * any registry); the project only creates it or passes it on.
 */
public class HRTSAEngineParam$HRTSAJoinParam {
}
