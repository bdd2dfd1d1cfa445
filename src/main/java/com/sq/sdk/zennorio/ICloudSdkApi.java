/*
 * Public contract of the cloud SDK, covering setup and teardown, starting or joining a session,
 * device list, distribution and renewal requests, screenshots, IM login and groups, file and app
 * uploads, and quality tuning. The SQ_BUNDLE_KEY_* strings are declared for use as Bundle keys.
 * Many requests take an ICloudSdkListener for their results, while methods returning boolean
 * report an outcome directly.
 */
package com.sq.sdk.zennorio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICloudSdkApi {
    public static final String SQ_BUNDLE_KEY_AUDIT_STATUS = "audit_status";
    public static final String SQ_BUNDLE_KEY_COMPRESS = "compress";
    public static final String SQ_BUNDLE_KEY_DEVICE_ID = "deviceId";
    public static final String SQ_BUNDLE_KEY_OWNER = "owner";
    public static final String SQ_BUNDLE_KEY_PERMISSIONS = "permissions";
    /**
     * Same value, pkgName, as ICloudSdkListener.RESP_KEY_PKG.
     */
    public static final String SQ_BUNDLE_KEY_PKG = "pkgName";
    public static final String SQ_BUNDLE_KEY_SCREENSHOT_CHANNEL = "screenshotChannel";
    public static final String SQ_BUNDLE_KEY_SCREENSHOT_INTERVAL = "screenshotInterval";
    public static final String SQ_BUNDLE_KEY_SCREENSHOT_RESOLUTION = "screenshot_resolution";
    public static final String SQ_BUNDLE_KEY_SCREENSHOT_URL = "screenshot_callback_url";
    public static final String SQ_BUNDLE_KEY_SECRET = "secretKey";
    public static final String SQ_BUNDLE_KEY_SESSION_ID = "sessionId";
    public static final String SQ_BUNDLE_KEY_TOKEN = "accessToken";
    public static final String SQ_BUNDLE_KEY_TOKEN_ARRAYS = "token_array";
    public static final String SQ_BUNDLE_KEY_USERID = "userId";
    /**
     * Same value, userPhoneId, as ICloudSdkListener.RESP_KEY_USER_PHONE_ID.
     */
    public static final String SQ_BUNDLE_KEY_USER_PHONE_ID = "userPhoneId";

    /**
     * Also the type of FloatUIConfig.qualityLevelCfg and of the tuneQuality argument.
     */
    public enum QualityLevel {
        AUTO,
        SPEED,
        NORMAL,
        HIGH
    }

    public enum ScreenshotChannel {
        URL,
        SDK,
        TEMP
    }

    void cancelUploadFile(String filePath);

    boolean fini();

    String getDeviceId();

    /**
     * Returned as a Set, so each entry appears at most once.
     */
    Set<String> getUploadingFiles();

    boolean init(Context context, SdkConfig sdkConfig);

    void joinZennoRio(Context context, String joinParams, StartConfig startConfig);

    /**
     * The outcome arrives through the IImJoinGroupListener pair, onJoinGroupFailed or
     * onJoinGroupSuccess.
     */
    void joinLiveRoom(String groupId, IImJoinGroupListener listener);

    void loginWithIM(Context context, String userId, String token, IImLoginListener listener);

    void notifyScreenshot(Bundle bundle, ICloudSdkListener listener);

    boolean openSharedDevice(Context context, StartConfig startConfig);

    void pollingGetScreenshot(Bundle bundle, ICloudSdkListener listener);

    /**
     * Takes a Bundle but no listener and returns void, so it passes no outcome back to its caller.
     */
    void reboot(Bundle bundle);

    void requestDeviceDistribute(Bundle bundle, ICloudSdkListener listener);

    void requestDeviceList(Bundle bundle, ICloudSdkListener listener);

    void requestDeviceRenewal(Bundle bundle, ICloudSdkListener listener);

    boolean requestShareDeviceApi(CloudShareApiType cloudShareApiType, Bundle bundle, ICloudSdkListener listener);

    boolean requestTphdApi(CloudTphdRightsApiType cloudTphdRightsApiType, Bundle bundle, ICloudSdkListener listener);

    void requestUploadApps(String deviceId, Map<String, String> apps);

    /**
     * Likewise takes only a string, with no listener or return value.
     */
    void sendMsgToCloud(String message);

    void setDeviceList(List<String> deviceIds);

    boolean start(Context context, StartConfig startConfig);

    void startScanQRCode(Activity activity, int requestCode);

    boolean tuneQuality(QualityLevel qualityLevel);

    void updateIMUserInfo(String userId, String nickName, String avatarUrl, int gender, int level, long birthday);

    void updateTokenAndSecret(String accessToken, String secretKey);

    void uploadFileToCloudPhone(String localPath, String remotePath, FileMimeType mimeType);

    boolean verifyJoinLinkParams(String joinParams);
}
