package com.sq.sdk.zennorio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.sq.sdk.zennorio.base.ActivityCollector;
import com.sq.sdk.zennorio.callback.ErrMessage;
import com.sq.sdk.zennorio.callback.ScreenshotHistory;
import com.sq.sdk.zennorio.ui.CloudPlayerActivity;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppConst;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.utils.SpUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud-phone SDK facade: keeps the SdkConfig of init and the StartConfig of the last start,
 * starts sessions through LaunchHelper, and turns CloudAppClient callbacks into
 * ICloudSdkListener.onMessage(code, json) with the ACTION_* names.
 */
public class CloudSdk implements ICloudSdkApi {
    private static final String TAG = "CloudSdk";
    private static final CloudSdk sInstance = new CloudSdk();

    private Context mContext;
    private SdkConfig mSdkConfig;
    private StartConfig mStartConfig;
    private String mScreenshotDir;
    private List<String> mDeviceIds;
    /**
     * notifyScreenshot listeners waiting for the phone's screenshot, by userPhoneId.
     */
    private final Map<String, ICloudSdkListener> mScreenshotListeners = new ConcurrentHashMap<>();

    private CloudSdk() {
    }

    public static ICloudSdkApi getInstance() {
        return sInstance;
    }

    public StartConfig getStartConfig() {
        return mStartConfig;
    }

