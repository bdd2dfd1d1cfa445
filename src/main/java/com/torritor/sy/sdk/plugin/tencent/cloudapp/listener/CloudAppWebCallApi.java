/*
 * Declares three JS-bridge handlers, each bound by @SyCallHandler to the name used across the
 * bridge. The screenshot handler takes a JSON string.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.listener;

import com.torritor.lib.jsbridge.proxy.SyCallHandler;

public interface CloudAppWebCallApi {

    @SyCallHandler("checkOrderState")
    void checkOrderState();

    @SyCallHandler("backFromCloudApp")
    void backFromCloudApp(String text);

    @SyCallHandler("cloudAppScreenShotCallback")
    void screenshotCallback(String json);
}
