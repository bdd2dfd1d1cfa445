/*
 * Static entry point that hosts use to set up, start, join, stop and steer a cloud app session,
 * forwarding most calls to the player service, the request helper, the upload manager and the
 * launch queue. Start, join and shared-device opening all go through checkIsAlertServiceInfo,
 * which asks the server for a service alert and then either shows a confirm dialog or goes
 * straight on to startLaunch, joinLaunch or shareLaunch. stop() tears the session down and bumps
 * the stop counter mStops, and every asynchronous launch step compares that counter with the value
 * it captured, so a launch requested before a stop never runs after it. init must run before
 * launches: each call sets the callback, environment and project id, while native and device setup
 * runs once per process.
 */
package com.zallevan.client.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.Rtsa2StreamHelper;
import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.player.TipDialog;
import com.zallevan.client.queue.AcsQueueManager;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.request.RequestHelper;
import com.zallevan.client.trace.ServiceTrace;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.CryptoUtils;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

import java.io.File;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import ixdevia.ixdevia.cloud.DeviceInfo;
import player.sdk.cloud.helper.ExtendMessageHandler;
import player.sdk.cloud.helper.LogcatHelper;
import ixdevia.launcher.UiPoster;
import ixdevia.launcher.PlayerLauncher;
import cloudsdk.core.player.license.PlayerLicenseCache;

/**
 * Holds only static members and static state; the private constructor keeps it from being
 * instantiated.
 */
public final class CloudAppClient {

    private static final String[] PERMISSIONS = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private CloudAppClient() {
    }

    /**
     * 抢占控权
     */
    public static void acquireCtrl() {
        CloudAppClientInternal.resetAcs();
    }

    /**
     * 用于PlayerFragment嵌入activity的场景，可绑定访客模式
     */
    public static void bindFragment(PlayerFragment fragment) {
        // A null fragment is ignored; otherwise the fragment shares the internal message callback
        // and the single PlayerService instance, so embedded and activity-based playback report
        // through the same path.
        if (fragment != null) {
            fragment.setCallback(CloudAppClientInternal.getMessageCallback());
            fragment.bindPlayer(PlayerService.getInstance());
            // Audio follows the fragment's lifecycle through the global Utils mute flag: it is
            // muted when the fragment pauses and unmuted when it resumes, which also overrides any
            // muteVoice call the host made while playing.
            fragment.setFragmentListener(new PlayerFragment.FragmentListener() {
                @Override
                public void onPause() {
                    muteVoice(true);
                }

                @Override
                public void onResume() {
                    muteVoice(false);
                }
            });
        }
    }

    /**
     * 按Uploadkey取消上传任务
     *
     * @param uploadKey 上传任务的唯一索引
     */
    public static final void cancelUploadFile(String uploadKey) {
        UploadManager.cancelUpload(uploadKey);
    }

