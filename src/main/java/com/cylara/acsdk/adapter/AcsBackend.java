/*
 * Holds the process-wide player backend, chosen by an integer feature mode. setFeatureMode stores
 * the mode and points the shared instance at one of two singletons held in nested holder classes,
 * and getInstance hands that backend to callers; it stays null until setFeatureMode succeeds with
 * 0 or 1. The same stored mode picks the feature codes that configureMediaPackage and
 * configureMediaStreams pass to FilterManager. initAll and deinitAll act on both singletons
 * whatever the mode. The abstract methods are the operation set every backend must supply.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;

import org.json.JSONObject;

/**
 * 播放器后端抽象。
 *
 * <p>根据特性模式在默认后端（{@link NativeBackend}，直接 JNI）与另一后端之间切换，
 * 通过 {@link #getInstance()} 取得当前后端。</p>
 */
public abstract class AcsBackend {

    /**
     * Defaults to 0 while instance defaults to null, so getFeatureMode can report 0 before any
     * backend has been selected.
     */
    private static int featureMode;

    private static AcsBackend instance;

    public static final AcsBackend getInstance() {
        return instance;
    }

    /**
     * 根据特性模式设置媒体播放特性。
     */
    public static void configureMediaPackage() {
        // Mode 1 gives 108; any other stored value, including an invalid one, gives 100.
        com.cylara.acsdk.media.FilterManager.setAudioPlayFeature(featureMode == 1 ? 108 : 100);
    }

    /**
     * 根据特性模式设置音频与摄像头的采集特性。
     */
    public static void configureMediaStreams() {
        // Same split as the playback feature: mode 1 selects 203 and 204, every other value
        // selects 200 and 201.
        com.cylara.acsdk.media.FilterManager.setAudioRecordFeature(featureMode == 1 ? 203 : 200);
        com.cylara.acsdk.media.FilterManager.setCameraRecordFeature(featureMode == 1 ? 204 : 201);
    }

    public static final int getFeatureMode() {
        return featureMode;
    }

    /**
     * 设置特性模式并切换后端实例：0 为默认后端，1 为另一后端，其他值抛出异常。
     */
    public static final void setFeatureMode(int featureMode) {
        // The mode is stored before the switch validates it, so after an invalid value such as 2
        // the field keeps 2 and instance is null when the exception propagates.
        AcsBackend.featureMode = featureMode;
        switch (featureMode) {
            case 0:
                // Touching the holder's field triggers that class's initialization, so each
                // backend is constructed on its first selection or on the first initAll call.
                instance = DefaultBackendHolder.instance;
                break;

            case 1:
                instance = PlayerAdapterHolder.instance;
                break;

            default:
                instance = null;
                throw new RuntimeException("Invalid Feature");
        }
    }

    /**
     * 初始化所有后端。
     */
    public static final synchronized void initAll() {
        // Both backends are initialized, default first, regardless of the current mode; this also
        // forces both holder classes to load.
        DefaultBackendHolder.instance.init();
        PlayerAdapterHolder.instance.init();
    }

    /**
     * 释放所有后端。
     */
    public static final synchronized void deinitAll() {
        DefaultBackendHolder.instance.deinit();
        PlayerAdapterHolder.instance.deinit();
    }

    /**
     * Protected lifecycle hooks that the static initAll and deinitAll call.
     */
    protected abstract void init();

    protected abstract void deinit();

    public abstract boolean launch(Bundle profile, Handler moduleHandler);

    public abstract void stop(int callid, String reason);

    public abstract void quit();

    public abstract boolean pause(boolean action);

    public abstract void resetPlayer();

    public abstract void notifyFirstFrame();

    public abstract void requestIframe();

    public abstract void requestProfile(int profile);

    public abstract void setWindowSize(int w, int h);

    public abstract void setPlayTracks(int enabled);

    public abstract Slot getSlotInfo();

    public abstract int openCamera(int index, MediaInfo format);

    public abstract int openMicrophone(MediaInfo format);

    public abstract int submitFrame(int index, FrameSample frame);

    public abstract int submitFile(int format, String name, String path, int flags);

    public abstract int sendStream(int branch, StreamSample stream);

    public abstract void handleTouchEvent(AcsInput.TouchSample sample);

    public abstract void handleKeyEvent(AcsInput.KeySample event);

    public abstract void handleTextInput(String text);

    public abstract void handleInputEvent(byte[] data, int length);

    public abstract void handleSensorEvent(AcsInput.SensorSample sample);

    public abstract void transferAdmin(boolean revoke);

    public abstract void kickOutUsers(int[] array);

    public abstract void acquireControl();

    public abstract void grantControl(int[] array);

    public abstract void sendJsonCommand(JSONObject msg);

    public abstract boolean setProfileGroup(int group);

    public abstract void setPerfValue(AcsStatistic.AcsPerf action, int value);

    public abstract void recordPerf(int acctKey, AcsStatistic.AcsPerf action, int value);

    public abstract void recordPerfLegacy(int acctKey, AcsStatistic.AcsPerf action, int value);

    /**
     * String-keyed settings; AcsRuntimeConfig routes every named setting through these two methods
     * on the current instance.
     */
    public abstract void setConfig(String code, Object value);

    public abstract Object getConfig(String code);

    public abstract MediaInfo readProfile(int profile);

    public abstract void setCtrlCallback(AcsPlayer.CtrlCallback callback);

    public abstract void setPlayCallback(AcsPlayer.PlayCallback callback);

    public abstract void setRecordCallback(AcsPlayer.RecordCallback callback);


    /**
     * 持有 JNI 后端静态实例，首次使用时才创建。
     */
    /*package*/ static class DefaultBackendHolder {
        /*package*/ static final AcsBackend instance = new NativeBackend();
    }

    /**
     * 持有另一后端的静态实例，首次使用时才创建。
     */
    /*package*/ static class PlayerAdapterHolder {
        /*package*/ static final AcsBackend instance =
                new client.core.cloud.player.PlayerAdapter();
    }
}
