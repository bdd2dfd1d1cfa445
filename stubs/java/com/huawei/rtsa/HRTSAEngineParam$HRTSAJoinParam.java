package com.huawei.rtsa;

/**
 * Stand-in for the real-time audio/video engine's parameter type HRTSAJoinParam (vendor code, not served by
 * any registry): the room, the joining user, and the room signature (its time and token).
 */
public class HRTSAEngineParam$HRTSAJoinParam {
    public String roomId;
    public String userId;
    public long ctime;
    public String signature;
}
