/*
 * Declares the JNI surface of a native media engine and holds no Java logic. Static calls set up
 * class bindings, report version and feature strings, set the physical resolution and pass
 * preferred video parameters from a MediaInfo. Instance calls drive separate video and audio
 * pipelines through init, open, start, stop, close and destroy, and change parameters, video
 * bitrate in kbps and key-frame generation. Every result, including each boolean success flag,
 * comes from native code.
 */
package com.huawei.cph;

import com.cylara.acsdk.core.MediaInfo;

public abstract class CPHMediaEngine {
    private long mNativeHandle;

    public static native void nativeClassInit();

    public static native String nativeGetVersion();

    public static native String nativeGetCPHMediaFeatures();

    public static native boolean nativeSetPhysicalResolution(int width, int height);

    public static native void nativePreferVideoParams(final MediaInfo info, boolean screenRotation);

    private static native long nativeAlloc(int transportMode);

    public native boolean nativeInitVideo(String cfgPath, boolean hardwareCodec);

    public native void nativeDestroyVideo();

    public native void nativeCloseVideo();

    public native boolean nativeOpenVideo(String ip, boolean isRemoteDesktop, boolean rotateOnShow);

    public native boolean nativeStartVideo(boolean mirrorh);

    public native boolean nativeStopVideo();

    public native boolean nativeSetVideoParams(final MediaInfo info);

    public native boolean nativeSetVideoBitrate(int bitrateKbps);

    public native boolean nativeGenerateKeyFrame();

    public native boolean nativeInitAudio(final MediaInfo info);

    public native void nativeDestroyAudio();

    public native void nativeCloseAudio();

    public native boolean nativeOpenAudio(String ip);

    public native boolean nativeStartAudio();

    public native boolean nativeStopAudio();

    public native boolean nativeSetParams(final MediaInfo info);

    public native boolean nativeSetAudioParams(int samplePerChannel);
}
