/*
 * Static bridge between the cloud player and the host app's CloudAppClient.Callback. Methods named
 * notify* call the stored callback directly and do nothing when none is set. Methods named post*
 * wrap a value in a Message for mainHandler, which hands it to PlayerMessageHandler on the main
 * looper. Three atomic flags, shared by notifyFailure, notifyTerminated and resetState, limit
 * failure tracing, the failure callback and the terminated callback to one delivery each until
 * resetState clears them. startPlayer prepares a session and exitSession tears it down; the
 * remaining methods pass commands on to AcsBackend, AcsInputEx, PlayerService or
 * CloudPhoneMsgHandler.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;

import com.zallevan.client.api.CloudAppBizType;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.trace.AcsTracer;
import com.zallevan.client.trace.ProfileTrace;
import com.zallevan.client.utils.SessionCache;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.Slot;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;
import ixdevia.ixdevia.cloud.DeviceInfo;
import player.sdk.cloud.helper.ExtendMessageHandler;
import ixdevia.launcher.PlayerLauncher;
import cloudsdk.service.cloud.session.SessionManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudAppClientInternal {
    /**
     * Handler.Callback that mainHandler delivers every posted message to; it is also exposed
     * through getMessageCallback.
     */
    private static final Handler.Callback messageCallback;
    private static final Handler mainHandler;
    /**
     * Build.MODEL values for which startPlayer turns video decode optimisation off; filled in the
     * static block.
     */
    private static final List<String> specialModels;
    /**
     * Set once the first failure of a session has gone to AcsTracer.finish, so later failures are
     * not traced again; cleared by resetState.
     */
    private static volatile AtomicBoolean failureReported;
    /**
     * True after notifyFailure has delivered onUserExit or onFailure; it blocks further failure
     * callbacks and is the precondition for notifyTerminated.
     */
    private static volatile AtomicBoolean callbackInvoked;
    /**
     * Keeps onTerminated to at most one call until resetState clears it.
     */
    private static volatile AtomicBoolean terminalCallbackInvoked;
    /**
     * Chooses the branch in sendPlayerCommand; it starts true and nothing in this class changes
     * it.
     */
    private static volatile AtomicBoolean bizEnabled;
    private static CloudAppClient.Callback callback;
    /**
     * Width x height text such as "1280x720", set by parseResolution and appended to every parsed
     * profile; null until then.
     */
    private static String resolution;

    static void notifyExitConfirm() {
        if (null == callback) {
            return;
        }
        callback.onExitConfirm();
    }

    static void notifyUserIdle() {
        if (null == callback) {
            return;
        }
        callback.onUserIdle();
    }

    /**
     * True only when CloudPhoneMsgHandler is running and reports the given device as connected.
     */
    public static boolean hasPendingPermission(String str) {
        return CloudPhoneMsgHandler.getInstance().isRunning() && CloudPhoneMsgHandler.getInstance().isDeviceConnected(str);
    }

    /**
     * Posts two messages for the same payload: 300060 through postPermissionRequest, then 300061.
     */
    public static void postPermissionRequestToUi(String s) {

        postPermissionRequest(s);

        LogFacade.logInfo("CloudAppClientInternal", "callbackPermissionRequestToUi == " + s);

        mainHandler.obtainMessage(300061, s).sendToTarget();
    }

    static void notifySuccess() {
        // Clears the failure and terminated flags before delivering success, so a later failure in
        // the same run is reported again.
        resetState();

        LogFacade.logInfo("CloudAppClientInternal", "======= doCallbackSuccess begin======");

        if (null == callback) {
            return;
        }

        callback.onSuccess();
        LogFacade.logInfo("CloudAppClientInternal", "======= doCallbackSuccess end======");
    }

    public static void notifyFailure(int ErrCode, String ErrMsg) {
        // The class lock makes the flag checks and the callback one step when failures arrive from
        // several threads.
        synchronized (CloudAppClientInternal.class) {
            // Tracing happens even when no callback is set or a failure callback was already
            // delivered.
            if (!failureReported.get()) {
                AcsTracer.getInstance().finish(ErrCode, ErrMsg);
                failureReported.set(true);
            }
            if (callback == null || callbackInvoked.get()) {
                LogFacade.logInfo("CloudAppClientInternal", String.format("=== doCallbackFailure mCallback is %s , mCallbackInvoked is %s", callback, callbackInvoked.get()));
                return;
            }
            LogFacade.logInfo("CloudAppClientInternal", String.format("=== doCallbackFailure code is %s , message is %s== retrying is %s state is %s", ErrCode, ErrMsg, RetryHelper.getInstance().isRetrying(), PlayerService.getInstance().isPaused2()));

            // Code 502401 reaches the host as 5021002.
            if (ErrCode == 502401) {
                LogFacade.logInfo("CloudAppClientInternal", String.format(" format %s to %s ", 502401, 5021002));
                ErrCode = 5021002;
            }
            // pause timeout in the background is reported as a background timeout
            if (7000 == ErrCode) {
                LogFacade.logInfo("CloudAppClientInternal", "MSGID_UI_PAUSE_TIMEOUT callbackFailure");
                // The message text is replaced by the localized background_timeout string.
                ErrCode = 5021017;
                ErrMsg = AppContext.getContext().getResources().getString(R.string.background_timeout);
            }

            // 5021008 is delivered as onUserExit instead of onFailure; either way callbackInvoked
            // is set afterwards, so only the first of these reaches the host.
            if (5021008 == ErrCode) {
                callback.onUserExit();
            } else {
                LogFacade.logInfo("CloudAppClientInternal", "isPlaying state  no handle , code is " + ErrCode);
                LogFacade.logInfo("CloudAppClientInternal", "is mCallbackInvoked " + callbackInvoked.get());
                if (callbackInvoked.get()) {
                    return;
                }
                LogFacade.logInfo("CloudAppClientInternal", String.format("mCallback.onFailure code is %s message is %s callback is %s", ErrCode, ErrMsg, callback));

                callback.onFailure(ErrCode, ErrMsg);
            }
            callbackInvoked.set(true);
        }
    }

    /**
     * ProfileTrace gets the parsed object even when it is null for empty input; the host callback
     * only gets a non-null result, as JSON text.
     */
    public static void dispatchProfile(String profile) {
        JSONObject json = parseProfileString(profile);
        ProfileTrace.getInstance().reportProfile(json);
        if (null != json && null != callback) {
            callback.onProfileReceived(json.toString());
        }
    }

    static void notifyTerminated() {
        LogFacade.logInfo("CloudAppClientInternal", " ======mTerminalCallbackInvoked====== " + terminalCallbackInvoked.get());
        // Needs a failure or exit callback to have been delivered already; notifySuccess resets
        // callbackInvoked, so a session that only succeeded never gets onTerminated.
        if (callback != null && callbackInvoked.get() && !terminalCallbackInvoked.get()) {
            terminalCallbackInvoked.set(true);
            callback.onTerminated();
        }
    }

    public static CloudAppClient.Callback getCallback() {
        return callback;
    }

    static void notifyRebootFailed(String s) {
        if (null == callback) {
            return;
        }
        callback.onRebootFailed(s);
    }

    public static void postRebootRequestToUi(String s) {
        LogFacade.logInfo("CloudAppClientInternal", "callbackRebootToUi == " + s);
        mainHandler.obtainMessage(300090, s).sendToTarget();
    }

    static void notifyRebootSuccess(String s) {
        if (null == callback) {
            return;
        }
        callback.onRebootSuccess();
    }

    public static void reportLog(String data) {
        ExtendMessageHandler.sendStartGame(data);
    }

    static void notifyScreenshotAuthFailed(String s) {
        if (null == callback) {
            return;
        }
        callback.onScreenshotAuthFailed(s);
    }

    public static void postSignal(String signalInfo) {
        mainHandler.obtainMessage(30012, signalInfo).sendToTarget();
    }

    static void notifyScreenshotFailed(String s) {
        if (null == callback) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            return;
        }
        callback.onScreenshotFailed(s);
    }

    static void notifyScreenshotUpdate(String data) {
        if (null == callback) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Expects at least "first,second"; extra fields are ignored, and the update is dropped
        // while RebootHelper says the first field is rebooting. Example: "dev1,abc" calls
        // onScreenshotUpdate("dev1", "abc").
        String[] split = data.split(",");
        if (split == null || split.length < 2) {
            return;
        }

        String firstPart = split[0];
        if (RebootHelper.getInstance().isDeviceRebooting(firstPart)) {
            return;
        }

        callback.onScreenshotUpdate(split[0], split[1]);
    }

    public static Handler.Callback getMessageCallback() {
        return messageCallback;
    }

    static void notifyOrientationChange(int orientation) {
        if (null == callback) {
            return;
        }
        callback.onOrientationChange(orientation);
    }

    static void notifyHttpResponse(String response) {
        if (null == callback) {
            return;
        }
        callback.onHttpResponse(response);
    }

    private static void deleteProfileDirectory() {
        // Removes profile.json under the ACS data dir only when that path is a directory; a
        // regular file of that name is left alone, and File.delete fails on a non-empty directory,
        // with the result only logged.
        String profilePath = AcsConfig.getDataDir() + File.separator + "profile.json";
        File file1 = new File(profilePath);
        boolean isDir = file1.isDirectory();
        LogFacade.logInfo("CloudAppClientInternal", " profile is dir = " + isDir);
        if (file1.exists() && isDir) {
            LogFacade.logInfoFormatted("CloudAppClientInternal", " file isDirectory  %s , delete profile  is %s ", file1.isDirectory(), file1.delete());
        }
    }

    public static void applyDefaultConfig(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Overwrites pkgName and config in the caller's bundle; a null bundle is ignored.
        bundle.putString("pkgName", "android");
        bundle.putString("config", "");
    }

    public static void postPermissionRequest(String data) {
        mainHandler.obtainMessage(300060, data).sendToTarget();
    }

    static void notifyRoomInfoUpdate(String s) {
        if (null == callback) {
            return;
        }
        callback.onRoomInfoUpdate(s);
    }

    public static void postExtra(String extraMessage) {
        mainHandler.obtainMessage(30013, extraMessage).sendToTarget();
    }

    static void notifyAcquireCtrl(String data) {
        if (null == callback) {
            return;
        }
        callback.onAcquireCtrl(data);
    }

    public static String getSlotInfo() {
        JSONObject slot = new JSONObject();
        // Slot fields are copied into JSON; enableControl is true only when perm_control equals 1,
        // and putOpt leaves out null values such as a null userId.
        Slot current = AcsBackend.getInstance().getSlotInfo();
        try {
            slot.putOpt("uid", current.userId);
            slot.putOpt("id", current.id);
            slot.putOpt("admin", current.admin);
            slot.putOpt("enableControl", 1 == current.perm_control);
            slot.putOpt("hasAdmin", current.hasAdmin());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return slot.toString();
    }

    public static void postMessageText(String textMessage) {
        mainHandler.obtainMessage(30003, textMessage).sendToTarget();
    }

    static void notifyRetry(int ErribleCount) {
        if (null == callback) {
            return;
        }
        callback.onRetry(ErribleCount);
    }

    static void notifyPermissionResult(String data) {
        if (null == callback) {
            return;
        }
        callback.onPermissionResult(data);
    }

    public static void postFailureToUi(int status, String data) {
        LogFacade.logInfo("CloudAppClientInternal", " callbackFailureToUi  " + status);
        // status travels in arg1, arg2 is -1 and data is the message object.
        mainHandler.obtainMessage(30002, status, -1, data).sendToTarget();
    }

    public static void setCallback(CloudAppClient.Callback callback2) {
        callback = callback2;
    }

    static void notifyPermissionRequest(String data) {
        if (null == callback) {
            return;
        }
        callback.onPermissionRequest(data);
    }

    public static void stopSession() {
        PlayerService.getInstance().refreshState();
    }

    public static boolean isSessionActive() {
        return PlayerService.getInstance().isPlaying();
    }

    public static void postSimpleEvent() {
        mainHandler.obtainMessage(30007).sendToTarget();
    }

    public static void postIntEvent(int eventCode) {
        mainHandler.obtainMessage(30014, eventCode).sendToTarget();
    }

    public static void setFeatures(int... features) {
        AcsBackend.getInstance().grantControl(features);
    }

    public static void initialize(Bundle bundle) {
        // Same as startPlayer with a null biz type, which startPlayer turns into
        // CloudAppBizType.NORMAL.
        startPlayer(bundle, null);
    }

    /**
     * Called at the start of startPlayer and from notifySuccess; besides the three flags it resets
     * RetryHelper and SessionCache.
     */
    public static void resetState() {
        LogFacade.logInfo("CloudAppClientInternal", "--- recycle ---");
        failureReported.set(false);
        callbackInvoked.set(false);
        terminalCallbackInvoked.set(false);
        RetryHelper.getInstance().reset();
        SessionCache.init();
    }

    public static void postStartup() {
        mainHandler.obtainMessage(30000).sendToTarget();
    }

    public static void postTextEvent(String textData) {
        mainHandler.obtainMessage(30009, textData).sendToTarget();
    }

    /**
     * Order: stored prefs, session, phone message connection, then both auth keys are cleared
     * through an empty name before message 30001 is posted.
     */
    public static void exitSession() {
        SpUtils.exit();
        SessionManager.getInstance().finish();
        CloudPhoneMsgHandler.getInstance().disconnect();
        setAuthConfig("", null);
        mainHandler.obtainMessage(30001).sendToTarget();
    }

    public static void postHttpResponse(String data) {
        LogFacade.logInfo("CloudAppClientInternal", "callbackHttpResponse == " + data);
        mainHandler.obtainMessage(300080, data).sendToTarget();
    }

    public static void postEventString(String eventData) {
        mainHandler.obtainMessage(30005, eventData).sendToTarget();
    }

    public static void resetDefaults() {
        CloudPhoneMsgHandler.getInstance().restoreDefaults();
    }

    public static JSONObject parseProfileString(String input) {
        // Empty or null input yields null, which dispatchProfile treats as nothing to send to the
        // host.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        // Every "wifi" and "4g" in the text, in keys and values alike, is renamed to "rtt", so
        // both network kinds land under one key.
        String normalized = input
                .replace("wifi", "rtt")
                .replace("4g", "rtt");

        String[] segments = normalized.split(",");
        JSONObject result = new JSONObject();

        for (String segment : segments) {
            // Segments without a colon are skipped. Only the text before the first colon and
            // between the first and second colons is used, and a segment like "a:" throws on
            // keyValue[1] and is dropped by the outer catch.
            if (segment.indexOf(":") == -1) continue;

            String[] keyValue = segment.split(":");
            try {
                String key = keyValue[0].replace(" ", "");
                String value = keyValue[1].replace(" ", "");

                if ("raw".equals(key)) continue;

                // fps is truncated, not rounded: "59.8" becomes "59".
                if ("fps".equals(key)) {
                    int dotIndex = value.indexOf(".");
                    if (dotIndex != -1) {
                        value = value.substring(0, dotIndex);
                    }
                }

                // All non-digits are stripped to find the number, which is doubled in place.
                // Example: "wifi: 12ms" becomes key rtt, digits "12", value "24ms". A value with
                // no digits fails parseInt and is kept unchanged.
                if ("rtt".equals(key)) {
                    String digits = value.replaceAll("\\D", "");
                    try {
                        int num = Integer.parseInt(digits);
                        value = value.replace(digits, String.valueOf(num * 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A later segment with the same key overwrites an earlier one.
                result.putOpt(key, value);

            } catch (Exception ignored) {
            }
        }

        // resolution comes from the last successful parseResolution call and is added after the
        // parsed segments.
        if (!TextUtils.isEmpty(resolution)) {
            try {
                result.putOpt("resolution", resolution);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads player.profile.video as a comma list and keeps its second and third fields. Example:
     * "x,1280,720" gives "1280x720". Bad JSON, a missing object or too few fields throws, is
     * caught, and leaves the previous resolution in place.
     */
    public static void parseResolution(String configJson) {
        try {
            JSONObject root = new JSONObject(configJson);
            JSONObject player = root.optJSONObject("player");
            JSONObject profile = player.optJSONObject("profile");
            String videoConfig = profile.optString("video");

            String[] parts = videoConfig.split(",");
            resolution = String.format("%sx%s", parts[1], parts[2]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void setInputMode(int inputModeFlag) {
        // A full key press: down, then up, with the same code.
        AcsInputEx.sendKey(KeyEvent.ACTION_DOWN, inputModeFlag);
        AcsInputEx.sendKey(KeyEvent.ACTION_UP, inputModeFlag);
    }

    public static void reportError(String error) {
        ExtendMessageHandler.sendCloudAppMessage(error);
    }

    public static void resetAcs() {
        AcsBackend.getInstance().acquireControl();
    }

    public static void applyProfile(JSONObject tick, int erribleCount) {
        CloudPhoneMsgHandler.getInstance().sendProfile(tick, erribleCount);
    }

    public static void setQualityLevel(int quality) {
        // Levels outside 0..3 are ignored.
        if (quality >= 0 && quality <= 3) {
            AcsBackend.getInstance().setProfileGroup(quality);
        }
    }

    /**
     * Wraps data as {"type": type, "data": data} before sending.
     */
    public static void sendExtraMessage(String type, JSONObject data) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", type);
            payload.put("data", data);
            ExtendMessageHandler.sendExtraMessage(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setLogState(boolean enabled, String data) {
        CloudPhoneMsgHandler.getInstance().setState(enabled ? 1 : 0, data);
    }

    /**
     * The toString of any non-null object is parsed as a profile string; null is ignored.
     */
    static void dispatchProfileObject(Object obj) {
        if (obj == null) {
            return;
        }

        String profile = obj.toString();

        dispatchProfile(profile);
    }

    /**
     * Records the code with RetryHelper first, so canRetry and getLastRetryCode see it. When a
     * retry is allowed for that code, nothing reaches the host here; otherwise the failure is
     * posted to the UI as 30002 and retryPaused is set true.
     */
    public static void callbackFailure(int code, String msg) {
        RetryHelper.getInstance().markErrorCode(code, msg);

        // For the RTSA player retryPaused is cleared before the decision, so it stays false when a
        // retry is chosen.
        if (PlayerType.PLAYER_RTSA == CloudAppRequestManager.getPlayerType()) {
            PlayerService.getInstance().retryPaused.set(false);
        }

        if (RetryHelper.getInstance().canRetry() && RetryHelper.getInstance().isRetryErrorCode(RetryHelper.getInstance().getLastRetryCode())) {
            LogFacade.logInfo("CloudAppClientInternal", " callbackFailure need retry " + code);
        } else {
            postFailureToUi(code, msg);
            PlayerService.getInstance().retryPaused.set(true);
        }
    }

    public static void dispatchEvent(int eventType, Object eventData) {
        PlayerService.getInstance().sendEvent(eventType, eventData);
    }

    public static void sendInputBytes(byte[] inputBytes, int inputType) {
        AcsInputEx.sendInputBytes(inputBytes, inputType);
    }


    /**
     * Adds memberId from the current request and clientGroupCode from the bundle, and rethrows any
     * throwable unchecked.
     */
    private static void putMemberInfo(Bundle bundle, JSONObject jsonObject) {
        try {
            jsonObject.putOpt("memberId", CloudAppRequestManager.getRequest().getMemId());
            jsonObject.putOpt("clientGroupCode", bundle.getString("clientGroupCode"));
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * data must be non-null. The bundle is changed in place (originalAccessToken, bizType), and
     * the auth settings end up in the native cache through setAuthConfig.
     */
    public static void startPlayer(Bundle data, CloudAppBizType appBizType) {
        resetState();
        DeviceInfo.setSdkVersion(CloudAppClient.version());

        // Only a PlayerType value changes the request manager's player type; anything else keeps
        // the current one.
        Serializable playerTypeObj = data.getSerializable("player_type");
        if (playerTypeObj != null && playerTypeObj instanceof PlayerType) {
            LogFacade.logInfo("CloudAppClientInternal", " playerType is " + playerTypeObj);
            CloudAppRequestManager.setPlayerType((PlayerType) playerTypeObj);
        }

        // Matched exactly against Build.MODEL.
        if (specialModels.contains(Build.MODEL)) {
            LogFacade.logInfo("CloudAppClientInternal", String.format("special device is %s , disable vdecOptimize", Build.MODEL));
            AcsConfigEx.setVdecOptimize(0);
        }

        if (Utils.isUseAuthToken(data)) {
            data.putString("originalAccessToken", data.getString("accessToken"));
        }

        if (appBizType == null) {
            appBizType = CloudAppBizType.NORMAL;
        }
        data.putInt("bizType", appBizType.getValue());

        // Frame aspect comes from Utils first, and an app_keepalive of true below replaces it with
        // 1. The default profile group is 3, the top of the range setQualityLevel accepts.
        AcsRuntimeConfig.setFrameAspect(Utils.getAspect());
        AcsRuntimeConfig.setDefaultProfileGroup(3);

        String appExtras = data.getString("app_extras", "");
        if (!TextUtils.isEmpty(appExtras)) {
            try {
                // app_keepalive true sets the frame aspect to 1. appExtras keeps the caller's
                // text, which is what gets encoded below, and invalid JSON is caught with that
                // text still used.
                JSONObject jsonObject = new JSONObject(appExtras);
                putMemberInfo(data, jsonObject);

                boolean keepAlive = jsonObject.optBoolean("app_keepalive", false);
                if (keepAlive) {
                    AcsRuntimeConfig.setFrameAspect(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without app_extras, a new object with memberId, clientGroupCode and auth "cloudapp"
            // becomes the extras text.
            JSONObject jsonObject = new JSONObject();
            try {
                putMemberInfo(data, jsonObject);
                jsonObject.putOpt("auth", "cloudapp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            appExtras = jsonObject.toString();
        }

        // Flag 2 is Base64.NO_WRAP, giving one line with no line breaks.
        String encodedAppExtrasBase64 = Base64.encodeToString(appExtras.getBytes(), 2);
        // cloud_type defaults to "cloudphone"; it becomes _auth_feature, and the encoded extras
        // become _auth_args.
        String cloudType = data.getString("cloud_type", "cloudphone");

        String logMsg = "setInnerConfig options is " + encodedAppExtrasBase64 + ", cloudType " + cloudType;
        LogFacade.logInfo("CloudAppClientInternal", logMsg);

        setAuthConfig(cloudType, encodedAppExtrasBase64);

        deleteProfileDirectory();
        // The stopped flag is cleared only after all configuration above is in place.
        PlayerService.getInstance().setStopped(false);
    }

    public static void setAuthConfig(String name, String args) {
        // An empty or null name clears both keys whatever args is; exitSession relies on this.
        if (TextUtils.isEmpty(name)) {
            AcsConfig.nativeCacheSet("_auth_feature", null);
            AcsConfig.nativeCacheSet("_auth_args", null);
        } else {
            AcsConfig.nativeCacheSet("_auth_feature", name);
            AcsConfig.nativeCacheSet("_auth_args", args);
        }
    }

    public static void postPermissionResult(String result) {
        LogFacade.logInfo("CloudAppClientInternal", "callbackPermissionResult == " + result);
        mainHandler.obtainMessage(300070, result).sendToTarget();
    }

    /**
     * With an Activity the message is handled at once on the calling thread; without one it is
     * posted to the main handler as 30003.
     */
    public static void dispatchMessage(Activity activity, String data) {
        if (activity != null) {
            handleExtMessage(activity, data);
        } else {
            postMessageText(data);
        }
    }

    static void handleExtMessage(Activity activity, String data) {

        // Nothing is parsed when no callback is set.
        if (null == callback) {
            return;
        }

        String message = "";

        JSONObject json;
        try {
            json = new JSONObject(data);
            message = json.optString("message");
            String action = json.optString("action");

            // Maps action to a case: 1 for platformMessage, 2 for extraMessage, 0 for cpPayment
            // and 3 for maintenance and reboot_progress; any other action stays -1 and falls to
            // default.
            byte type = -1;
            switch (action) {
                case "platformMessage":
                    type = 1;
                    break;
                case "extraMessage":
                    type = 2;
                    break;
                case "cpPayment":
                type = 0;
                    break;
                case "maintenance":
                case "reboot_progress":
                type = 3;
                    break;
            }

            switch ((type)) {
                case 1:
                    // message is itself JSON here. Code 60120001 reports an installed package;
                    // 60120002 reports a failed install, after the pending upload for that package
                    // is removed.
                    JSONObject jsonObject = new JSONObject(message);
                    String code = jsonObject.optString("code");
                    String errMsg = jsonObject.optString("message");
                    String pkgName = jsonObject.optString("pkg");

                    if (String.valueOf(60120001).equals(code)) {
                        callback.onApkInstalled(pkgName);
                    }
                    if (String.valueOf(60120002).equals(code)) {
                        UploadManager.removeUploadByPkg(pkgName, message);
                        callback.onApkInstallFailed(pkgName, errMsg);
                    }
                    break;
                case 2:
                    PlayerService.getInstance().forwardData(json);
                    break;
                // Maintenance and reboot progress hand the whole raw data to the host, while
                // default passes only the message field.
                case 3:
                case 4:
                    callback.onExtMessageReceived(activity, data);
                    break;
                case 0:
                    callback.onPayment(activity, data);
                    break;

                default:
                    callback.onExtMessageReceived(activity, message);
                    break;

            }
        } catch (Exception exception) {
            // Non-JSON data or message is caught and dropped without any callback.
            exception.printStackTrace();
        }

    }

    /**
     * Shortcut with no Activity, so the message goes through the main handler.
     */
    public void dispatchMessageDefault(String data) {
        dispatchMessage(null, data);
    }

    public void dispatchExpiredTickDefault(long remainingTimeSec) {
        dispatchExpiredTick(null, remainingTimeSec);
    }

    static void notifyExpiredTick(Activity activity, long remainingTimeSec) {
        if (null == callback) {
            return;
        }
        callback.onExpiredTick(activity, remainingTimeSec);
    }

    /**
     * With no Activity the remaining seconds are posted as 30004 instead of calling the host
     * directly.
     */
    public static void dispatchExpiredTick(Activity activity, long remainingTimeSec) {
        if (activity != null) {
            notifyExpiredTick(activity, remainingTimeSec);
        } else {
            postExpiredTick(remainingTimeSec);
        }
    }

    public static void postExpiredTick(long remainingTimeSec) {
        mainHandler.obtainMessage(30004, remainingTimeSec).sendToTarget();
    }

    /**
     * Going inactive pauses PlayerService and resets AcsInput; going active only resumes.
     */
    public static void setPlayerActive(boolean active) {
        PlayerService.getInstance().pause(!active);
        if (!active) {
            AcsInput.reset();
        }
    }

    public static void sendPlayerTypedMessages(String type, String... messages) {
        PlayerService.getInstance().grantRights(type, messages);
    }

    public static void setIdleTime(int idleTime) {

        LogFacade.logInfo("CloudAppClientInternal", "======== idleTime ========" + idleTime);

        // The tracer gets the raw seconds value.
        AcsTracer.getInstance().recordIdleTime(idleTime);

        // idle time is given in seconds, the timeout in milliseconds
        long idleCount = idleTime * 1000;

        LogFacade.logInfo("CloudAppClientInternal", "======== idleCount ========" + idleCount);

        // Example: 30 seconds becomes 30000 ms for setInputIdle.
        AcsRuntimeConfig.setInputIdle((idleTime <= Integer.MAX_VALUE) ? (int) idleCount : Integer.MAX_VALUE);
    }

    /**
     * Only 1 maps to 1; 0, 2 or a negative value gives 0.
     */
    public static int toBooleanFlag(int value) {
        return value == 1 ? 1 : 0;
    }

    /**
     * The generic cast lets a checked exception leave without being declared; the RuntimeException
     * return type only lets callers write throw, and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable n) throws T {
        throw (T) n;
    }

    public static void setKeepingTime(int keepingTime, IRequestListener listener) {
        LogFacade.logInfo("CloudAppClientInternal", "=========setKeepingTime============" + keepingTime);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "adjustKeepingTime");
            // Any positive keepingTime is sent as 60 and zero or less as 0. The exact value goes
            // to setAfkTime below, which runs even if building the command fails.
            jsonObject.put("keeping_time", keepingTime <= 0 ? 0 : 60);
            AcsBackend.getInstance().sendJsonCommand(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerLauncher.getInstance().setAfkTime(keepingTime, 0, listener);
    }

    public static void sendPlayerCommand(String action, String type, String data) {
        // When bizEnabled is false the arguments are ignored and control is acquired instead.
        if (bizEnabled.get()) {
            PlayerService.getInstance().applyRights(action, type, data);
        } else {
            AcsBackend.getInstance().acquireControl();
        }
    }

    public static void sendPlayerCommandWithCode(String action, String type, int event, String data) {
        PlayerService.getInstance().auditRights(action, type, event, data);
    }

    public static void sendPlayerArgs(String type, String... args) {
        PlayerService.getInstance().cancelRights(type, args);
    }

    public static void sendPlayerMessages(String... messages) {
        PlayerService.getInstance().exitVisitors(messages);
    }

    /**
     * Public mutable switches, all true by default.
     */
    public static final class FeatureFlags {
        public static boolean asyncRequest = true;
        public static boolean clientTokenMode = true;
        public static boolean poolApi = true;
    }

    static {
        // Double-brace ArrayList holding the one model that gets vdec optimisation off.
        List<String> tmpList = new ArrayList<String>() {
            {
                add("YAL-AL10");
            }
        };
        specialModels = tmpList;
        failureReported = new AtomicBoolean(false);
        callbackInvoked = new AtomicBoolean(false);
        terminalCallbackInvoked = new AtomicBoolean(false);
        bizEnabled = new AtomicBoolean(true);
        messageCallback = new PlayerMessageHandler();
        // Bound to the main looper, so messages posted from any thread reach messageCallback on
        // the UI thread.
        mainHandler = new Handler(Looper.getMainLooper(), messageCallback);
    }
}
