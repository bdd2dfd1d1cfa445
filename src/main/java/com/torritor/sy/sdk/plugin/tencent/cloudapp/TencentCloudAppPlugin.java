/*
 * Connects a cloud-device SDK (CloudSdk) to the host app's lifecycle, its web bridge and a small
 * credential store, implementing CloudAppPlugin. On resume, once privacy consent exists, init
 * configures and starts the SDK and loads credentials, and onDestroy shuts it down and clears the
 * init flag. Credentials (token, key and SDK user id) are fetched from the backend through Api,
 * kept in a SharedPreferences file named by TAG, pushed into CloudSdk and handed to callers such
 * as startDevice through a TokenUpdateListener. A two-thread pool runs a countdown that shows a
 * tip popup, then finishes the current activity and shuts the SDK down. Screenshot paths reach the
 * web page only as hashed keys inside a self-res URI.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.auto.service.SingleInstance;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.plugin.cloudapp.CloudAppPlugin;
import com.torritor.sy.sdk.core.plugin.cloudapp.DeviceMsgReq;
import com.torritor.sy.sdk.core.plugin.cloudapp.TokenUpdateListener;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.CloudResp;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.ConfigReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.ConfigResp;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.UserTokenReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api.UserTokenResp;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.web.AddDeviceReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.listener.Api;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.listener.CloudAppWebCallApi;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.view.CloudAppUploadActivity;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.view.DelayTimeTipPopup;
import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.ISdkInitListener;
import com.sq.sdk.zennorio.SdkConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

@SingleInstance(implSimpleName = "CloudAppPlugin", implPackageName = "com.torritor.sy.sdk.core.plugin.cloudapp", name = "CloudAppPluginInstance", packageName = "com.torritor.sy.sdk.plugin")
public class TencentCloudAppPlugin implements CloudAppPlugin {

    /**
     * Serves both as the log tag and as the name of the preference file in getSp, so changing it
     * makes previously stored credentials unreadable.
     */
    public static final String TAG = "sy-cloud-app";

    /**
     * Preference key for the token; with the next two keys it forms the credential triple that
     * isToken requires to be all non-empty.
     */
    public static final String CLOUD_APP_TOKEN_KEY = "cloud_app_token_key";

    public static final String CLOUD_APP_SECRET_KEY = "cloud_app_secret_key";

    public static final String CLOUD_APP_SDK_USER_ID_KEY = "cloud_app_sdk_user_id_key";

    /**
     * 展示的时间长，单位ms
     */
    public static final long SHOW_TIME = 5 * 60 * 1000;
    /**
     * 提示的时间长，单位ms
     */
    private final static long TIP_TIME = 30 * 1000;
    /**
     * 截图集合
     */
    private final Map<String, String> screenshotMap = new HashMap<>();
    /**
     * 用户可上传截图总数
     */
    private volatile int userUploadNumMax = 1;
    /**
     * 生命周期时长线程控制
     */
    private Future<?> lifeLimitFuture;
    /**
     * 是否已初始化
     */
    private boolean cloudAppIsInit = false;
    /**
     * 最大上传大小
     */
    private long maxUploadSize = 2 * 1024;

    /**
     * Tagged for onResume; the cloudAppIsInit flag turns each later resume into a no-op until
     * onDestroy clears it.
     */
    @SyLifecycle(SyLifeType.onResume)
    public void init(Activity activity) {
        // Without privacy consent nothing starts and the flag is forced false, so the first resume
        // after consent runs the full init.
        if (!SyGlobalUtils.syUtil().config().isPrivateAgree()) {
            Log.i(TAG, "还未同意隐私 return");
            cloudAppIsInit = false;
            return;
        }
        if (cloudAppIsInit) {
            Log.w(TAG, "云挂机不需要重复初始化");
            return;
        }
        Log.d(TAG, "init: 云挂机");
        // H.265 support is on and SDK logging off; the init listener only logs the result code and
        // message.
        SdkConfig.CloudEnv env = SdkConfig.CloudEnv.SQC;
        SdkConfig config = new SdkConfig.Builder(env)
                .setSupportH265(true)
                .setEnableLog(false)
                .setSdkInitListener(new ISdkInitListener() {
                    @Override
                    public void onInitResult(int i, String s) {
                        Log.d(TAG, String.format("onInitResult: (%d)%s", i, s));
                    }

                    @Override
                    public boolean onMessage(int i, String s) {
                        // Returns false for every message, so no SDK message is acted on here.
                        return false;
                    }
                }).create();
        CloudSdk.getInstance().init(activity, config);
        // With all three credentials stored, only the empty listener is called; only a network
        // fetch also calls updateTokenAndSecret on the SDK.
        updateToken();
        // Set as soon as the calls return, without waiting for onInitResult or the asynchronous
        // token request.
        cloudAppIsInit = true;
    }

    @SyLifecycle(SyLifeType.onDestroy)
    public void onDestroy() {
        // Clearing the flag lets the next onResume initialise the SDK again.
        CloudSdk.getInstance().fini();
        cloudAppIsInit = false;
    }

    private CloudAppWebCallApi webCallApi;

    @Override
    public void initWeb(SyWebView webView, Activity activity) {
        Log.d(TAG, "initWeb: ");
        // The returned CloudAppWebCallApi is kept so notifyDeviceClose and
        // webCallScreenshotCallback can call the page; both do nothing while it is still null.
        this.webCallApi = webView.create(CloudAppWebCallApi.class);
        CloudAppWebInteraction cloudAppWebInteraction = new CloudAppWebInteraction(this, webCallApi);
        cloudAppWebInteraction.setWebActivity(activity);
        // Registers the interaction object holding this plugin and the page API, then a second
        // handler from SyGlobalUtils.event().getWxBox.
        webView.register(cloudAppWebInteraction);
        webView.register(SyGlobalUtils.event().getWxBox(activity, webView));
    }

    @Override
    public void loginSuccess() {
        // Loads cached-or-fetched credentials, then requests upload limits; both return at once
        // when the user is not logged in.
        updateToken();
        updateConfig();
    }

    public void startDevice(Context context, DeviceMsgReq deviceMsqReq, Boolean isShowSelectApplicationView) {
        // Credentials are filled in before CpSdkApiModel.start, so nothing starts when the user is
        // not logged in or the fetch fails, because the listener is then never called.
        updateToken((token, key, sdkUserId) -> {
            deviceMsqReq.setToken(token);
            deviceMsqReq.setKey(key);
            deviceMsqReq.setCloudUserId(sdkUserId);
            CpSdkApiModel.start(this, context, deviceMsqReq, isShowSelectApplicationView);
        });
    }

    @Override
    public void showSelectApplicationView(Context context) {
        CloudAppUploadActivity.skip(context);
    }

    @Override
    public void showDelayTimePopup(Activity activity) {
        // Short schedule: the device closes after 10 seconds, with the popup shown for the last 5.
        delayTimeToCloseDevice(10 * 1000, 5 * 1000);

    }

    public void delayTimeToCloseDevice() {
        // Default schedule: 300000 ms (5 minutes) in total, with the popup appearing once 30
        // seconds or fewer remain.
        delayTimeToCloseDevice(SHOW_TIME, TIP_TIME);
    }

    /**
     * @param sleepTimeMS       毫秒
     * @param timeToCalculateMS 毫秒
     */
    public void delayTimeToCloseDevice(long sleepTimeMS, long timeToCalculateMS) {
        // Only one countdown runs at a time: a live one is cancelled with interruption, which ends
        // its loop through the InterruptedException branch.
        if (lifeLimitFuture != null && !lifeLimitFuture.isDone()) {
            //取消当前的任务
            lifeLimitFuture.cancel(true);
        }
        lifeLimitFuture = pool.submit(() -> {
            Log.d(TAG, "delayTimeToCloseDevice: 开始计算有效时间");
            long limitTime = System.currentTimeMillis() + sleepTimeMS;
            SyHandler ui = SyHandler.getUi();
            // The popup is bound to whichever activity is current when the task starts; showing
            // and updating it are posted to the UI handler.
            DelayTimeTipPopup popup = new DelayTimeTipPopup(SyGlobalUtils.syUtil().activity().getCurrentValidActivity());
            // Dismissing the popup only logs; the countdown keeps running and still closes the
            // device.
            popup.setOnDismissListener(() -> {
                if (lifeLimitFuture != null && !lifeLimitFuture.isDone()) {
                    Log.d(TAG, "delayTimeToCloseDevice: 关闭弹窗");
                }
            });
            boolean alertShowFlag = false;
            try {
                while (true) {
                    // 倒计时的值
                    long counterValue = (limitTime - System.currentTimeMillis()) / 1000;
                    if (counterValue < 0) {
                        break;
                    }
                    // Compared in whole seconds: with timeToCalculateMS 30000, the popup starts
                    // when 30 or fewer seconds remain.
                    if (counterValue <= timeToCalculateMS / 1000) {
                        // alertShowFlag makes the show request post only once per countdown.
                        if (!alertShowFlag) {
                            // 展示弹窗
                            ui.post(() -> popup.show(SyGlobalUtils.syUtil().activity().getCurrentValidActivity()));
                            alertShowFlag = true;
                            Log.d(TAG, "delayTimeToCloseDevice: 显示弹窗");
                        }

                        // 更新弹窗倒计时
                        if (popup.isShowing()) {
                            // Each one-second tick pushes the current count to the popup, but only
                            // once the popup reports that it is showing.
                            int finalCount = (int) counterValue;
                            ui.post(() -> popup.setTime(finalCount));
                        }
                    }
                    Log.d(TAG, "delayTimeToCloseDevice: 倒计时 " + counterValue);

                    try {
                        // cancel(true) interrupts this sleep; the early return skips the device
                        // shutdown below but still runs the finally block.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "delayTimeToCloseDevice: 任务被中断");
                        return;
                    }
                }
            } finally {
                // Runs on expiry and on interruption, so a cancelled countdown also takes its
                // popup down.
                if (popup.isShowing()) {
                    ui.post(popup::dismiss);
                    Log.d(TAG, "delayTimeToCloseDevice: 默认关闭弹窗");
                }
            }

            // Reached only when the countdown expires: on the UI thread it finishes the current
            // activity, ignoring any exception there, then shuts the SDK down.
            ui.post(() -> {
                try {
                    SyGlobalUtils.syUtil().activity().getCurrentValidActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CloudSdk.getInstance().fini();
                Log.d(TAG, "delayTimeToCloseDevice: 关闭设备");
            });

        });
    }

    /**
     * 前端使用，仅web可用
     *
     * @param deviceMsqReq      设备信息
     * @param fileByMobileCache h5的缓存路径地址
     * @return 带有唯一key的资源地址
     */
    public Uri resOnlyKeyConversion(DeviceMsgReq deviceMsqReq, String fileByMobileCache) {
        // The same request text and path always give the same SHA-256 key, so a repeat call
        // overwrites the earlier map entry.
        String key = Utils.sha256(deviceMsqReq.toString() + fileByMobileCache);
        screenshotMap.put(key, fileByMobileCache);
        return Uri.parse("self-res://cloud_app/").buildUpon().appendQueryParameter("key", key).build();
    }

    @Override
    public File getFileResForUrl(Uri uri) {
        String key = uri.getQueryParameter("key");
        // A missing or unknown key, or an empty stored path, yields null; whether the file exists
        // is not checked.
        String filePath = screenshotMap.get(key);
        if (filePath == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        return new File(filePath);
    }

    public List<AddDeviceReq.Device> devices = new ArrayList<>();

    @Override
    public void startTestDevice(Activity activity) {
        // startDevice overwrites token, key and cloud user id with stored or fetched credentials,
        // so only the phone id and index literals reach CpSdkApiModel.start.
        DeviceMsgReq deviceMsgReq = new DeviceMsgReq();
        String token = "YOUR_TEST_TOKEN";
        String key = "YOUR_TEST_KEY";
        String cpSdkUserId = "wx_999999";
        String userPhoneId = "YOUR_TEST_USER_PHONE_ID";

        deviceMsgReq.setToken(token);
        deviceMsgReq.setKey(key);
        deviceMsgReq.setCloudUserId(cpSdkUserId);
        deviceMsgReq.setUserPhoneId(userPhoneId);

        Log.d(TAG, "startTestDevice: 测试参数 " + SyGlobalUtils.syUtil().toJson(deviceMsgReq));
        // An unset index defaults to 0.
        if (deviceMsgReq.getIndex() == null)
            deviceMsgReq.setIndex(0);
        startDevice(activity, deviceMsgReq, false);
    }

    @Override
    public int getUserUploadNum() {
        return userUploadNumMax;
    }

    @Override
    public void setUserUploadNum(Integer num) {
        // Null, zero and negative values are ignored, keeping the previous limit (initially 1).
        if (num == null || num < 1)
            return;
        this.userUploadNumMax = num;
    }

    /**
     * Tells the page the user is back and cancels any running countdown, whose task then returns
     * before finishing the activity or calling fini.
     */
    public void notifyDeviceClose() {
        if (webCallApi != null) {
            Log.w(TAG, "notifyDeviceClose: ");
            webCallApi.backFromCloudApp("");
        }
        if (lifeLimitFuture != null && !lifeLimitFuture.isDone()) {
            //取消当前的任务
            lifeLimitFuture.cancel(true);
        }
    }

    /**
     * Forwards the screenshot key to the page; no-op before initWeb.
     */
    public void webCallScreenshotCallback(String contentKey) {
        if (webCallApi != null) {
            Log.d(TAG, "webCallScreenshotCallback: " + contentKey);
            webCallApi.screenshotCallback(contentKey);
        }
    }

    /**
     * Only delayTimeToCloseDevice submits here; two threads and an unbounded queue let a new
     * countdown start while a cancelled one is still unwinding.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

    @Override
    public void updateToken(boolean cache, TokenUpdateListener listener) {
        // Returns without calling the listener, so callers such as startDevice get no callback at
        // all.
        if (!SyGlobalUtils.config().isLogin()) {
            Log.d(TAG, "updateToken: 还未登录无法获取Token");
            return;
        }
        // The cached path needs all three stored values non-empty; otherwise a request is made
        // even when cache is true.
        if (cache && isToken()) {
            listener.result(getToken(), getKey(), getSDKUserId());
            return;
        }
        UserTokenReq req = new UserTokenReq();
        req.setUserId(String.valueOf(SyGlobalUtils.config().getUserId()));
        // refresh is the inverse of cache: forceRefreshToken sends true, the cached entry points
        // send false when nothing is stored.
        req.setRefresh(!cache);

        Api.create().userUploadNum(req).enqueue(new EntityCallback<CloudResp<UserTokenResp>>() {
            @Override
            public void onResponse(CloudResp<UserTokenResp> body) throws Exception {
                // A null body or non-zero code is thrown from onResponse before anything is stored
                // or the listener is called.
                if (body == null || body.getCode() != 0) {
                    throw new SyException("请求异常：" + Utils.toJson(body));
                }
                UserTokenResp data = body.getData();
                // apply writes to disk asynchronously, but getToken and the other getters see the
                // new values at once.
                getSp().edit()
                        .putString(CLOUD_APP_TOKEN_KEY, data.getToken())
                        .putString(CLOUD_APP_SECRET_KEY, data.getKey())
                        .putString(CLOUD_APP_SDK_USER_ID_KEY, data.getSdkUserId())
                        .apply();
                // The SDK receives the new token and secret before the listener runs.
                CloudSdk.getInstance().updateTokenAndSecret(data.getToken(), data.getKey());
                listener.result(data.getToken(), data.getKey(), data.getSdkUserId());
            }

            @Override
            public void onFailure(Call<CloudResp<UserTokenResp>> call, Throwable t) {
                // Only logs after the base handling; the listener is not called on failure.
                super.onFailure(call, t);
                Log.e(TAG, "onFailure: 获取Token失败", t);
            }
        });

    }

    /** Cached token if there is one, else fetched. */
    public void updateToken() {
        updateToken(true, (token, key, sdkUserId) -> {
        });
    }

    public void updateToken(TokenUpdateListener listener) {
        updateToken(true, listener);
    }

    /** Always fetched anew. */
    public void forceRefreshToken() {
        updateToken(false, (token, key, sdkUserId) -> {
        });
    }

    SharedPreferences getSp() {
        // Every credential read and write goes through this one preference file named by TAG.
        return SyGlobalUtils.syUtil().activity().sp(TAG);
    }

    @Override
    public String getToken() {
        return getSp().getString(CLOUD_APP_TOKEN_KEY, "");
    }

    @Override
    public String getKey() {
        return getSp().getString(CLOUD_APP_SECRET_KEY, "");
    }

    @Override
    public String getSDKUserId() {
        return getSp().getString(CLOUD_APP_SDK_USER_ID_KEY, "");
    }

    public boolean isToken() {
        // True only when token, key and SDK user id are all non-empty.
        return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getKey()) && !TextUtils.isEmpty(getSDKUserId());
    }

    /**
     * Fetches upload limits for the logged-in user; fields absent from the response keep their
     * current values.
     */
    public void updateConfig() {
        if (!SyGlobalUtils.config().isLogin()) {
            Log.d(TAG, "updateToken: 还未登录无法获取Token");
            return;
        }
        ConfigReq req = new ConfigReq().setUserId(String.valueOf(SyGlobalUtils.config().getUserId()));
        Api.create().config(req).enqueue(new EntityCallback<CloudResp<ConfigResp>>() {
            @Override
            public void onResponse(CloudResp<ConfigResp> body) throws Exception {
                ConfigResp data = body.getData();
                if (data == null) return;
                // size replaces maxUploadSize, whose default is 2 * 1024 = 2048 with no unit given
                // here; num passes through setUserUploadNum, so values below 1 are dropped.
                if (data.getSize() != null) maxUploadSize = data.getSize();
                if (data.getNum() != null) setUserUploadNum(data.getNum());
            }
        });
    }

    @Override
    public long maxUploadSize() {
        return maxUploadSize;
    }


}
