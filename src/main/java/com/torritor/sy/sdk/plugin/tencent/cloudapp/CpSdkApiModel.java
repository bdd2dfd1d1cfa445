/*
 * Static wrappers around the CloudSdk singleton: init configures it and fini releases it. Every
 * remote request carries the token, key and SDK user ID from CloudAppPluginInstance plus the
 * device's userPhoneId. start builds its device name list from the plugin's devices field, and
 * setDeviceListForBean passes phone IDs from the same list in the same order.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.plugin.cloudapp.DeviceMsgReq;
import com.torritor.sy.sdk.plugin.CloudAppPluginInstance;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.web.AddDeviceReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.listener.MyICloudSdkListener;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.view.CustomizeLoadingView;
import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.FloatUIConfig;
import com.sq.sdk.zennorio.ICloudSdkApi;
import com.sq.sdk.zennorio.ICloudSdkListener;
import com.sq.sdk.zennorio.LaunchHelper;
import com.sq.sdk.zennorio.LoadingUIConfig;
import com.sq.sdk.zennorio.SdkConfig;
import com.sq.sdk.zennorio.StartConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK对接的API
 */
public class CpSdkApiModel {
    private static String TAG = "sy-cloudapp-CpSdkApiModel";

    /**
     * Manifest meta-data key read by getToken through the global utility.
     */
    public static final String TOKEN_KEY = "SY_CLOUD_APP_TOKEN";

    /**
     * 初始化链接项目
     *
     * @param context 初始化
     */
    public static void init(Context context) {
        Log.i(TAG, "init: CpSdkApiModel");
        // Configures the SDK for the YYX environment with H.265 support enabled and the SDK's own
        // logging off.
        CloudSdk.getInstance().init(context, new SdkConfig.Builder(SdkConfig.CloudEnv.YYX)
                .setSupportH265(true)
                .setEnableLog(false).create()
        );
    }

    public static String getToken() {
        return SyGlobalUtils.syUtil().getMetaData(TOKEN_KEY);
    }

    /**
     * 释放连接
     */
    public static void fini() {
        CloudSdk.getInstance().fini();
    }

    /**
     * 开启云机
     */

