package com.huawei.rtsa;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

/**
 * Stand-in for the real-time audio/video engine's event handler base (vendor code, not served
 * by any registry): the events RTSABase overrides, and the room events (join result, the peer
 * online, its streams' format, leave), delivered by the native engine stand-in.
 */
public abstract class IHRTSAEventHandler {
    protected abstract void onRemoteAudioStream(String sender, StreamSample stream);

    protected abstract void onRemoteAudioFrame(String sender, FrameSample frame);

    protected abstract void onRemoteCommandText(String sender, String command);

    protected abstract void onRemoteVideoStream(String sender, int windowIndex, StreamSample stream);

    protected abstract void onJoinRoomSuccess(String roomId, String userId);

    protected abstract void onJoinRoomFailure(int error, String msg);

    protected abstract void onRemoteUserOnline(String roomId, String userId);

    /** The format of a remote stream (1 audio, 2 video) when it starts or changes. */
    protected abstract void onRemoteStreamInfo(String sender, int type, MediaInfo info);

    protected abstract void onLeaveRoom(int reason);
}
