package com.sq.sdk.zennorio;

/**
 * Told the outcome of {@link ICloudSdkApi#init}; set through SdkConfig.Builder.setSdkInitListener.
 */
public interface ISdkInitListener {
    void onInitResult(int code, String message);

    boolean onMessage(int code, String message);
}
