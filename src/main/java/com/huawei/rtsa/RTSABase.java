package com.huawei.rtsa;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;

/**
 * HRTSA基类定义基础方法和回调
 */
public abstract class RTSABase extends IHRTSAEventHandler {
    /**
     * Never assigned in this class; until a subclass sets it, every default callback logs with a
     * null tag.
     */
    protected String logTag;
    /**
     * Holds 0, the Java default, until native code stores a value. Java code here neither reads
     * nor writes it.
     */
    private long mNativeHandle;

    /**
     * Protected and static: subclasses can trigger class-level native setup without an instance.
     */
    protected static native void nativeClassInit();

    /**
     * Private, while nativeFree is public, so outside code can release through Java but cannot
     * allocate through it.
     */
    private native long nativeAlloc();

    public native void nativeFree();

    /**
     * join network
     *
     * @param rtsaInitParam Parameters required to join the network
     * @param param         Parameters required to access the network
     * @return result code
     */
    public native int joinRoom(HRTSAEngineParam$HRTSAInitParam rtsaInitParam, HRTSAEngineParam$HRTSAJoinParam param);

    /**
     * Return whether networked
     *
     * @return true: yes, false: no
     */
    public native boolean isOnline();

    /**
     * leave room
     */
    public native void leaveRoom();

    /**
     * Start playing audio of a user
     *
     * @param peerUserId The user id of the peer whose audio is requested to be played
     * @return result code
     */
    public native int startRemoteAudioStream(String peerUserId);

    /**
     * Whether session can start remote audio stream
     *
     * @param peerUserId The user id of the peer whose audio is requested to be played
     * @return true if it can be started
     */
    public native boolean canStartRemoteAudioStream(String peerUserId);

    /**
     * Whether has remote audio stream
     *
     * @param peerUserId The user id of the peer
     * @return true is started, false is not started
     */
    public native boolean isRemoteAudioStreamStarted(String peerUserId);

    /**
     * Stop playing audio of a user
     *
     * @param peerUserId Stop playing the user id specified by this parameter
     *                   corresponding to the user id specified in {@link #startRemoteAudioStream(String)}
     * @return result code
     */
    public native int stopRemoteAudioStream(String peerUserId);

    /**
     * Start playing video of a user
     *
     * @param peerUserId  The user id of the peer whose video is requested to be played
     * @param windowIndex Playback window index
     * @return result code
     */
    public native int startRemoteVideoStream(String peerUserId, int windowIndex);

    /**
     * Whether session can start remote video stream
     *
     * @param peerUserId  The user id of the peer whose video is requested to be played
     * @param stream Stream index
     * @return true if it can be started
     */
    public native boolean canStartRemoteVideoStream(String peerUserId, int stream);

    /**
     * Is it playing remote video?
     *
     * @param peerUserId The user id of the peer
     * @param stream Stream index
     * @return true is started, false is not started
     */
    public native boolean isRemoteVideoStreamStarted(String peerUserId, int stream);

    /**
     * Stop playing video of a user
     *
     * @param peerUserId  Stop playing the user id specified by this parameter
     *                   corresponding to the user id specified in {@link #startRemoteVideoStream(String, int)}
     * @param windowIndex Playback window index
     * @return result code
     */
    public native int stopRemoteVideoStream(String peerUserId, int windowIndex);

    /**
     * Send command data to peer
     *
     * @param peerUserId The user id of the peer
     * @param data       Command data
     * @return result code
     */
    public native int sendCommandData(String peerUserId, ByteBuffer data);

    /**
     * Send command text to peer
     *
     * @param peerUserId The user id of the peer
     * @param data       Command text
     * @return result code
     */
    public native int sendCommandText(String peerUserId, String data);

    /**
     * Set speed limit value for command stream
     *
     * @param limit Limit value
     */
    public native void setCommandLimited(int limit);

    /**
     * Start pushing local audio
     *
     * @return result code
     */
    public native int startLocalAudioStream();

    /**
     * Whether local stream can be started
     *
     * @return true if it can be started
     */
    public native boolean canStartLocalStream();

    /**
     * Is local audio started
     *
     * @return true is started, false is not started
     */
    public native boolean isLocalAudioStreamStarted();

    /**
     * Stop local audio
     *
     * @return result code
     */
    public native int stopLocalAudioStream();

    /**
     * Start local video
     *
     * @param windowIndex Playback window index
     * @return result code
     */
    public native int startLocalVideoStream(int windowIndex);

    /**
     * Whether local video is started
     *
     * @param windowIndex Playback window index
     * @return true is started, false is not started
     */
    public native boolean isLocalVideoStreamStarted(int windowIndex);

    /**
     * Stop local video
     *
     * @param windowIndex Playback window index
     * @return result code
     */
    public native int stopLocalVideoStream(int windowIndex);

    /**
     * Request to generate key frames for peers
     *
     * @param peerUserId  Requested user
     * @param windowIndex Playback window index
     * @return result code
     */
    public native int requestKeyFrame(String peerUserId, int windowIndex);

    /**
     * sync time
     *
     * @param wallTimeMs wall time
     */
    public native void syncTime(long wallTimeMs);

    /**
     * send audio frame
     *
     * @param frame Audio sample points
     * @return result code
     */
    public native int sendAudioFrame(FrameSample frame);

    /**
     * send audio stream
     *
     * @param stream Audio bitstream
     * @return result code
     */
    public native int sendAudioStream(StreamSample stream);

    /**
     * send video stream
     *
     * @param stream      Video bitstream
     * @param windowIndex Playback window index
     * @param streamIndex Stream index
     * @param flags       Stream flags
     * @return result code
     */
    public native int sendVideoStream(StreamSample stream, int windowIndex, int streamIndex, int flags);

    /**
     * Return transport type
     *
     * @return transport mode
     */
    public native int transportMode();

    /**
     * on remote audio stream
     *
     * @param sender Sender ID
     * @param stream Audio bitstream
     */
    @Override
    protected void onRemoteAudioStream(String sender, StreamSample stream) {
        // The default handlers only log and drop the payload; subclasses override them to consume
        // it. Concatenation goes through String.valueOf, so a null sender or sample logs as "null"
        // instead of throwing.
        LogFacade.logInfo(logTag, sender + "," + stream);
    }

    /**
     * on remote audio frame
     *
     * @param sender Sender ID
     * @param frame  Audio sample points
     */
    @Override
    protected void onRemoteAudioFrame(String sender, FrameSample frame) {
        // The frame is logged via its toString and then discarded.
        LogFacade.logInfo(logTag, sender + "," + frame);
    }

    /**
     * on delivery command text
     *
     * @param sender    Sender ID
     * @param command   Command text
     */
    @Override
    protected void onRemoteCommandText(String sender, String command) {
        // Logs the whole command text, so long commands produce long log lines.
        LogFacade.logInfo(logTag, sender + "," + command);
    }

    /**
     * Callback for receiving remote video
     *
     * @param sender      Sender ID
     * @param windowIndex Playback window index
     * @param stream      Video bitstream
     */
    @Override
    protected void onRemoteVideoStream(String sender, int windowIndex, StreamSample stream) {
        // The sample is not decoded or forwarded here; only its string form reaches the log.
        LogFacade.logInfo(logTag, sender + "," + windowIndex + stream);
    }

}
