/*
 * Base SDK controller that hands most calls (login, ads, floats, account actions, activity
 * lifecycle) to the platform object from ThirdPlatform.instance(), and adds its own steps around
 * login, user info and payment. Subclasses supply the host, the params keys and the debug config.
 * The constructor and initApplication use these to build the HTTP Api and to fill FxGlobalUtil.
 * initUserInfo stores the user id that pay and isLogin check, uploads signed device info, and
 * passes the platform an id without its prefix. pay first creates the order on the server, then
 * calls the platform's pay with the server's notify URL, nonce and sign.
 */
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.auto.service.Auto;
import com.torritor.fx.sdk.core.api.Api;
import com.torritor.fx.sdk.core.api.EntityCallback;
import com.torritor.fx.sdk.core.api.PayResponse;
import com.torritor.fx.sdk.core.api.Resp;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxPayResult;
import com.torritor.fx.sdk.core.entity.HostConfig;
import com.torritor.fx.sdk.core.entity.IngotsParams;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.PlatformPayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.ActivityLifecycle;
import com.torritor.fx.sdk.core.listener.CallbackListener;
import com.torritor.fx.sdk.core.listener.CancellationAccountCallback;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.fx.sdk.core.listener.FxSplashListener;
import com.torritor.fx.sdk.core.listener.InitCallback;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.listener.LogoutCallback;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayFinishListener;
import com.torritor.fx.sdk.core.listener.PayResultListener;
import com.torritor.fx.sdk.core.listener.RequestOAIDCallback;
import com.torritor.fx.sdk.core.listener.SdkInfoCallback;
import com.torritor.fx.sdk.core.listener.SwitchAccountListener;
import com.torritor.fx.sdk.core.plugin.PlatformInterface;
import com.torritor.fx.sdk.core.plugin.ShowTipCallback;
import com.torritor.fx.sdk.core.plugin.ThirdPlatform;
import com.torritor.fx.sdk.core.utils.AppUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public abstract class AbstractFxSdkController implements FxSdkController, InvocationHandler {
    public static final String TAG = "fx-core";

    /**
     * Built with this controller as its ActivityLifecycle, so the Lifecycle events it receives
     * come back to this class's onCreate, onStart and other onX methods.
     */
    private final FxLifecycleObservable fxLifecycleObservable = new FxLifecycleObservable(this);
    private Api api;
    /**
     * Time in ms of the last pay call that got past the debounce; starting at 0 lets the first
     * call through.
     */
    private long mLastClickTime = 0;
    /**
     * Null until initUserInfo runs; it holds the full id, prefix included, and isLogin and pay
     * both check it.
     */
    private String userID;
    private String platformId;
    private String gameId;
    private String gameSecret;

    /**
     * Field initializers, including platformInterface, have already run here, but subclass fields
     * have not, so the getParams and host overrides must not depend on subclass instance state.
     * The Api built here is replaced in initApplication.
     */
    public AbstractFxSdkController() {
        platformInterface.setParamKey(getParams());
        api = Api.create(host().getHost());
        FxGlobalUtil.instance().setParams(getParams());
    }

    /**
     * Lets this controller serve as a dynamic-proxy handler: each proxied call's Method and
     * arguments go to Auto.methodInvoke on this controller, and its result is returned unchanged;
     * the proxy argument itself is not passed on.
     */
    @Override
    public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
        return Auto.methodInvoke(this, method, objects);
    }

    /**
     * Set by init and read by the login wrapper; it is weak so the controller does not keep the
     * activity alive, and get() returns null until init runs.
     */
    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);

    /**
     * Nearly every public method delegates to this object, so its behaviour decides what most
     * calls do.
     */
    private final PlatformInterface platformInterface = ThirdPlatform.instance();

    @Override
    public void initApplication(Application application) {
        FxGlobalUtil.instance().setApplication(application);
        HostConfig host = host();
        // Rebuilds the Api from a fresh host() call, replacing the instance made in the
        // constructor.
        api = Api.create(host.getHost());
        FxGlobalUtil.instance().setHost(host);

        // The tip callback is registered only when the platform object also implements
        // ShowTipCallback.
        if (platformInterface instanceof ShowTipCallback) {
            FxGlobalUtil.instance().setShowTipCallback(((ShowTipCallback) platformInterface));
        }

        // Any Throwable from device init is printed and swallowed, so the remaining setup and the
        // platform's initApplication still run.
        try {
            FxGlobalUtil.instance().getDevice2().init(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        platformId = getParams().getPlatformId(application);
        gameId = getParams().getGameId(application);
        gameSecret = getParams().getGameSecret(application);

        // The platform is initialised last, after FxGlobalUtil already holds the application and
        // host.
        this.platformInterface.initApplication(application);
    }

    @Override
    public void initApplicationAttach(Context context, Application application) {
        this.platformInterface.initApplicationAttach(context, application);
    }

    @Override
    public void showSplashView(Activity activity, FxSplashListener fxSplashListener) {
        platformInterface.showSplashView(activity, fxSplashListener);
    }

    @Override
    public void init(Activity activity, FxInitConfig fxInitConfig, InitCallback initCallback) {
        // Saved before the platform call so the login wrapper can use this activity as its
        // Context.
        activityWeakReference = new WeakReference<>(activity);
        platformInterface.init(activity, fxInitConfig, initCallback);
    }

    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.platformInterface.setLogoutCallback(logoutCallback);
    }

    @Override
    public void setSwitchingAccountListener(SwitchAccountListener switchAccountListener) {
        platformInterface.setSwitchingAccountListener(switchAccountListener);
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        // Wraps the caller's callback so login info gets the game id, game secret and channel from
        // the params keys before it is passed on.
        platformInterface.setLoginCallback((code, info, msg, type) -> {
            // Uses the activity from init as the Context and falls back to the application in
            // FxGlobalUtil; if both are null, or info is null, info is passed on unchanged.
            Context application = this.activityWeakReference.get();
            if (application == null) {
                application = FxGlobalUtil.instance().getApplication();
            }
            if (application != null && info != null) {
                FxParamsKey paramKey = FxGlobalUtil.instance().getParams();
                info.setGameId(paramKey.getGameId(application));
                info.setGameSecret(paramKey.getGameSecret(application));
                info.setChannel(paramKey.getPlatformId(application));
            }
            // The caller's callback always runs, with the original code, msg and type, whether or
            // not info was filled in.
            loginCallback.loginResult(code, info, msg, type);
        });
    }

    @Override
    public void login(Activity activity) {
        platformInterface.login(activity);
    }

    @Override
    public boolean isLogin() {
        // Reflects only whether initUserInfo stored a non-null id; the platform is not asked.
        return this.userID != null;
    }

    @Override
    public void switchingAccount(Activity activity) {
        platformInterface.switchingAccount(activity);
    }

    @Override
    public void showFloat(Activity activity) {
        platformInterface.onShowFloatWidget(activity);
    }

    /**
     * Minimum gap in ms between pay calls that get through.
     */
    private static final long TIME_INTERVAL = 1000;

    @Override
    public void pay(final Activity activity, final PayParams params, final PayResultListener payResultListener) {
        Log.d(TAG, "pay: ");
        long now = System.currentTimeMillis();
        // Debounce check: with the last accepted call at 5000 ms, a call at 5900 gives 900 <= 1000
        // and returns with no listener callback, while a call at 6001 goes through. The time is
        // recorded before the login check, so a call rejected for having no user also starts a new
        // window.
        if (now - mLastClickTime <= TIME_INTERVAL) {
            return;
        }
        mLastClickTime = now;

        // Without an id from initUserInfo the user sees a toast, the listener is never called and
        // no request is sent.
        if (this.userID == null) {
            Toast.makeText(activity, "未初始化用户信息", Toast.LENGTH_SHORT).show();
            return;
        }
        FxParamsKey paramsKey = getParams();
        String gameId = paramsKey.getGameId(activity);
        String gameSecret = paramsKey.getGameSecret(activity);
        String platformId = paramsKey.getPlatformId(activity);

        String ext = params.getExtension();

        Map<String, String> map = new HashMap<>();
        // 传角色相关信息
        if ("12".equals(platformId)) {
            map.put("app_role_level", params.getRoleLevel());
            map.put("body", params.getProductDesc());
        }

        // The order is created on the server before the platform is involved; a null or empty
        // extension is sent as "".
        api.pay(userID, platformId, gameId, params.getNotifyUrl(),
                params.getProductID(), String.valueOf(params.getMoney()),
                params.getRoleID(), params.getCpTradeNo(),
                params.getServerID(), params.getServerName(),
                params.getRoleName(), TextUtils.isEmpty(ext) ? "" : ext, map)
                .enqueue(new EntityCallback<Resp<PayResponse>>() {
                    @Override
                    public void onResponse(Call<Resp<PayResponse>> call, Resp<PayResponse> data) throws Exception {
                        // Any ret other than 1 throws with the response serialised to JSON, so the
                        // platform's pay is not reached.
                        if (data.getRet() != 1) {
                            throw new Exception("发行支付异常：" + AppUtil.toJson(data));
                        }
                        PayResponse content = data.getContent();

                        // Most fields are copied from the caller's params; notify URL, nonce and
                        // sign come from the server response, so the platform only gets an order
                        // the server has created and signed.
                        PlatformPayParams platformParams = new PlatformPayParams();
                        platformParams.setCpTradeNo(params.getCpTradeNo());
                        platformParams.setServerId(params.getServerID());
                        platformParams.setServerName(params.getServerName());
                        platformParams.setAppRoleId(params.getRoleID());
                        platformParams.setAppRoleLevel(params.getRoleLevel());
                        platformParams.setAppRoleVipLevel(params.getRoleVipLevel());
                        platformParams.setAppRoleName(params.getRoleName());
                        platformParams.setTotalFee(params.getMoney());
                        platformParams.setExchangeRate(params.getRate());
                        platformParams.setBody(params.getProductDesc());
                        platformParams.setProductId(params.getProductID());
                        platformParams.setProduct(params.getProductName());
                        platformParams.setProductNumber(params.getProductNumber());
                        platformParams.setNotifyUrl(content.getNotifyUrl());
                        // tp carries the same extension, made empty-safe, that was sent to the
                        // server.
                        platformParams.setTp(TextUtils.isEmpty(params.getExtension()) ? "" : params.getExtension());


                        platformParams.setNonceStr(content.getNonceStr());
                        platformParams.setSign(content.getSign());

                        platformInterface.pay(activity, platformParams, payResultListener);
                    }

                    @Override
                    public void onFailure(Call<Resp<PayResponse>> call, Throwable t) {
                        // Runs the base failure handling first, then reports FAILURE to the
                        // listener with the throwable's message.
                        super.onFailure(call, t);
                        payResultListener.finish(FxPayResult.FAILURE, t.getMessage());
                    }
                });
    }

    @Override
    public void initUserInfo(final Activity activity, final String username, String userId, String otherMsg) {
        Log.d(TAG, "initUserInfo: ");
        // The full id is stored before any device lookup or network call, so isLogin is true as
        // soon as this line has run.
        this.userID = userId;
        // userId is reassigned below, so it is not effectively final and the lambda cannot capture
        // it; this copy keeps the unmodified id for the upload.
        final String orignalUserId = userId;

        AppUtil.getDeviceId(activity, name -> {
            Log.d(TAG, "deviceId: " + name);
            String deviceId = name;
            String imei = "";
            String oaid = "";
            // An id of exactly 15 digits is treated as an IMEI and anything else as an OAID, so a
            // non-empty id fills exactly one of them; for example "123456789012345" fills imei,
            // and an empty id leaves both empty.
            if (name.matches("^\\d{15}$")) {
                imei = deviceId;
            } else {
                oaid = deviceId;
            }

            // 发送设备信息
            FxParamsKey paramsKey = getParams();
            String gameId = paramsKey.getGameId(activity);
            String gameSecret = paramsKey.getGameSecret(activity);
            String platformId = paramsKey.getPlatformId(activity);

            String signContent = "";

            // Key=value pairs are joined by & in fixed alphabetical key order; empty imei, oaid
            // and user_id are skipped, and the secret comes last with no trailing &. With no user
            // id and device id abc the string is
            // channel=7&device_id=abc&oaid=abc&xx_game_id=9&xx_game_secret=s before hashing.
            signContent += "channel" + "=" + platformId + "&";
            signContent += "device_id" + "=" + deviceId + "&";
            if (!TextUtils.isEmpty(imei)) {
                signContent += "imei" + "=" + imei + "&";
            }
            if (!TextUtils.isEmpty(oaid)) {
                signContent += "oaid" + "=" + oaid + "&";
            }

            if (!TextUtils.isEmpty(orignalUserId)) {
                signContent += "user_id" + "=" + orignalUserId + "&";
            }
            signContent += "xx_game_id" + "=" + gameId + "&";
            signContent += "xx_game_secret" + "=" + gameSecret;
            // The MD5 of that string is the signature; the secret itself is not among the request
            // arguments.
            signContent = AppUtil.md5(signContent);
            api.roleUpload(deviceId, orignalUserId, platformId, gameId, imei, oaid, signContent).enqueue(new EntityCallback<Resp<String>>() {
                @Override
                public void onResponse(Call<Resp<String>> call, Resp<String> data) throws Exception {
                    // The response is only logged, and no caller is told whether the upload
                    // succeeded.
                    Log.d(TAG, "onResponse: " + AppUtil.toJson(data));

                }
            });

        });

        // The platform receives the id without its prefix; the stored id keeps it
        if (userId == null) {
            userId = null;
        } else if (userId.contains("_")) {
            // Keeps only the text after the first underscore, so "12_abc_d" becomes "abc_d"; an id
            // without "_" passes through unchanged.
            userId = userId.substring(userId.indexOf("_") + 1);
        }
        // The platform receives the trimmed id, while userID keeps the prefixed one.
        platformInterface.initUserInfo(activity, username, userId, otherMsg);
    }

    @Override
    public void dismissFloat() {
        platformInterface.onCloseFloatWidget();
    }

    @Override
    public void reportedData(Report report, RoleMessage list) {
        Log.d(TAG, "reportedData: " + report);
        // Logs the report, then passes the report and the role message to the platform unchanged.
        platformInterface.reportedData(report,list);
    }

    @Override
    public void isVIP(CallbackListener<Boolean> callbackListener) {
        platformInterface.isVIP(callbackListener);
    }

    @Override
    public void showVIPCustomerWindow(Context context) {
        platformInterface.showVIPCustomerWindow(context);
    }

    @Override
    public void getDeviceId(Context context, RequestOAIDCallback requestOAIDCallback) {
        platformInterface.getDeviceId(context, requestOAIDCallback);
    }

    @Override
    public void logout(boolean result) {
        platformInterface.logout(result);
    }

    @Override
    public void preloadStimulateAd(Activity activity, RequestParams params) {
        platformInterface.preloadStimulateAd(activity, params);
    }

    @Override
    public void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayFinishListener onInnerAdPlayFinishListener) {
        platformInterface.showStimulateAd(activity, params, onInnerAdPlayFinishListener);
    }

    @Override
    public void exitApp(Activity activity) {
        platformInterface.exitApp(activity);
    }

    @Override
    public void ingotConsumption(IngotsParams ingotsParams) {
        platformInterface.ingotConsumption(ingotsParams);
    }

    @Override
    public void switchRole(Activity activity) {
        platformInterface.switchRole(activity);
    }

    @Override
    public void getSDkInfo(SdkInfoCallback sdkInfoCallback) {
        platformInterface.getSDkInfo(sdkInfoCallback);
    }

    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback callbackListener) {
        platformInterface.cancellationAccount(roleMessage, callbackListener);
    }

    /**
     * From here on the lifecycle methods pass straight through to the platform;
     * FxLifecycleObservable also calls onCreate, onStart, onResume, onPause, onStop and onDestroy
     * here.
     */
    @Override
    public void onPause(Activity activity) {
        platformInterface.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        platformInterface.onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        platformInterface.onDestroy(activity);
    }

    @Override
    public void onStop(Activity activity) {
        platformInterface.onStop(activity);
    }

    /**
     * After this, the FragmentActivity's Lifecycle events reach the platform without the host
     * activity forwarding them itself.
     */
    @Override
    public void registerLifecycle(FragmentActivity fragmentActivity) {
        fxLifecycleObservable.register(fragmentActivity);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        platformInterface.onCreate(activity, bundle);
    }

    @Override
    public void onStart(Activity activity) {
        platformInterface.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        platformInterface.onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        platformInterface.onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        platformInterface.onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        platformInterface.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration config) {
        platformInterface.onConfigurationChanged(activity, config);
    }

    @Override
    public void onBackPressed(Activity activity) {
        platformInterface.onBackPressed(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        platformInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        platformInterface.onWindowFocusChanged(activity, hasFocus);
    }


    /**
     * Called from the constructor and again in initApplication; its getHost() value is the base
     * address for Api.
     */
    protected abstract HostConfig host();

    protected abstract DebugConfig debugConfig(Context context);

    /**
     * Called from the constructor and stored in FxGlobalUtil, where the login wrapper reads it;
     * pay and initUserInfo call it again each time.
     */
    protected abstract FxParamsKey getParams();

    protected abstract Map<String, Map<String, String>> debugConfigMap();

    /**
     * Turns Lifecycle events of the most recently registered FragmentActivity into
     * ActivityLifecycle calls; it holds the activity only weakly, so once the activity is
     * collected every callback receives null.
     */
    public static class FxLifecycleObservable implements LifecycleObserver {
        private final ActivityLifecycle lifecycle;

        public FxLifecycleObservable(ActivityLifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        private WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(null);

        public void register(FragmentActivity fragmentActivity) {
            activityWeakReference = new WeakReference<>(fragmentActivity);
            // Removing the observer before adding it keeps a repeat register with the same
            // activity from adding this observer twice.
            fragmentActivity.getLifecycle().removeObserver(this);
            fragmentActivity.getLifecycle().addObserver(this);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            // Lifecycle events carry no Bundle, so null is passed as the saved state.
            this.lifecycle.onCreate(activityWeakReference.get(), null);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            this.lifecycle.onStart(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            this.lifecycle.onResume(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            this.lifecycle.onPause(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            this.lifecycle.onStop(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            this.lifecycle.onDestroy(activityWeakReference.get());
        }
    }
}
