/*
 * Receives events from the cloud-phone SDK and turns them into plugin actions for the one
 * DeviceMsgReq it was built with. onMessage parses each JSON message and switches on its action
 * field. Depending on the action it may restart the device at a new index, refresh or update the
 * token, open the upload screen, or forward a screenshot to the web side. Screenshot forwarding
 * goes through loadScreenForWebCallback, which resolves the path to a picture URI, merges it into
 * req serialised as JSON, and hands the result to the plugin. req is changed in place by setIndex,
 * so later calls see the last position.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.listener;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.plugin.cloudapp.DeviceMsgReq;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.CpSdkApiModel;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.R;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.TencentCloudAppPlugin;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.view.CloudAppUploadActivity;
import com.sq.sdk.zennorio.ICloudSdkListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MyICloudSdkListener implements ICloudSdkListener {

    public static final String TAG = "sy-cloud-app";

    private final Context context;
    private final TencentCloudAppPlugin plugin;
    /**
     * Shared, mutable request. Position-changing actions call setIndex on it before restarting,
     * and every screenshot callback serialises its current state.
     */
    private final DeviceMsgReq req;

    public MyICloudSdkListener(Context context, TencentCloudAppPlugin plugin, DeviceMsgReq req) {
        this.context = context;
        this.plugin = plugin;
        this.req = req;
    }

    @Override
    public boolean onMessage(int code, String value) {
        Log.d(TAG, String.format("onMessage: (%d)%s", code, value));
        // An empty message returns false. A value that is not JSON also ends in false, after the
        // JSONException is printed.
        if (TextUtils.isEmpty(value)) return false;
        try {
            JSONObject object = new JSONObject(value);
            // optString yields an empty string instead of null when action is missing, so the
            // switch cannot throw and such a message reaches default.
            final String action = object.optString("action");
            final String message = object.optString("message");
            int status = object.optInt("status");
            // Cases that break reach the return true after the switch. onExtra, unknown actions,
            // onTerminal, onFailureConnect and onUpdateTokenAndRestart return false.
            switch (action) {
                case "onUserPermission":
                    //用户账号登陆token失败
                {
                    Log.e(TAG, message);
                    return true;
                }
                case "onChangePhone":
                    //切换手机
                {
                    // optInt gives 0 when position is absent, so such a message restarts the
                    // device at index 0.
                    int position = object.optInt("position");

                    req.setIndex(position);

                    plugin.startDevice(context, req, true);
                    return true;
                }
                case "onUploadLocalApps":
                {
                    Log.d(TAG, "ACTION_UPLOAD_LOCAL_APP resp status = " + object.optString("status"));
                    // Opens the upload screen and then breaks, so the method returns true.
                    CloudAppUploadActivity.skip(context);
                    break;
                }
                case "onLaunchSuccess":
                    //实例启动成功
                {
                    Log.i(TAG, "LAUNCH_SUCCESS");
                    plugin.delayTimeToCloseDevice();
                    return true;
                }
                case "onAppInstall":
                case "onAppUploading":
                    //应用上传
                {
                    // Both upload actions do nothing and return true through the break.
                    break;
                }
                case "onScreenshotUpdate":
                    //截图回传刷新
                {
                    final JSONObject screenData = object.optJSONObject("data");
                    Log.d(TAG, "ACTION_SCREENSHOT_UPDATE ---> " + screenData.optString("path"));
                    // Passes the whole raw message, not just data, because getPictureUri parses
                    // data.path itself.
                    loadScreenForWebCallback("refreshDevice(myListener)", value);
                    break;
                }
                case "onTerminal":
                {
                    // Notifies the plugin first, then requests a fresh screenshot for req through
                    // a callback. The method returns false without waiting for that request.
                    plugin.notifyDeviceClose();
                    //开机页刷新数据
                    CpSdkApiModel.notifyScreenshot(req, (resultCode, json) -> {
                        Log.d(TAG, String.format("refreshDeviACTION_TERce for close: (%d)%s", resultCode, value));
                        //加载网络图片
                        if (HttpURLConnection.HTTP_OK != resultCode) {
                            // A non-200 result ends the callback without updating the web side.
                            return false;
                        } else {
                            try {
                                // Exceptions must be caught inside the lambda, because the outer
                                // JSONException catch covers only onMessage's own body.
                                loadScreenForWebCallback("refreshDevice for close", json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The callback returns false on both paths.
                            return false;
                        }
                    });
                    return false;
                }
                case "onFailureConnect":
                    //token过期
                {
                    // Only status 5021002 forces a token refresh. Any other connect failure just
                    // returns false.
                    if (5021002 == status) {
                        plugin.forceRefreshToken();
                    }
                    return false;
                }
                case "onUpdateTokenAndRestart":
                    //云机返回需要更新token
                {
                    // Calls updateToken with false, then restarts the device inside the callback.
                    // The token, secret key and user id passed to the callback are not used here.
                    plugin.updateToken(false, (token, secretKey, userId) -> {
                        // position is read from the captured message only when the callback runs,
                        // and a missing value gives index 0.
                        int position = object.optInt("position");

                        req.setIndex(position);
                        Log.e(TAG, "云机返回需要更新token");
                        plugin.startDevice(context, req, true);
                    });
                    return false;
                }
                case "onExtra":
                default:
                    return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override

    public boolean onMenuClick(Context context, View view) {
        // Only logs whether the tapped view is sq_cloudplay_ctrl_panel_btn_holdstreaming, and
        // always returns false.
        Log.d(TAG, "" + (view.getId() == R.id.sq_cloudplay_ctrl_panel_btn_holdstreaming));
        return false;
    }

    /**
     * Reads data.path from the raw message and lets the plugin convert it, together with req, into
     * a picture URI string. A missing path reaches the plugin as an empty string.
     */
    private String getPictureUri(String json) throws JSONException {
        final JSONObject screenData = new JSONObject(json).optJSONObject("data");
        final String path = screenData.optString("path");
        return plugin.resOnlyKeyConversion(req, path).toString();
    }

    /**
     * 生成返回给web的截图回调参数
     */
    private String getWebApiCallback(String picture) throws JSONException {
        // Serialises the whole req to JSON and adds a picture field, so the web side receives the
        // device request plus the screenshot. An existing picture key would be overwritten by put.
        String config = SyGlobalUtils.syUtil().toJson(req);
        JSONObject objConfig = new JSONObject(config);
        objConfig.put("picture", picture);
        return objConfig.toString();
    }

    /**
     * 解析所需的图片，并交给web api使用
     */
    private void loadScreenForWebCallback(String tag, String json) throws JSONException {
        //截图文件
        final String picture = getPictureUri(json);
        Log.d(TAG, tag + ": 获取到截图 " + picture);
        //回调所需参数
        final String cpCallback = getWebApiCallback(picture);
        Log.d(TAG, tag + ": 返回 " + cpCallback);
        //通知其他地方更新
        plugin.webCallScreenshotCallback(cpCallback);
    }
}
