/* Stand-in for the publisher's fx SDK core: what the controller hands on to the sign-in/pay platform (ThirdPlatform). */
package com.torritor.fx.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torritor.fx.sdk.core.FxParamsKey;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.IngotsParams;
import com.torritor.fx.sdk.core.entity.PlatformPayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.ActivityLifecycle;
import com.torritor.fx.sdk.core.listener.CallbackListener;
import com.torritor.fx.sdk.core.listener.CancellationAccountCallback;
import com.torritor.fx.sdk.core.listener.FxSplashListener;
import com.torritor.fx.sdk.core.listener.InitCallback;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.listener.LogoutCallback;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayFinishListener;
import com.torritor.fx.sdk.core.listener.PayResultListener;
import com.torritor.fx.sdk.core.listener.RequestOAIDCallback;
import com.torritor.fx.sdk.core.listener.SdkInfoCallback;
import com.torritor.fx.sdk.core.listener.SwitchAccountListener;

public interface PlatformInterface extends ActivityLifecycle {
    void initApplication(Application application);

    void initApplicationAttach(Context context, Application application);

    void showSplashView(Activity activity, FxSplashListener listener);

    void init(Activity activity, FxInitConfig config, InitCallback callback);

    void setLogoutCallback(LogoutCallback callback);

    void setSwitchingAccountListener(SwitchAccountListener listener);

    void setLoginCallback(LoginCallback callback);

    void login(Activity activity);

    void switchingAccount(Activity activity);

    void onShowFloatWidget(Activity activity);

    void pay(Activity activity, PlatformPayParams params, PayResultListener listener);

    void initUserInfo(Activity activity, String username, String userId, String otherMsg);

    void onCloseFloatWidget();

    void reportedData(Report report, RoleMessage message);

    void isVIP(CallbackListener<Boolean> listener);

    void showVIPCustomerWindow(Context context);

    void getDeviceId(Context context, RequestOAIDCallback callback);

    void logout(boolean result);

    void preloadStimulateAd(Activity activity, RequestParams params);

    void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayFinishListener listener);

    void exitApp(Activity activity);

    void ingotConsumption(IngotsParams params);

    void switchRole(Activity activity);

    void getSDkInfo(SdkInfoCallback callback);

    void cancellationAccount(RoleMessage message, CancellationAccountCallback callback);

    void setParamKey(FxParamsKey key);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration config);

    void onBackPressed(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
