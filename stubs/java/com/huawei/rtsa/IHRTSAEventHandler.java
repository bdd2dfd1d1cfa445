package com.huawei.rtsa;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;

/**
 * Stand-in for the real-time audio/video engine's event handler base (vendor code, not served
 * by any registry): the events RTSABase overrides, delivered by the native engine stand-in.
 */
public abstract class IHRTSAEventHandler {
    protected abstract void onRemoteAudioStream(String sender, StreamSample stream);

    protected abstract void onRemoteAudioFrame(String sender, FrameSample frame);

    protected abstract void onRemoteCommandText(String sender, String command);

    protected abstract void onRemoteVideoStream(String sender, int windowIndex, StreamSample stream);
}
