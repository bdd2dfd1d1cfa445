/*
 * Default backend that forwards each AcsBackend operation to static native entry points on
 * AcsPlayer, AcsInputEx and AcsConfigEx, or to AcsStatistic. The only instance state is an
 * AcsPlayer that holds the control, play and record callbacks and is set up and torn down by init
 * and deinit. launch resets input, picks camera and microphone socket modes from the stream perf
 * settings, then starts native playback. setConfig sends one key to a dedicated native setter and
 * every other key to AcsConfigEx.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;

import org.json.JSONObject;

/**
 * 默认后端（直接调用 JNI）。
 *
 * <p>{@link #player} 持有控制、播放与录制回调。</p>
 */
/* package */ final class NativeBackend extends AcsBackend {
    /**
     * One player per backend; AcsBackend keeps a single NativeBackend in its holder, so there is
     * one such player per process.
     */
    private final AcsPlayer player = new AcsPlayer();

    /**
     * Package-private, so instances come from AcsBackend's default holder.
     */
    NativeBackend() {
    }

    @Override
    protected void init() {
        player.nativeInit();
    }

    @Override
    protected void deinit() {
        player.nativeDeinit();
    }

    @Override
    public boolean launch(Bundle bundle, Handler moduleHandler) {
        // Input state is reset and made controllable, then the socket types are set, all before
        // nativeLaunch is called.
        AcsInputEx.nativeReset(0, 0);
        AcsInputEx.setControllable(true);

        PerfSettings.StreamPerf perf = DeviceInfo.getPerfSettings().getStreamPerf();

        // 未设置（<= 0）时使用 1
        int cameraMode = perf.cameraPerfLevel > 0 ? perf.cameraPerfLevel : 1;
        // Example: a cameraPerfLevel of 0 or -1 gives mode 1, and 3 gives 3; the first argument 1
        // is the camera socket, and 2 below is the microphone socket.
        AcsConfigEx.setSockType(1, cameraMode);

        // 未设置（<= 0）时使用 6
        int micMode = perf.micPerfLevel > 0 ? perf.micPerfLevel : 6;
        AcsConfigEx.setSockType(2, micMode);

        return AcsPlayer.nativeLaunch(bundle);
    }

    @Override
    public void stop(int callid, String reason) {
        AcsPlayer.nativeStop(callid, reason);
    }

    @Override
    public void quit() {
        AcsPlayer.nativeQuit();
    }

    @Override
    public boolean pause(boolean action) {
        return AcsPlayer.nativePause(action);
    }

    @Override
    public void resetPlayer() {
        // Calls the no-argument AcsPlayer.requestProfile, not nativeReqProfile, which
        // requestProfile(int) uses.
        AcsPlayer.requestProfile();
    }

    @Override
    public void notifyFirstFrame() {
        AcsPlayer.nativeNotifyFirstFrame();
    }

    @Override
    public void requestIframe() {
        AcsPlayer.nativeRequestIframe();
    }

    @Override
    public void requestProfile(int profile) {
        AcsPlayer.nativeReqProfile(profile);
    }

    @Override
    public void setWindowSize(int w, int h) {
        AcsPlayer.nativeSetWndsize(w, h);
    }

    @Override
    public void setPlayTracks(int enabled) {
        AcsPlayer.nativeSetPlayTracks(enabled);
    }

    @Override
    public Slot getSlotInfo() {
        return AcsPlayer.nativeSlotinfo();
    }

    @Override
    public int openCamera(int index, MediaInfo format) {
        // The mode comes from the camera perf settings' perfLevel, read at each call, not from the
        // stream perf cameraPerfLevel that launch uses.
        return AcsPlayer.nativeCameraOpen(index, format,
                DeviceInfo.getPerfSettings().getCameraPerf().perfLevel);
    }

    @Override
    public int openMicrophone(MediaInfo format) {
        // Passes the level of the microphone perf settings as the mode.
        return AcsPlayer.nativeMicrophoneOpen(format,
                DeviceInfo.getPerfSettings().getMicPerf().micPerfLevel);
    }

    @Override
    public int submitFrame(int index, FrameSample frame) {
        // 本后端不提交帧，始终返回 0。
        return 0;
    }

    @Override
    public int submitFile(int format, String name, String path, int flags) {
        return AcsPlayer.nativeSubmitFile(format, name, path, flags);
    }

    @Override
    public int sendStream(int branch, StreamSample stream) {
        return AcsPlayer.nativeSendStream(branch, stream);
    }

    @Override
    public void handleTouchEvent(AcsInput.TouchSample sample) {
        AcsInputEx.nativeHandleTouchEvent(sample);
    }

    @Override
    public void handleKeyEvent(AcsInput.KeySample event) {
        AcsInputEx.nativeHandleKeyEvent(event);
    }

    @Override
    public void handleTextInput(String text) {
        // The length is counted in UTF-16 code units; for example, 600 units are cut to the first
        // 512. A null text throws NullPointerException at length().
        if (text.length() > 512) {
            // 文本最多保留 512 个字符。
            text = text.substring(0, 512);
        }
        AcsInputEx.nativeHandleTextInput(text);
    }

    @Override
    public void handleInputEvent(byte[] data, int length) {
        AcsInputEx.nativeHandleInputEvent(data, length);
    }

    @Override
    public void handleSensorEvent(AcsInput.SensorSample sample) {
        AcsInputEx.nativeHandleSensorEvent(sample);
    }

    @Override
    public void transferAdmin(boolean revoke) {
        AcsPlayer.nativeRoomTransferAdmin(revoke);
    }

    @Override
    public void kickOutUsers(int[] array) {
        AcsPlayer.nativeRoomKickOut(array);
    }

    @Override
    public void acquireControl() {
        AcsPlayer.nativeRoomAcquireCtrl();
    }

    @Override
    public void grantControl(int[] array) {
        AcsPlayer.nativeRoomGrantCtrl(array);
    }

    @Override
    public void sendJsonCommand(JSONObject msg) {
        // The command is serialized with toString and passed to native code as a string.
        AcsPlayer.extend(msg.toString());
    }

    @Override
    public boolean setProfileGroup(int group) {
        return AcsConfigEx.nativeSetProfileGroup(group);
    }

    @Override
    public void setPerfValue(AcsStatistic.AcsPerf action, int value) {
        AcsStatistic.setPerfValue(action, value);
    }

    @Override
    public void recordPerf(int acctKey, AcsStatistic.AcsPerf action, int value) {
        AcsStatistic.recordPerf(acctKey, action, value);
    }

    @Override
    public void recordPerfLegacy(int acctKey, AcsStatistic.AcsPerf action, int value) {
        AcsStatistic.recordPerfLegacy(acctKey, action, value);
    }

    @Override
    public void setConfig(String code, Object value) {
        // A switch on a null code throws NullPointerException. The inputIdle value must be an
        // Integer for the (int) cast; that key is never passed to AcsConfigEx.
        switch (code) {
            case "inputIdle":
                AcsPlayer.nativeSetInputIdle((int) value);
                break;

            default:
                AcsConfigEx.setConfig(code, value);
                break;
        }
    }

    @Override
    public Object getConfig(String code) {
        // No key is special-cased on reads, so every lookup, including inputIdle, goes to
        // AcsConfigEx.
        return AcsConfigEx.readConfig(code);
    }

    @Override
    public MediaInfo readProfile(int profile) {
        return AcsConfigEx.nativeReadProfile(profile);
    }

    @Override
    public void setCtrlCallback(AcsPlayer.CtrlCallback callback) {
        // Callbacks are stored on this backend's player instance, unlike the other operations,
        // which use static natives.
        player.setCtrlCallback(callback);
    }

    @Override
    public void setPlayCallback(AcsPlayer.PlayCallback callback) {
        player.setPlayCallback(callback);
    }

    @Override
    public void setRecordCallback(AcsPlayer.RecordCallback callback) {
        player.setRecordCallback(callback);
    }
}