    // 先查询服务提示信息，再按flag启动：1=join，2=share，其他=start
    private static void checkIsAlertServiceInfo(int flag, PlayerFragment fragment, Bundle bundle,
                                                final CloudAppBizType apiType) {
        // Every branch below ends in the same three-way dispatch on flag, so a failed request, an
        // empty answer or an unparsable answer still launches; only a confirmed warnType 1 alert
        // or an intervening stop prevents it.
        Log.d("CloudAppClient", " trace checkIsAlertServiceInfo begin ");
        // A stop made before the answer (or its dialog's confirm) ends this start: it launches nothing.
        final int stops = mStops;
        RequestHelper.getServiceAlertInfo(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String data) {
                if (stops != mStops) {
                    return;
                }
                try {
                    Log.d("CloudAppClient", " trace checkIsAlertServiceInfo http response success ");
                    // An empty body means the server has no alert, so the launch goes ahead
                    // without any dialog.
                    if (!TextUtils.isEmpty(data)) {
                        // A body that is not valid JSON throws here and is handled by the catch
                        // below, which still launches.
                        JSONObject json = new JSONObject(data);
                        int id = json.optInt("id");
                        // optInt returns 0 when warnType is missing, so only an explicit value of
                        // 1 is treated as blocking.
                        int warnType = json.optInt("warnType");
                        String title = json.optString("title");
                        String content = json.optString("content");

                        LogFacade.logInfo("CloudAppClient", "warnType = " + warnType);

                        // The dialog prefers the current foreground activity and falls back to the
                        // fragment's activity only when there is none; when neither exists,
                        // context is passed on as null.
                        Activity context = Utils.getCurrentActivity();
                        if (context == null && fragment != null) {
                            context = fragment.getActivity();
                        }
                        Utils.showConfirmDialog(context, title, content, new TipDialog.TipDialogClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                // warnType 1 blocks the launch: the dialog closes and the
                                // fragment's host activity finishes, and nothing is launched. Any
                                // other value, for example 2, lets the launch continue once the
                                // user confirms.
                                if (warnType == 1) {
                                    LogFacade.logInfo("CloudAppClient", " close dialog ");
                                    dialog.dismiss();
                                    if (fragment != null && fragment.getActivity() != null) {
                                        LogFacade.logInfo("CloudAppClient", " finish ");
                                        fragment.getActivity().finish();
                                    }
                                } else {
                                    dialog.dismiss();
                                    // The stop counter is checked again because the user can
                                    // confirm long after the answer arrived; a stop made while the
                                    // dialog was open must still cancel the launch.
                                    if (stops != mStops) {
                                        return;
                                    }
                                    // flag 1 joins an existing session, flag 2 opens a shared
                                    // device, and any other value (start passes 0) runs the normal
                                    // start with the caller's biz type.
                                    if (flag == 1) {
                                        CloudAppClient.joinLaunch(fragment, bundle);
                                    } else if (2 == flag) {
                                        CloudAppClient.shareLaunch(fragment, bundle);
                                    } else {
                                        startLaunch(fragment, bundle, apiType);
                                    }
                                }
                            }
                        });
                    } else {
                        if (flag == 1) {
                            CloudAppClient.joinLaunch(fragment, bundle);
                        } else if (2 == flag) {
                            CloudAppClient.shareLaunch(fragment, bundle);
                        } else {
                            startLaunch(fragment, bundle, apiType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (flag == 1) {
                        CloudAppClient.joinLaunch(fragment, bundle);
                    } else if (2 == flag) {
                        CloudAppClient.shareLaunch(fragment, bundle);
                    } else {
                        startLaunch(fragment, bundle, apiType);
                    }
                }
            }

            @Override
            public void onError(String result) {
                Log.d("CloudAppClient", " trace checkIsAlertServiceInfo response error ");
                // When a stop has already happened, this returns before both the launch and the
                // trace report.
                if (stops != mStops) {
                    return;
                }
                // The launch runs before the error is reported, so a failure in the reporting step
                // cannot hold up the start.
                if (flag == 1) {
                    CloudAppClient.joinLaunch(fragment, bundle);
                } else if (2 == flag) {
                    CloudAppClient.shareLaunch(fragment, bundle);
                } else {
                    startLaunch(fragment, bundle, apiType);
                }
                try {
                    // The alert failure is reported unless the error body carries code -1; a body
                    // that is not JSON throws, is only printed, and nothing is reported.
                    int code = new JSONObject(result).optInt("code");
                    if (code != -1) {
                        ServiceTrace.getInstance().reportServiceAlert(result, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void connectDevices(JSONObject json, int profileId) {
        CloudAppClientInternal.applyProfile(json, profileId);
    }

    /**
     * 断开设备
     */
    public static void disconnectDevices() {
        CloudAppClientInternal.resetDefaults();
    }

    public static synchronized void downloadBackupFiles(Bundle bundle) {
        PlayerLauncher.getInstance().addRoomSession(bundle);
    }

    /**
     * 强制设置SSL协议支持，通常情况下不使用此接口配置TLS。
     */
    public static void enableScreenShotTls(boolean value) {
        // commit writes synchronously, so isEnableScreenShotTls reads the new value immediately
        // after this returns; the first init call always stores true here.
        SharedPreferences prefs = DeviceInfo.getPrefs();
        prefs.edit().putBoolean("screenShotTls", value).commit();
    }

    /**
     * 开启影子版本功能
     */
    public static void enableShadowVersionProtocol(boolean enable) {
        // Passing false does nothing, so once the native shadow-version mode is switched on it
        // cannot be switched off through this method.
        if(enable) {
            AcsConfigEx.nativeShadowVersion();
        }
    }

    /**
     * Shuts down the preference utilities, the license cache and the reboot helper. mInitOnce
     * stays set, so a later init call repeats only its per-call part and skips the one-time native
     * setup.
     */
    public static void fini() {
        LogFacade.logInfo("CloudAppClient", " ====== fini ======");
        SpUtils.exit();
        PlayerLicenseCache.getInstance().finish();
        RebootHelper.getInstance().destroy();
    }

    /**
     * 获取渠道id
     */
    public static String getChannel() {
        // Both a null channel (setChannel never called) and an empty channel fall back to "rtsa".
        if (TextUtils.isEmpty(sChannel)) {
            return "rtsa";
        } else {
            return sChannel;
        }
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        return Utils.getAdapterInfo();
    }

    public static int getPlayerOrientation() {
        return CloudAppClientInternal.toBooleanFlag(PlayerService.getInstance().getOrientation());
    }

    public static Set<String> getUploadingList() {
        return UploadManager.getUploadQueue();
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfo() {
        return CloudAppClientInternal.getSlotInfo();
    }

    /**
     * 授权对象
     */
    public static void grantCtrl(int... ctls) {
        CloudAppClientInternal.setFeatures(ctls);
    }

    /**
     * Shortest init overload: production cluster, not transparent, and the remaining options take
     * their defaults through the chain of overloads below.
     */
    public static synchronized void init(Context context, Callback callback) {
        init(context, callback, CloudAppEnv.PRO_CLUSTER, false);
    }

    public static void setMemberId(String memberId) {
        CloudAppRequestManager.getRequest().setMemberId(memberId);
    }

    public static final void invokeCloudShareApi(CloudShareApiType apiType, Bundle bundle, IRequestListener listener) {
        RequestHelper.requestShareApi(apiType, bundle, listener);
    }
    /**
     * 是否启用了自定义的tls
     */
    public static boolean isEnableScreenShotTls() {
        return DeviceInfo.getPrefs().getBoolean("screenShotTls", false);
    }

    /**
     * 获取设备是否在游戏中
     */
    public static boolean isPlaying() {
        return CloudAppClientInternal.isSessionActive();
    }

    /**
     * 启动游戏
     *
     * @param bundle 启动参数
     */
    public static synchronized boolean join(PlayerFragment fragment, Bundle bundle) {
        // Always returns true, because the launch happens asynchronously after the alert check; an
        // actual failure reaches the host only through the callbacks.
        checkIsAlertServiceInfo(1, fragment, bundle, null);
        return true;
    }

    public static void joinLaunch(PlayerFragment frag, Bundle bundle) {

        // Copies the current HEVC choice into the bundle before initialize reads it, so a useHEVC
        // call made after join but before this point still takes effect.
        bundle.putBoolean("useHEVC", mIsUseHEVC);

        CloudAppClientInternal.initialize(bundle);

        // 设定自定义播放画面
        boolean isCustomized = (frag != null) && frag.getPlayer() != null;
        // 快速启动设置
        boolean defaultFlagApplied = bundle.getBoolean("fastLaunch", false);
        bundle.putBoolean("customize", isCustomized);
        bundle.putString("method", "join");
        // 非自定义画面
        if (null == frag) {
            PlayerService.getInstance().flushPending();
        }
        // Fast launch opens the built-in player activity straight away, before PlayerLauncher
        // runs, and only when no custom player is in use; otherwise the launcher alone drives the
        // start.
        if (defaultFlagApplied && !isCustomized) {
            AcsPlayerActivity.start(bundle);
        }
        PlayerLauncher.getInstance().launch(bundle);
    }

    /**
     * 设置是否开启静音
     */
    public static void muteVoice(boolean value) {
        Utils.setMute(value);
    }

    public static final void notifyScreenshot(Bundle bundle, IRequestListener listener) {
        RequestHelper.notifyScreenshot(bundle, listener);
    }
    /**
     * 打开共享设备，与{{@link #start(PlayerFragment, Bundle)}} 流程相同
     */
    public static synchronized boolean openSharedDevice(PlayerFragment fragment, Bundle bundle) {
        checkIsAlertServiceInfo(2, fragment, bundle, null);
        return true;
    }

    /**
     * 暂停停止推流
     *
     * @param pause true=暂停推流，false=回复推流。
     */
    public static void pauseStreaming(boolean pause) {
        CloudAppClientInternal.setPlayerActive(!pause);
    }

    public static final void pollingGetCaptureScreenshotUrl(IRequestListener listener) {
        // Builds a new bundle from the stored request bundle's credentials rather than from caller
        // input; the room node comes from the stored "token" value, and the polling arguments 10
        // and 3000L are fixed.
        Bundle rb = CloudAppRequestManager.getRequest().getBundle();
        Bundle bundle = new Bundle();
        bundle.putString("traceCode", rb.getString("traceCode"));
        bundle.putString("accessToken", rb.getString("accessToken"));
        bundle.putString("secretKey", rb.getString("secretKey"));
        bundle.putString("userId", rb.getString("userId"));
        bundle.putString("userPhoneId", rb.getString("userPhoneId"));
        // 房间节点信息
        bundle.putString("roomPlayerSession", rb.getString("token"));
        RequestHelper.pollCaptureScreenshotUrl(bundle, listener, 10, 3000L);
    }

    public static void reboot() {
        PlayerService.getInstance().resetSession();
    }

    /**
     * 销毁进程时需要调用这个方法
     */
    public static void release() {
        UploadManager.release();
    }

    /**
     * 从驱动中删除apk
     *
     * @param force 是否删除没有添加到驱动中的apk
     */
    public static void removeIconFromLauncher(String pkg, String cls, boolean force) {
        if (force) {
            UploadManager.removeIconForced(pkg, cls);
        } else {
            UploadManager.removeIcon(pkg, cls);
        }
    }

    public static final void requestCaptureScreenshot(Bundle bUser, IRequestListener listener) {
        Bundle bundle = bUser;
        // A null argument gets the defaults compressRatio 0.5, quality 100 and force true; a
        // bundle supplied by the caller is used as given and has the credential keys written into
        // it, overwriting any of the same name.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putDouble("compressRatio", 0.5d);
            bundle.putInt("quality", 100);
            bundle.putBoolean("force", true);
        }
        Bundle rb = CloudAppRequestManager.getRequest().getBundle();
        bundle.putString("traceCode", rb.getString("traceCode"));
        bundle.putString("accessToken", rb.getString("accessToken"));
        bundle.putString("secretKey", rb.getString("secretKey"));
        bundle.putString("userId", rb.getString("userId"));
        bundle.putString("userPhoneId", rb.getString("userPhoneId"));
        // 房间节点信息
        bundle.putString("roomPlayerSession", rb.getString("token"));
        RequestHelper.captureScreenshot(bundle, listener);
    }

    public static final void requestDeviceDistribute(Bundle bundle, IRequestListener listener) {
        RequestHelper.deviceDistribute(bundle, listener);
    }

    public static final void requestDeviceFreeze(Bundle bundle, IRequestListener listener) {
        RequestHelper.deviceFreeze(bundle, listener);
    }

    public static final void requestDeviceList(Bundle bundle, IRequestListener listener) {
        RequestHelper.deviceList(bundle, listener);
    }

    public static final void requestDeviceRecycle(Bundle bundle, IRequestListener listener) {
        RequestHelper.deviceRecycle(bundle, listener);
    }

    public static final void requestDeviceRenewal(Bundle bundle, IRequestListener listener) {
        RequestHelper.deviceRenewal(bundle, listener);
    }

    /**
     * 刷新令牌
     */
    public static synchronized void requestRenewalToken(Bundle bundle) {
        PlayerService.getInstance().dispatchBundle(bundle);
    }

    /**
     * 使用解绑后获取的永久token请求临时token
     */
    public static synchronized void requestTempAuthToken(Bundle bundle, IRequestListener listener) {
        RequestHelper.requestAuthToken(bundle, listener);
    }

    public static final void requestUserPhoneIp(Bundle bundle, IRequestListener listener) {
        RequestHelper.getUserPhoneIp(bundle, listener);
    }

    public static void rightsAdd(String operation, String... rights) {
        // The four rights methods only forward their arguments; rightsApply and rightsAudit pass
        // extra ahead of operation, in the opposite order to their own signatures.
        CloudAppClientInternal.sendPlayerTypedMessages(operation, rights);
    }

    public static void rightsApply(String operation, String extra, String item) {
        CloudAppClientInternal.sendPlayerCommand(extra, operation, item);
    }

    public static void rightsAudit(String operation, String extra, int code, String item) {
        CloudAppClientInternal.sendPlayerCommandWithCode(extra, operation, code, item);
    }

    public static void rightsCancel(String operation, String... rights) {
        CloudAppClientInternal.sendPlayerArgs(operation, rights);
    }

    /**
     * 关闭房间，仅支持admin调用
     */
    public static void roomClose() {
        CloudAppClientInternal.stopSession();
    }

    /**
     * 单设备授权
     */
    public static void roomRightGrant(Bundle bundle, IRequestListener listener) {
        Bundle rb = CloudAppRequestManager.getRequest().getBundle();
        // The caller's bundle supplies only "permissions", which is sent as "rights"; the
        // visitorUid comes from the stored request bundle's own "token", not from the caller.
        rb.putString("rights", bundle.getString("permissions"));
        rb.putString("visitorUid", rb.getString("token"));
        RequestHelper.roomRightGrant(rb, listener);
    }

    /**
     * 刷新房内管理员的token
     */
    public static void roomRightRefresh(String token, IRequestListener listener) {
        Bundle rb = CloudAppRequestManager.getRequest().getBundle();
        // Unlike roomRightGrant, the visitorUid here is the token passed in by the caller.
        rb.putString("visitorUid", token);
        RequestHelper.roomRightRefresh(rb, listener);
    }

    /**
     * 电竞房间交接管理员
     *
     * @param isAdmin 申请或放弃管理员
     */
    public static void roomTransferAdmin(boolean isAdmin) {
        AcsBackend.getInstance().transferAdmin(isAdmin);
    }

    public static void sendActionEvent(String eventName, JSONObject reserved) {
        CloudAppClientInternal.sendExtraMessage(eventName, reserved);
    }

    public static void sendExtMessageToCloud(String payload) {
        CloudAppClientInternal.reportError(payload);
    }

    public static void sendInputEvent(byte[] event, int length) {
        CloudAppClientInternal.sendInputBytes(event, length);
    }

    public static void sendKeyBackEvent() {
        // All three key helpers send a standard Android keycode (BACK, HOME or APP_SWITCH) through
        // setInputMode rather than as a raw input event.
        CloudAppClientInternal.setInputMode(KeyEvent.KEYCODE_BACK);
    }

    public static void sendKeyHomeEvent() {
        CloudAppClientInternal.setInputMode(KeyEvent.KEYCODE_HOME);
    }

    public static void sendKeyTasksEvent() {
        CloudAppClientInternal.setInputMode(KeyEvent.KEYCODE_APP_SWITCH);
    }

    public static void setCallBack(Callback callback) {
        CloudAppClientInternal.setCallback(callback);
    }

    /**
     * Null until setChannel is called; getChannel substitutes the default when it is null or
     * empty.
     */
    private static String sChannel;
    /**
     * 设置渠道id，用于区分客户id
     */
    public static void setChannel(String channel) {
        sChannel = channel;
    }

    /**
     * Once set, startLaunch copies a non-empty group code into each start bundle; joinLaunch and
     * shareLaunch do not add it.
     */
    private static String mClientGroupCode;
    public static void setClientGroupCode(String code) {
        mClientGroupCode = code;
        //取到组件id传到启动游戏的bundle中
        Utils.requestAppGroup(mClientGroupCode);
    }
    public static void setEnv(CloudAppEnv env) {
        CloudAppRequestManager.setEnv(env);
    }

    public static void setInputIdle(int delay) {
        CloudAppClientInternal.setIdleTime(delay);
    }

    public static void setKeepingTime(int reserved) {
        // Shorthand for the two-argument form with no result listener.
        setKeepingTime(reserved, null);
    }

    public static void setPlayerType(PlayerType type) {
        CloudAppRequestManager.setPlayerType(type);
    }

    public static void setProfile(int level) {
        CloudAppClientInternal.setQualityLevel(level);
    }

    public static void setQueueListener(CloudAppQueueListener listener) {
        AcsQueueManager.getInstance().setListener(listener);
    }

    public static void setRtsa2StreamParams(boolean open, int maxRetry, int maxConnectTime) {
        Rtsa2StreamHelper.getInstance().setConfig(open, maxRetry, maxConnectTime);
    }

    /**
     * Null until setSdkVersion is called, in which case version() ends with the text "null".
     */
    private static String mSdkVersion;
    /**
     * SDK小版本号
     */
    public final static void setSdkVersion(String sdkVer) {
        mSdkVersion = sdkVer;
    }
    /**
     * 设置下视频流画面的大小及缩放类型
     *
     * @param enable 是否同时应用到扩展消息
     * @param aspect 视频流画面比例类型
     */
    public static void setSpecifyFrameAspect(boolean enable, int aspect) {
        // The aspect is always applied to the local frame; enable only decides whether the same
        // aspect is also applied through the extended message handler.
        Utils.setAspectSpecify(aspect);
        if(enable) {
            ExtendMessageHandler.setFrameAspect(aspect);
        }
    }

    public static void setUploadBandwidth(int maxBandwidth) {
        // Writes the shared static field directly, so the new limit applies to whatever reads it
        // next, including uploads already queued.
        UploadManager.uploadBandwidth = maxBandwidth;
    }

    public static void setUploadGlobalListener(IRequestListener listener) {
        UploadManager.setGlobalListener(listener);
    }

    /**
     * 获取roomSession,用于端游、手机互转
     */
    public static synchronized String share() {
        return PlayerService.getInstance().getRoomSession();
    }

    public static void shareLaunch(PlayerFragment frag, Bundle bundle) {

        // Same steps as joinLaunch, except that the method is "share" and the running player is
        // released before the new session is launched.
        bundle.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.initialize(bundle);
        // 设定自定义播放画面
        boolean isCustomized = (frag != null) && frag.getPlayer() != null;
        // 快速启动设置
        boolean defaultFlagApplied = bundle.getBoolean("fastLaunch", false);
        bundle.putBoolean("customize", isCustomized);
        bundle.putString("method", "share");
        PlayerService.getInstance().release(true);
        if (null == frag) {
            PlayerService.getInstance().flushPending();
        }
        if (defaultFlagApplied && !isCustomized) {
            AcsPlayerActivity.start(bundle);
        }
        PlayerLauncher.getInstance().launch(bundle);
    }

    /**
     * @param bundle 启动参数
     */
    public synchronized static boolean start(final PlayerFragment fragment, Bundle bundle) {
        // A fresh UUID is stored as both traceCode and traceId, overwriting any values the caller
        // put in the bundle, so every start gets its own trace.
        String traceCode = UUID.randomUUID().toString();
        Log.d("CloudAppClient", " trace start  traceId== " + traceCode);
        bundle.putString("traceCode", traceCode);
        bundle.putString("traceId", traceCode);
        return start(fragment, bundle, null);
    }

    public static void startGame(String reserved) {
        CloudAppClientInternal.reportLog(reserved);
    }

    private static void startLaunch(final PlayerFragment frag, final Bundle bundle, final CloudAppBizType type) {

        // A busy player gets 300 ms to settle before the launch step runs on the UI thread; an
        // idle player is launched with no delay.
        long delay = 300;
        LogFacade.logInfo("CloudAppClient", "[trace]  =====startLaunch==== " + PlayerService.getInstance().getCurrentState());
        if (PlayerService.getInstance().isIdle()) {
            delay = 0;
        }

        // The stop counter is captured before posting, so a stop() call made during the delay
        // makes the posted step return without doing anything.
        final int stops = mStops;
        UiPoster.getInstance().postToUi(() -> {
            // A start that a stop ended before this step starts nothing.
            if (stops != mStops) {
                return;
            }
            // A start while another launches or plays is refused before it changes anything, queued
            // or cached alike; the host is told directly, so the running session's reports stay armed.
            if (PlayerLauncher.getInstance().isLaunching() || PlayerService.getInstance().getState() == 2 || isPlaying()) {
                if (CloudAppClientInternal.getCallback() != null) {
                    CloudAppClientInternal.getCallback().onFailure(5021001, AppContext.getContext().getString(R.string.invalid_params));
                }
                return;
            }
            bundle.putBoolean("useHEVC", mIsUseHEVC);
            if (!TextUtils.isEmpty(mClientGroupCode))
                bundle.putString("clientGroupCode", mClientGroupCode);
            // HEVC and group code are read when this step runs, not when start was called, so late
            // calls to useHEVC or setClientGroupCode still apply.
            CloudAppClientInternal.startPlayer(bundle, type);
            // A host that set no queue listener gets the default dialog-based listener, and stop()
            // closes that listener's dialogs.
            if (AcsQueueManager.getInstance().getListener() == null) {
                setQueueListener(new CloudAppDefaultQueueUiListener());
            }
            if (null == frag) {
                PlayerService.getInstance().flushPending();
            }
            LogFacade.logInfo("CloudAppClient", "[trace]  AcsQueue.getInstance().start ");
            // The queue, not this method, carries the start from here on; the fragment (possibly
            // null) goes along with the bundle.
            AcsQueueManager.getInstance().startWithBundle(frag, bundle);
        }, delay);
    }

    /**
     * Read and written only inside the synchronized init, so no separate synchronization is needed
     * for it.
     */
    private static boolean mInitOnce = false;

    /** The stops made so far; a start, join or share open that a stop followed before it launched starts nothing. */
    private static volatile int mStops;

    /**
     * Set by useHEVC or by the first init call only; every launch path copies the value current at
     * that time into its bundle.
     */
    private static boolean mIsUseHEVC = false;

    public synchronized static boolean startLauncher(final PlayerFragment fragment, Bundle bundle) {
        // Default configuration is applied to the bundle first, and start then adds fresh trace
        // ids on top of it.
        CloudAppClientInternal.applyDefaultConfig(bundle);
        return start(fragment, bundle);
    }

    public static synchronized void stop() {
        // The player is stopped before its session is destroyed, a launch still in flight and a queue
        // (its dialogs closed) included.
        PlayerService.getInstance().stop();
        PlayerService.getInstance().close();
        PlayerLauncher.getInstance().cancelLaunch();
        AcsQueueManager.getInstance().quitQueue();
        if (AcsQueueManager.getInstance().getListener() instanceof CloudAppDefaultQueueUiListener) {
            ((CloudAppDefaultQueueUiListener) AcsQueueManager.getInstance().getListener()).dismissDialog();
        }
        // The counter is bumped last, after teardown. For example, a start that captured 3 sees 4
        // after this stop, so its pending alert answer or posted launch returns without launching.
        mStops++;
    }

    public static void updateScreenShot(boolean save, String filePath) {
        CloudAppClientInternal.setLogState(save, filePath);
    }

    public static void updateTokenAndSecret(String memberToken, String secret) {
        PlayerService.getInstance().updateTokenAndSecret(memberToken, secret);
    }

    public static final void uploadFile(String filePath, String uploadId, IRequestListener listener) {
        PlayerService.getInstance().uploadFile(uploadId, filePath, null, FileMimeType.APK, listener);
    }

    public static final void useAsyncRequest(boolean value) {
        CloudAppClientInternal.FeatureFlags.asyncRequest = value;
    }

    public static void useHEVC(boolean isUseHEVC) {
        LogFacade.logInfo("CloudAppClient", "useHEVC = " + isUseHEVC);
        mIsUseHEVC = isUseHEVC;
    }

    public static final void usePoolApi(boolean value) {
        CloudAppClientInternal.FeatureFlags.poolApi = value;
    }

    /**
     * 获取当前版本号：插件版本, SDK核心库版本, SDK小版本
     * @return - 版本号字符串
     */
    public static String version() {
        StringBuilder sb = new StringBuilder();
        // The result has the form "8.72.57,<core version>, <sdk version>": the first separator has
        // no space and the second has one.
        sb.append("8.72.57");
        sb.append(",");
        sb.append(AcsConfig.getVersionName());
        sb.append(", ");
        sb.append(mSdkVersion);
        return sb.toString();
    }

    /**
     * 给游戏中的visitor或者admin发指令
     */
    public static void visitorExit(String... visitors) {
        CloudAppClientInternal.sendPlayerMessages(visitors);
    }

    public synchronized static void init(Context context, Callback callback, CloudAppEnv env) {
        init(context, callback, env, false);
    }

    public static void reboot(Bundle bundle) {
        Bundle rb = CloudAppRequestManager.getRequest().getBundle();
        // When a stored request bundle exists, the caller's values are merged into it and the
        // secret key is refreshed from the merged result; the session is reset whether or not a
        // stored bundle was found.
        if (rb != null) {
            rb.putAll(bundle);
            // secret key
            Utils.setSecretKey(rb.getString("secretKey"));
        }
        reboot();
    }

    public static void setKeepingTime(int minutes, IRequestListener listener) {
        CloudAppClientInternal.setKeepingTime(minutes, listener);
    }

    public static void updateScreenShot(boolean save, JSONObject json, int profile, String filePath) {
        // A path with a pending permission updates screenshot logging; otherwise the JSON profile
        // is applied as a device connection, and save and filePath are not used on that path.
        if (CloudAppClientInternal.hasPendingPermission(filePath)) {
            Log.i("CloudAppClient", " updateScreenShot line1144" + filePath);
            updateScreenShot(save, filePath);
        } else {
            Log.i("CloudAppClient", " connectDevices line1147");
            connectDevices(json, profile);
        }
    }

    public static final void uploadFile(String filePath, String uploadId, FileMimeType mime, IRequestListener listener) {
        // The file's MD5 is computed on the calling thread before the upload is handed off. The
        // three-argument uploadFile passes its upload id (the package) here instead, no target
        // folder, and always uses the APK mime type.
        PlayerService.getInstance().uploadFile(CryptoUtils.fileMd5(new File(filePath)), filePath, uploadId, mime, listener);
    }

    public synchronized static void init(Context context, Callback callback, CloudAppEnv env, boolean transparent) {
        // Each shorter init overload fills in the next default: HEVC off, loading shown, an empty
        // project id and the allow list enabled.
        init(context, callback, env, transparent, false);
    }

    public synchronized static void init(Context context, Callback callback, CloudAppEnv env, boolean transparent, boolean isUseHEVC) {
        init(context, callback, env, transparent, isUseHEVC, false);
    }

    public synchronized static void init(Context context, Callback callback, CloudAppEnv env, boolean transparent, boolean isUseHEVC, boolean hideLoading) {
        init(context, callback, env, transparent, isUseHEVC, hideLoading, "");
    }

    public synchronized static void init(Context context, Callback callback, CloudAppEnv env, boolean transparent, boolean isUseHEVC, boolean hideLoading, String projectId) {
        init(context, callback, env, transparent, isUseHEVC, hideLoading, projectId, false);
    }

    public synchronized static boolean start(final PlayerFragment fragment, Bundle bundle, CloudAppBizType type) {
        LogFacade.logInfo("CloudAppClient", "PlayerLauncher start " + System.currentTimeMillis());
        // Records the launch start time on the launcher before the alert check begins; flag 0
        // selects the normal start path in the dispatch.
        PlayerLauncher.getInstance().startTime = System.currentTimeMillis();
        checkIsAlertServiceInfo(0, fragment, bundle, type);
        return true;
    }

    public synchronized static void init(Context context, Callback callback, CloudAppEnv env, boolean transparent, boolean isUseHEVC, boolean hideLoading, String projectId, boolean forbidAllowList) {
        // Callback, environment and project id are replaced on every init call, so a later call
        // can redirect callbacks even though the one-time setup is skipped.
        setCallBack(callback);

        setEnv(env);

        CloudAppRequestManager.setProjectId(projectId);

        Log.i("CloudAppClient", "mInitOnce  " + mInitOnce);

        // The one-time block runs only for the first init in the process; its transparent,
        // hideLoading, isUseHEVC and forbidAllowList values stay in effect for all later calls.
        if (!mInitOnce) {

            mInitOnce = true;

            AppContext.init(context);

            DeviceInfo.initNativeSdkDefault(transparent);

            LogcatHelper.cleanupLogcat(transparent);

            PlayerFragment.initialize(true, false, hideLoading, false, forbidAllowList);
            // The native path is set from the native string base first; on KitKat and later it is
            // set again to the package folder inside the app's external Documents directory.
            DeviceInfo.setNativePath(context, AcsPlayer.nativeString(0) + context.getPackageName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DeviceInfo.setNativePath(context, context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + context.getPackageName());
            } else {
                DeviceInfo.setNativePath(context, AcsPlayer.nativeString(0) + context.getPackageName());
            }
            AcsBackend.setFeatureMode(0);
            RequestHelper.queryConfigInfo(new Bundle(), null);

            // HEVC chosen through init only counts the first time; after that, only useHEVC can
            // change it.
            CloudAppClient.mIsUseHEVC = isUseHEVC;

            // Stores true for screenShotTls on first init, so isEnableScreenShotTls reports true
            // unless the host later turns it off.
            enableScreenShotTls(true);
        }

        // License cache and preference utilities are set up on every init call, matching what fini
        // shuts down.
        PlayerLicenseCache.getInstance().init(context);

        SpUtils.init(context);

        Log.i("CloudAppClient", "VERSION=" + version());
    }

    /**
     * Host callbacks set through init or setCallBack. onScreenshotFailed is the only method with a
     * default empty body, so implementations must supply every other method; a refused start
     * arrives through onFailure with code 5021001.
     */
    public interface Callback {
        void onHttpResponse(String result);

        void onAcquireCtrl(String userId);

        void onExitConfirm();

        void onExpiredTick(Activity reserved, long rest);

        void onExtMessageReceived(Activity activity, String msg);

        void onOrientationChange(int event);

        void onPayment(Activity reserved, String params);

        void onProfileReceived(String profile);

        void onRetry(int reserved);

        void onScreenshotAuthFailed(String filePath);

        default void onScreenshotFailed(String filePath) {
        }

        void onScreenshotUpdate(String source, String dest);

        void onSuccess();

        void onFailure(int code, String msg);

        void onUserExit();

        void onUserIdle();

        void onSlotsInfo(String msg);

        void onTerminated();

        void onRestoreFilesDownloadComplete(String result);

        void onRestoreFilesDownloadFailure(Bundle reserved, String filePath, String params);

        void onApkInstalled(String filePath);

        void onApkInstallFailed(String filePath, String params);

        void onPermissionRequest(String json);

        void onPermissionResult(String reserved);

        void onMenuOnClick(Activity reserved, int menuId);

        void onRoomInfoUpdate(String params);

        void onRebootSuccess();

        void onRebootFailed(String msg);
    }
}
