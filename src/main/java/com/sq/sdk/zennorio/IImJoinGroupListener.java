/*
 * Result callback for ICloudSdkApi.joinLiveRoom: failure with a code and a message, or success.
 */
package com.sq.sdk.zennorio;

public interface IImJoinGroupListener {
    void onJoinGroupFailed(int code, String message);

    void onJoinGroupSuccess();
}
