/*
 * Stand-in for the publisher SDK core's cloud-app plugin interface: what the core calls on the
 * plugin.
 */
package com.torritor.sy.sdk.core.plugin.cloudapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.torritor.lib.jsbridge.SyWebView;

import java.io.File;

public interface CloudAppPlugin {

    void initWeb(SyWebView webView, Activity activity);

    void loginSuccess();

    void showSelectApplicationView(Context context);

    void showDelayTimePopup(Activity activity);

    File getFileResForUrl(Uri uri);

    void startTestDevice(Activity activity);

    int getUserUploadNum();

    void setUserUploadNum(Integer num);

    void updateToken(boolean cache, TokenUpdateListener listener);

    String getToken();

    String getKey();

    String getSDKUserId();

    long maxUploadSize();
}