    public static void start(TencentCloudAppPlugin cloudAppPlugin, Context activity, DeviceMsgReq req, Boolean isto) {
        // Names follow the order of cloudAppPlugin.devices, and req.getIndex() passed to
        // setPosition indexes that same order. For example, index 1 with devices A, B, C selects
        // B. devices must already be set, because the loop iterates it directly.
        List<String> deviceNameList = new ArrayList<>();
        for (AddDeviceReq.Device device : cloudAppPlugin.devices) {
            deviceNameList.add(device.getCustomName());
        }
        FloatUIConfig floatUIConfig = new FloatUIConfig();
        floatUIConfig.floatBtnNetRTTImgResId = new int[]{R.mipmap.sq_signal_btn_good, R.mipmap.sq_signal_btn_good, R.mipmap.sq_signal_btn_bad};


        LoadingUIConfig loadingUIConfig = new LoadingUIConfig();
        CustomizeLoadingView customizeLoadingView = new CustomizeLoadingView(activity);
        // A screenshot saved earlier for this userPhoneId becomes the loading background. Without
        // one, the bundled desktop image is used, and the cast requires that drawable to be a
        // BitmapDrawable.
        String screenshotPicturePath = LaunchHelper.getScreenshotPicturePath(req.getUserPhoneId());
        if (LaunchHelper.isExistScreenshotPicture(screenshotPicturePath)) {
            Log.i("sy-cloud-app", "update loading blur background by screenshot path ");
            customizeLoadingView.setScreenThumb(screenshotPicturePath);
        } else {
            customizeLoadingView.setScreenThumb(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.sy_cloudphone_destop_background)).getBitmap());
        }
        loadingUIConfig.startLoadingView = customizeLoadingView;


        // Credentials come from the shared instance in CloudAppPluginInstance, not from the
        // cloudAppPlugin argument.
        String accessToken = CloudAppPluginInstance.getInstance().getToken(); // 设置AccessToken
        String secretKey =  CloudAppPluginInstance.getInstance().getKey();  // 设置SecretKey
        String sdkUserId =  CloudAppPluginInstance.getInstance().getSDKUserId();   // 设置用户ID

        // Idle time is 6*60 = 360 and keeping time 30*60 = 1800, in the SDK's units. The listener
        // receives the activity, the plugin and the request for this start.
        StartConfig.Builder startConfigBuilder = new StartConfig.Builder(accessToken, secretKey)
                .setQueue(false)  // 设置是否支持排队
                .setOrientation(1)      // 设置启动方向
                .setUserId(sdkUserId)  // 设置第三方用户ID
                .setUserPhoneId(req.getUserPhoneId()) // 启动的用户手机
                .setDeviceNameList(deviceNameList)  // 显示的名字
                .setDeviceTotal(deviceNameList.size()) // 实例的总数
                .setIdleTime(6 * 60)
                .setPosition(req.getIndex()) // 在设备列表中的位置
                .setKeepingTime(30 * 60)
                .enableSpiltMultiTaskWindow(true)
                .customizeFloatUiConfig(floatUIConfig)
                .switchCloudPhone(isto)
                .setLoadingUIConfig(loadingUIConfig)
                .setScreenshotInterval(60)
                .enableUploadAppLocalTest(false)
                .enableSpiltMultiTaskWindow(false)
                .enableFloatButtonRTTMs(false)
                .enableOpenSysBarDefault(false)
                .disableTphdAuthCtrlInSdk(true)
                .setListener(new MyICloudSdkListener(activity, cloudAppPlugin, req))
                .setEnableAuoRefreshToken(true);

        // 设置上传速率
        int i = (int) cloudAppPlugin.maxUploadSize();
        startConfigBuilder.setUploadAppBandwidth(i);
        Log.d("sy-cloud-app", "start: 设置上传速率为 " + i + " kb");

        StartConfig startConfig = startConfigBuilder.create();
        try {
            // Exceptions from starting are logged and not rethrown, so the caller gets no failure
            // signal.
            CloudSdk.getInstance().start(activity, startConfig);
        } catch (Exception e) {
            Log.e("sy-cloud-app", "start: ", e);
        }
    }


    /**
     * 刷新截图
     */
    public static void notifyScreenshot(DeviceMsgReq req, ICloudSdkListener listener) {
        // Uses the same credential keys as reboot. The SDK reports the outcome to the listener,
        // which refreshDevice checks for code 200.
        Bundle params = new Bundle();
        String accessToken = CloudAppPluginInstance.getInstance().getToken(); // 设置AccessToken
        String secretKey =  CloudAppPluginInstance.getInstance().getKey();  // 设置SecretKey
        String sdkUserId =  CloudAppPluginInstance.getInstance().getSDKUserId();   // 设置用户ID
        params.putString("accessToken", accessToken);
        params.putString("secretKey", secretKey);
        params.putString("userId", sdkUserId);
        params.putString("userPhoneId", req.getUserPhoneId());

        // The channel is sent as the enum's ordinal, so its value depends on the declaration order
        // of ScreenshotChannel.
        params.putInt("screenshotChannel", ICloudSdkApi.ScreenshotChannel.SDK.ordinal());
        params.putInt("screenshotInterval", 60);
        params.putBoolean("compress", false);

        CloudSdk.getInstance().notifyScreenshot(params, listener);
    }

    /**
     * 重启机器
     */
    public static void reboot(DeviceMsgReq req) {
        Bundle params = new Bundle();
        String accessToken = CloudAppPluginInstance.getInstance().getToken(); // 设置AccessToken
        String secretKey =  CloudAppPluginInstance.getInstance().getKey();  // 设置SecretKey
        String sdkUserId =  CloudAppPluginInstance.getInstance().getSDKUserId();   // 设置用户ID
        params.putString("accessToken", accessToken);
        params.putString("secretKey", secretKey);
        params.putString("userId", sdkUserId);
        params.putString("userPhoneId", req.getUserPhoneId());
        // No listener is passed, so the reboot result is not reported back to the caller.
        CloudSdk.getInstance().reboot(params);

    }

    /**
     * 设置设备列表
     */
    public static void setDeviceListForBean(List<AddDeviceReq.Device> devices) {
        // Keeps device order, so phone ID i matches name i in the list built by start.
        List<String> phoneIds = new ArrayList<>(devices.size());
        for (AddDeviceReq.Device device : devices) {
            phoneIds.add(device.getUserPhoneId());
        }
        setDevicePhoneIdLists(phoneIds);
    }

    /**
     * 设置设备列表
     */
    public static void setDevicePhoneIdLists(List<String> phoneIds) {
        // Passing null first clears the list the SDK held before the new IDs are applied.
        CloudSdk.getInstance().setDeviceList(null);
        CloudSdk.getInstance().setDeviceList(phoneIds);
    }

}
