/*
 * Connects one web page's script bridge to the cloud-phone plugin. Each @SyHandler method receives
 * a page call, logs it, and forwards it to TencentCloudAppPlugin or CpSdkApiModel. setDevices
 * stores the device list on the shared plugin, and CpSdkApiModel.start later reads that list for
 * device names and count. refreshDevice answers the page asynchronously, once the screenshot
 * request completes.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.plugin.cloudapp.DeviceMsgReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.web.AddDeviceReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.listener.CloudAppWebCallApi;

import org.json.JSONObject;

/**
 * 针对某个web界面的交互实现
 */
public class CloudAppWebInteraction implements WebBridgeObserver {

    public final static String TAG = "sy-cloud-app";

    /**
     * Shared plugin: this class writes its devices field and CpSdkApiModel.start reads it.
     */
    private final TencentCloudAppPlugin plugin;
    /**
     * Receives each screenshot result in addition to the page's own callback.
     */
    private final CloudAppWebCallApi webCallApi;

    private Activity webActivity;

    public CloudAppWebInteraction(TencentCloudAppPlugin webCallPlugin, CloudAppWebCallApi webCallApi) {
        this.plugin = webCallPlugin;
        this.webCallApi = webCallApi;
    }

    /**
     * 跳转到第三方界面
     *
     * @param url 要打开的地址
     */
    @SyHandler("tencentCloudPayToBox")
    public void skipToBox(String url) {
        Log.d(TAG, "skipToBox: " + url);
        // The URL is passed unchanged to the global utility for opening.
        SyGlobalUtils.syUtil().intentLoadUrl(url);
    }

    /**
     * 设置设备列表
     */
    @SyHandler("tencentCloudSetDevices")
    public void setDevices(@ToJson AddDeviceReq req) {
        Log.d(TAG, "setDevices: " + SyGlobalUtils.syUtil().toJson(req));
        // The same list goes to the plugin field and, as phone IDs in the same order, to the SDK,
        // so positions match between the two.
        plugin.devices = req.getDevices();
        CpSdkApiModel.setDeviceListForBean(plugin.devices);
    }

    /**
     * 启动设备
     */
    @SyHandler("tencentCloudAppStartDevice")
    public void startDevice(Context context, @ToJson DeviceMsgReq req) {
        Log.d(TAG, "startDevice: " + SyGlobalUtils.syUtil().toJson(req));
        plugin.startDevice(context, req, false);
    }

    /**
     * 重启该设备
     */
    @SyHandler("tencentCloudAppRestartDevice")
    public void restartDevice(@ToJson DeviceMsgReq req) {
        Log.d(TAG, "restartDevice: " + SyGlobalUtils.syUtil().toJson(req));
        CpSdkApiModel.reboot(req);
    }

    /**
     * 刷新截图
     *
     * @param callBackFunction 返回带截图地址的JSON数据
     */
    @SyHandler("tencentCloudAppRefreshDevice")
    public void refreshDevice(@ToJson DeviceMsgReq req, CallBackFunction callBackFunction) {
        String dataTemplate = SyGlobalUtils.syUtil().toJson(req);
        Log.d(TAG, "refreshDevice: " + dataTemplate);

        // The listener runs when the SDK reports back. Any code other than 200 posts an empty task
        // to the UI handler and returns without calling the page, so the page gets no reply.
        CpSdkApiModel.notifyScreenshot(req, (code, result) -> {
            Log.d(TAG, String.format("refreshDevice: (%d)%s", code, result));
            try {
                if (200 != code) {
                    com.torritor.sy.sdk.core.utils.sync.SyHandler.getUi().post(() -> {
                    });
                    return false;
                }
                // Expects a body with a data object holding path. A missing data object throws
                // inside the try, and the failure is only printed, so neither callback fires.
                JSONObject url = new JSONObject(result);
                JSONObject data = url.optJSONObject("data");
                String path = data.optString("path");
                Log.d(TAG, "refreshDevice: 获取到截图 " + path);
                // The plugin converts the path to a Uri. The Uri is added as a picture field to a
                // copy of the original request JSON, and that text goes to both the page callback
                // and webCallApi.
                Uri uri = plugin.resOnlyKeyConversion(req, path);
                JSONObject jsonObject = new JSONObject(dataTemplate);
                jsonObject.put("picture", uri.toString());
                String message = jsonObject.toString();
                Log.d(TAG, "refreshDevice: 返回 " + message);
                callBackFunction.onCallBack(message);
                webCallApi.screenshotCallback(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });

    }

    public Activity getWebActivity() {
        return webActivity;
    }

    public void setWebActivity(Activity webActivity) {
        this.webActivity = webActivity;
    }
}
