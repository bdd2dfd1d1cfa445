/*
 * Static accessors for named runtime settings. Each helper forwards a fixed key to setConfig or
 * getConfig on whatever backend AcsBackend.getInstance currently returns, so a backend must be
 * selected first or the call throws NullPointerException. Getters cast the returned Object to
 * Integer or String. applyBundle is the batch entry point that copies launch parameters and stream
 * perf levels in one pass.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;

import org.json.JSONObject;

public abstract class AcsRuntimeConfig extends AcsBackend {
    /**
     * Bundle lookups supply defaults for missing keys: vencType becomes -1, useHEVC becomes false,
     * and the two string ids become null and are forwarded as null.
     */
    public static void applyBundle(Bundle bundle) {
        setVencType(bundle.getInt("vencType", -1));
        setUseHEVC(bundle.getBoolean("useHEVC"));

        setTraceId(bundle.getString("traceId"));
        setUserPhoneId(bundle.getString("userPhoneId"));

        // 同时应用当前的控制、音频、视频性能等级
        PerfSettings.StreamPerf perfSetting = DeviceInfo.getPerfSettings().getStreamPerf();
        // Perf levels below 0 are skipped, leaving the backend's current value; for example, a
        // ctrl level of -1 sends nothing, while 2 sends enableCtrlPerf=2.
        int lVal = perfSetting.ctrlPerfLevel;
        if (lVal >= 0) setEnableCtrlPerf(lVal);
        lVal = perfSetting.audioPerfLevel;
        if (lVal >= 0) setEnableAudioPerf(lVal);
        lVal = perfSetting.videoPerfLevel;
        if (lVal >= 0) setEnableVideoPerf(lVal);
    }

    public static void setDefaultProfileGroup(int val) {
        getInstance().setConfig("defaultProfileGroup", val);
    }

    public static void setNetworkType(int val) {
        getInstance().setConfig("networkType", val);
    }

    public static int getPlayTracks() {
        // Unboxing the cast result throws NullPointerException if the backend returns null and
        // ClassCastException if it returns a non-Integer.
        return (Integer) getInstance().getConfig("playTracks");
    }

    public static int getPeerDisplayRotation() {
        return (Integer) getInstance().getConfig("peerDisplayRotation");
    }

    public static void setUseHEVC(boolean enabled) {
        getInstance().setConfig("useHEVC", enabled);
    }

    public static void setInputIdle(int idleMs) {
        getInstance().setConfig("inputIdle", idleMs);
    }

    public static void setEnableVideoPerf(int level) {
        getInstance().setConfig("enableVideoPerf", level);
    }

    public static int getEnableVideoPerf() {
        return (Integer) getInstance().getConfig("enableVideoPerf");
    }
    /**
     * These private setters are reachable only through applyBundle.
     */
    private static void setEnableCtrlPerf(int level) {
        getInstance().setConfig("enableCtrlPerf", level);
    }

    private static void setEnableAudioPerf(int level) {
        getInstance().setConfig("enableAudioPerf", level);
    }
    private static void setVencType(int val) {
        getInstance().setConfig("vencType", val);
    }
    private static void setTraceId(String val) {
        getInstance().setConfig("traceId", val);
    }
    private static void setUserPhoneId(String val) {
        getInstance().setConfig("userPhoneId", val);
    }

    public static String getBoxId() { return (String) getInstance().getConfig("boxid"); }
    public static void setBoxId(String val) {
        getInstance().setConfig("boxid", val);
    }

    public static void setDevType(String val) {
        getInstance().setConfig("devType", val);
    }

    public static void setExtraUserAgent(JSONObject obj) {
        getInstance().setConfig("extraUserAgent", obj);
    }

    public static void setFrameAspect(int val) {
        getInstance().setConfig("frameAspect", val);
    }
}