    public SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    @Override
    public boolean init(Context context, SdkConfig sdkConfig) {
        ISdkInitListener initListener = sdkConfig == null ? null : sdkConfig.getSdkInitListener();
        try {
            mContext = context.getApplicationContext();
            mSdkConfig = sdkConfig;
            Log.setEnable(sdkConfig.isEnableLog());
            SpConst.initSpConfig(mContext, sdkConfig.getLiveRoomId());
            ErrMessage.initMessage(mContext);
            // The same folder the client keeps its screenshots in: <dir>/<userPhoneId>.png
            File dir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "screenshots");
            dir.mkdirs();
            mScreenshotDir = dir.getAbsolutePath();
            LaunchHelper.init(mScreenshotDir);
            CloudAppClient.init(mContext, mCallback, sdkConfig.getAppEnv(), false, sdkConfig.isSupport265());
            CloudAppClient.usePoolApi(sdkConfig.isUsePoolAPI());
        } catch (Exception e) {
            Log.e(TAG, "init failed " + e);
            if (initListener != null) {
                initListener.onInitResult(ICloudSdkListener.FAILED, String.valueOf(e.getMessage()));
            }
            return false;
        }
        Log.i(TAG, "init success " + CloudAppClient.version());
        if (initListener != null) {
            initListener.onInitResult(ICloudSdkListener.SUCCESS, "init success");
        }
        return true;
    }

    @Override
    public boolean fini() {
        Log.i(TAG, "fini");
        ActivityCollector.removeAllActivity();
        ScreenshotHistory.clear();
        // also a session still connecting (setup/launch): isPlaying() is true only once it plays
        CloudAppClient.stop();
        CloudAppClient.fini();
        mStartConfig = null;
        return true;
    }

    @Override
    public boolean start(Context context, StartConfig startConfig) {
        // a start at a position of the host's device list starts the phone at that position
        if (mDeviceIds != null && startConfig.getDevicePosition() < mDeviceIds.size()) {
            startConfig.userPhoneId = mDeviceIds.get(startConfig.getDevicePosition());
        }
        return launch(context, startConfig, makeBundle(startConfig), CloudAppConst.CLOUD_APP_LAUNCH_METHOD_START);
    }

    @Override
    public boolean openSharedDevice(Context context, StartConfig startConfig) {
        return launch(context, startConfig, makeBundle(startConfig), CloudAppConst.CLOUD_APP_LAUNCH_METHOD_SHARE);
    }

    @Override
    public void joinZennoRio(Context context, String joinParams, StartConfig startConfig) {
        if (!verifyJoinLinkParams(joinParams)) {
            tell(startConfig.getListener(), ICloudSdkListener.FAILED, ICloudSdkListener.ACTION_FAILURE_CONNECT,
                    ICloudSdkListener.FAILED, ErrMessage.getMessage(ErrMessage.ERR_CODE_50001), null);
            return;
        }
        Bundle bundle = makeBundle(startConfig);
        try {
            JSONObject params = new JSONObject(joinParams);
            for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                bundle.putString(key, params.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        launch(context, startConfig, bundle, CloudAppConst.CLOUD_APP_LAUNCH_METHOD_JOIN);
    }

    @Override
    public boolean verifyJoinLinkParams(String joinParams) {
        try {
            return !TextUtils.isEmpty(new JSONObject(joinParams).optString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_ROOM_SESSION));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean launch(Context context, StartConfig startConfig, Bundle bundle, String method) {
        Log.i(TAG, "launch " + method + " userPhoneId " + startConfig.getUserPhoneId());
        mStartConfig = startConfig;
        ScreenshotHistory.setIntervalMs(startConfig.getScreenshotInterval());
        if (startConfig.getUploadAppBandwidth() > 0) {
            CloudAppClient.setUploadBandwidth(startConfig.getUploadAppBandwidth());
        }
        return LaunchHelper.startCloudPhone(context, startConfig, bundle, mScreenshotDir, method);
    }

    /**
     * The launch bundle of a StartConfig, under the CloudAppConst keys.
     */
    private Bundle makeBundle(StartConfig c) {
        Bundle b = new Bundle();
        b.putString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_ACCESS_TOKEN, c.getuToken());
        b.putString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_SECRET_KEY, c.getuKey());
        b.putString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_USER_ID, c.getUserId());
        b.putString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_USER_PHONE_ID, c.getUserPhoneId());
        b.putString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_PKG_NAME, c.getPkgName());
        b.putInt(CloudAppConst.CLOUD_APP_KEY_ORIENTATION, c.getOrientation());
        b.putInt(CloudAppConst.CLOUD_APP_LAUNCH_KEY_IDLE_TIME, c.getIdleTime());
        b.putInt(CloudAppConst.CLOUD_APP_LAUNCH_KEY_AFK_TIME, c.getKeepingTime());
        b.putBoolean(CloudAppConst.CLOUD_APP_KEY_USE_QUEUE, c.isQueue());
        b.putString(CloudAppConst.CLOUD_APP_KEY_TRANSPORT_MODE, c.getTransportMode());
        b.putInt(CloudAppConst.CLOUD_APP_LAUNCH_KEY_POSITION, c.getDevicePosition());
        if (c.getFrameAspectType() != null) {
            b.putInt(CloudAppConst.CLOUD_APP_KEY_FRAME_ASPECT, c.getFrameAspectType().getValue());
        }
        putIfSet(b, CloudAppConst.CLOUD_APP_LAUNCH_KEY_SHARED_TOKEN, c.getSharedToken());
        putIfSet(b, CloudAppConst.CLOUD_APP_LAUNCH_KEY_ORIGINAL_ACCESS_TOKEN, c.getOriginalToken());
        putIfSet(b, CloudAppConst.CLOUD_APP_LAUNCH_KEY_SCREENSHOT_CALLBACK_URL, c.getScreenShotUrl());
        putIfSet(b, CloudAppConst.CLOUD_APP_KEY_CONFIG, c.getGameConfig());
        if (mSdkConfig != null) {
            b.putInt(CloudAppConst.CLOUD_APP_LAUNCH_KEY_VENC_TYPE, mSdkConfig.getEncoderType());
            if (mSdkConfig.getCloudType() != null) {
                b.putString(CloudAppConst.CLOUD_APP_KEY_CLOUD_TYPE, mSdkConfig.getCloudType().getValue());
            }
        }
        return b;
    }

    private static void putIfSet(Bundle b, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            b.putString(key, value);
        }
    }

    /**
     * URL channel: the server is asked to post the phone's screenshot to screenshot_callback_url.
     * SDK channel: the phone's screenshot socket (address from requestUserPhoneIp) writes it to
     * LaunchHelper.getScreenshotPicturePath(userPhoneId), and the listener then gets
     * onScreenshotUpdate with data.path. A repeat within half the interval gets the kept file.
     */
    @Override
    public void notifyScreenshot(final Bundle bundle, final ICloudSdkListener listener) {
        final String userPhoneId = bundle.getString(SQ_BUNDLE_KEY_USER_PHONE_ID);
        final String path = LaunchHelper.getScreenshotPicturePath(userPhoneId);
        ScreenshotHistory.setIntervalMs(bundle.getInt(SQ_BUNDLE_KEY_SCREENSHOT_INTERVAL, 60));
        if (ScreenshotHistory.isDoubleRepeat(userPhoneId) && LaunchHelper.isExistScreenshotPicture(path)) {
            tell(listener, ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_SCREENSHOT_UPDATE,
                    ICloudSdkListener.SUCCESS, "", pathData(path));
            return;
        }
        if (bundle.getInt(SQ_BUNDLE_KEY_SCREENSHOT_CHANNEL) != ScreenshotChannel.SDK.ordinal()) {
            if (!bundle.containsKey(SQ_BUNDLE_KEY_PKG)) {
                bundle.putString(SQ_BUNDLE_KEY_PKG, mStartConfig != null ? mStartConfig.getPkgName() : "qcom.android");
            }
            CloudAppClient.notifyScreenshot(bundle, wrap(listener));
            return;
        }
        mScreenshotListeners.put(userPhoneId, listener);
        CloudAppClient.requestUserPhoneIp(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject device = new JSONObject().put("userPhoneId", userPhoneId).put("screenshotPath", path)
                            .put("address", SpUtils.getIP(userPhoneId)).put("aport", SpUtils.getPort(userPhoneId))
                            .put("deviceId", SpUtils.getBoxId(userPhoneId));
                    JSONObject json = new JSONObject().put("userId", bundle.getString(SQ_BUNDLE_KEY_USERID))
                            .put("token", bundle.getString(SQ_BUNDLE_KEY_TOKEN))
                            .put("compressRatio", bundle.getBoolean(SQ_BUNDLE_KEY_COMPRESS) ? 50 : 100)
                            .put("quality", 100).put("devices", new JSONArray().put(device));
                    CloudAppClient.updateScreenShot(true, json, 0, path);
                } catch (Exception e) {
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String result) {
                mScreenshotListeners.remove(userPhoneId);
                tell(listener, ICloudSdkListener.FAILED, ICloudSdkListener.ACTION_SCREENSHOT_UPDATE,
                        ICloudSdkListener.FAILED, result, null);
            }
        });
    }

    @Override
    public void pollingGetScreenshot(Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.pollingGetCaptureScreenshotUrl(wrap(listener));
    }

    @Override
    public void reboot(Bundle bundle) {
        CloudAppClient.reboot(bundle);
    }

    @Override
    public void requestDeviceDistribute(Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.requestDeviceDistribute(bundle, wrap(listener));
    }

    @Override
    public void requestDeviceList(Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.requestDeviceList(bundle, wrap(listener));
    }

    @Override
    public void requestDeviceRenewal(Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.requestDeviceRenewal(bundle, wrap(listener));
    }

    @Override
    public boolean requestShareDeviceApi(CloudShareApiType cloudShareApiType, Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.invokeCloudShareApi(cloudShareApiType, bundle, wrap(listener));
        return true;
    }

    @Override
    public boolean requestTphdApi(CloudTphdRightsApiType type, Bundle bundle, ICloudSdkListener listener) {
        if (mStartConfig != null && mStartConfig.isDisableTphdAuthCtrlInSdk()) {
            return false;
        }
        if (type == CloudTphdRightsApiType.TPHD_RIGHTS_API_TYPE_GRANT) {
            CloudAppClient.roomRightGrant(bundle, wrap(listener));
        } else {
            CloudAppClient.roomRightRefresh(bundle.getString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_TOKEN), wrap(listener));
        }
        return true;
    }

    /**
     * Uploads each app (package name to APK path) to install on the cloud phone. The first
     * argument names the operation; its one caller asks "INSTALL". The package is the upload's
     * key (install black list, queue), as in CloudAppClient's three-argument uploadFile.
     */
    @Override
    public void requestUploadApps(String operation, Map<String, String> apps) {
        for (Map.Entry<String, String> app : apps.entrySet()) {
            CloudAppClient.uploadFile(app.getValue(), app.getKey(), uploadListener(FileMimeType.APK));
        }
    }

    @Override
    public void uploadFileToCloudPhone(String localPath, String remotePath, FileMimeType mimeType) {
        CloudAppClient.uploadFile(localPath, remotePath, mimeType, uploadListener(mimeType));
    }

    private IRequestListener uploadListener(FileMimeType mime) {
        final String action = mime == FileMimeType.APK ? ICloudSdkListener.ACTION_APPLICATION_UPLOAD
                : mime == FileMimeType.IMAGE ? ICloudSdkListener.ACTION_IMAGE_UPLOAD : ICloudSdkListener.ACTION_FILES_UPLOAD;
        return new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                sendMessage(ICloudSdkListener.SUCCESS, action, ICloudSdkListener.SUCCESS, result, null);
            }

            @Override
            public void onError(String result) {
                sendMessage(ICloudSdkListener.FAILED, action, ICloudSdkListener.FAILED, result, null);
            }
        };
    }

    @Override
    public void cancelUploadFile(String filePath) {
        CloudAppClient.cancelUploadFile(filePath);
    }

    @Override
    public Set<String> getUploadingFiles() {
        return CloudAppClient.getUploadingList();
    }

    @Override
    public String getDeviceId() {
        return CloudAppClient.getDeviceId();
    }

    @Override
    public void sendMsgToCloud(String message) {
        CloudAppClient.sendExtMessageToCloud(message);
    }

    /**
     * The host's user phone ids, in the order of its device list (positions of onChangePhone).
     */
    @Override
    public void setDeviceList(List<String> deviceIds) {
        if (deviceIds == null) {
            // drops the phones' screenshot connections
            CloudAppClient.disconnectDevices();
        }
        mDeviceIds = deviceIds;
    }

    @Override
    public boolean tuneQuality(QualityLevel qualityLevel) {
        CloudAppClient.setProfile(qualityLevel.ordinal());
        return true;
    }

    @Override
    public void updateTokenAndSecret(String accessToken, String secretKey) {
        CloudAppClient.updateTokenAndSecret(accessToken, secretKey);
    }

    @Override
    public void startScanQRCode(Activity activity, int requestCode) {
        Log.w(TAG, "startScanQRCode: no scanner in this build");
    }

    @Override
    public void joinLiveRoom(String groupId, IImJoinGroupListener listener) {
        listener.onJoinGroupFailed(ICloudSdkListener.FAILED, "live IM not available");
    }

    @Override
    public void loginWithIM(Context context, String userId, String token, IImLoginListener listener) {
        listener.onLoginFailed(ICloudSdkListener.FAILED, "live IM not available");
    }

    @Override
    public void updateIMUserInfo(String userId, String nickName, String avatarUrl, int gender, int level, long birthday) {
        Log.w(TAG, "updateIMUserInfo: live IM not available");
    }

    private static JSONObject pathData(String path) {
        try {
            return new JSONObject().put("path", path);
        } catch (Exception e) {
            return null;
        }
    }

    private static IRequestListener wrap(final ICloudSdkListener listener) {
        return new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onMessage(ICloudSdkListener.SUCCESS, result);
                }
            }

            @Override
            public void onError(String result) {
                if (listener != null) {
                    listener.onMessage(ICloudSdkListener.FAILED, result);
                }
            }
        };
    }

    /**
     * Utils.makeCallbackMessage plus "data" when given.
     */
    private static void tell(ICloudSdkListener listener, int code, String action, int status, String msg, JSONObject data) {
        if (listener == null) {
            return;
        }
        String message = Utils.makeCallbackMessage(action, status, msg, null);
        if (data != null) {
            try {
                message = new JSONObject(message).put(ICloudSdkListener.RESP_KEY_DATA, data).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onMessage(code, message);
    }

    /**
     * Session events go to the StartConfig listener, else to the init listener.
     */
    private void sendMessage(int code, String action, int status, String msg, JSONObject data) {
        ICloudSdkListener listener = mStartConfig != null ? mStartConfig.getListener() : null;
        if (listener == null && mSdkConfig != null && mSdkConfig.getSdkInitListener() != null) {
            listener = mSdkConfig.getSdkInitListener()::onMessage;
        }
        tell(listener, code, action, status, msg, data);
    }

    private final CloudAppClient.Callback mCallback = new CloudAppClient.Callback() {
        @Override
        public void onSuccess() {
            CloudPlayerActivity.onLaunchSuccess();
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_LAUNCH_SUCCESS, ICloudSdkListener.SUCCESS, "", null);
        }

        @Override
        public void onFailure(int code, String msg) {
            // An expired token restarts the phone with a new one when the host allows it.
            if (mStartConfig != null && mStartConfig.isEnableAuoRefreshToken()
                    && ErrMessage.checkInvalidToken("{\"code\":" + code + "}")) {
                CloudPlayerActivity.restartDevice(mStartConfig);
                return;
            }
            sendMessage(ICloudSdkListener.FAILED, ICloudSdkListener.ACTION_FAILURE_CONNECT, code, msg, null);
        }

        @Override
        public void onScreenshotUpdate(String source, String dest) {
            ICloudSdkListener waiting = mScreenshotListeners.remove(source);
            if (waiting != null) {
                tell(waiting, ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_SCREENSHOT_UPDATE, ICloudSdkListener.SUCCESS, source, pathData(dest));
                return;
            }
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_SCREENSHOT_UPDATE, ICloudSdkListener.SUCCESS, source, pathData(dest));
        }

        @Override
        public void onTerminated() {
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_TERMINAL, ICloudSdkListener.SUCCESS, "", null);
        }

        @Override
        public void onUserExit() {
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_USER_EXIT, ICloudSdkListener.SUCCESS, "", null);
        }

        @Override
        public void onUserIdle() {
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_USER_IDLE, ICloudSdkListener.SUCCESS, "", null);
        }

        @Override
        public void onPayment(Activity activity, String params) {
            ICloudSdkListener listener = mStartConfig != null ? mStartConfig.getListener() : null;
            if (listener == null || !listener.onPayment(activity, params)) {
                sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_USER_PAYMENT, ICloudSdkListener.SUCCESS, params, null);
            }
        }

        @Override
        public void onExtMessageReceived(Activity activity, String msg) {
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_CLOUD2APP_MESSAGE, ICloudSdkListener.SUCCESS, msg, null);
        }

        @Override
        public void onProfileReceived(String profile) {
            CloudPlayerActivity.onProfile(profile);
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_STREAMING_DATA, ICloudSdkListener.SUCCESS, profile, null);
        }

        @Override
        public void onApkInstalled(String filePath) {
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_APPLICATION_INSTALL, ICloudSdkListener.SUCCESS, filePath, null);
        }

        @Override
        public void onApkInstallFailed(String filePath, String params) {
            sendMessage(ICloudSdkListener.FAILED, ICloudSdkListener.ACTION_APPLICATION_INSTALL, ICloudSdkListener.FAILED, params, null);
        }

        @Override
        public void onPermissionRequest(String json) {
            sendMessage(ICloudSdkListener.SUCCESS, ICloudSdkListener.ACTION_USER_PERMISSION, ICloudSdkListener.SUCCESS, json, null);
        }

        @Override
        public void onHttpResponse(String result) {
            Log.d(TAG, "onHttpResponse " + result);
        }

        @Override
        public void onAcquireCtrl(String userId) {
            Log.d(TAG, "onAcquireCtrl " + userId);
        }

        @Override
        public void onExitConfirm() {
            Log.d(TAG, "onExitConfirm");
        }

        @Override
        public void onExpiredTick(Activity reserved, long rest) {
            Log.d(TAG, "onExpiredTick " + rest);
        }

        @Override
        public void onOrientationChange(int event) {
            Log.d(TAG, "onOrientationChange " + event);
        }

        @Override
        public void onRetry(int reserved) {
            Log.d(TAG, "onRetry " + reserved);
        }

        @Override
        public void onScreenshotAuthFailed(String filePath) {
            Log.d(TAG, "onScreenshotAuthFailed " + filePath);
        }

        @Override
        public void onSlotsInfo(String msg) {
            Log.d(TAG, "onSlotsInfo " + msg);
        }

        @Override
        public void onRestoreFilesDownloadComplete(String result) {
            Log.d(TAG, "onRestoreFilesDownloadComplete " + result);
        }

        @Override
        public void onRestoreFilesDownloadFailure(Bundle reserved, String filePath, String params) {
            Log.d(TAG, "onRestoreFilesDownloadFailure " + filePath);
        }

        @Override
        public void onPermissionResult(String reserved) {
            Log.d(TAG, "onPermissionResult " + reserved);
        }

        @Override
        public void onMenuOnClick(Activity reserved, int menuId) {
            Log.d(TAG, "onMenuOnClick " + menuId);
        }

        @Override
        public void onRoomInfoUpdate(String params) {
            Log.d(TAG, "onRoomInfoUpdate " + params);
        }

        @Override
        public void onRebootSuccess() {
            Log.i(TAG, "onRebootSuccess");
        }

        @Override
        public void onRebootFailed(String msg) {
            Log.i(TAG, "onRebootFailed " + msg);
        }
    };
}
