/*
 * Connects a game's plugin hooks for lifecycle, role reports, login, payment, logout and exit to
 * the channel SDK reached through WXinSDK.getInstance(). The lifecycle hooks pass the current
 * Activity to the SDK and most store it in mActivity, which later SDK calls use. Login is a relay:
 * loginChannel starts the SDK login, and the SDK answers through this object's
 * onSuccess/onFailure, registered in onChannelCreate. onSuccess parses the authorize code and
 * hands it to xhLogin, whose success stores the static channelAccessToken. dopay refuses to run
 * without that token, and both logout paths clear it.
 */
package com.xh.wanxinlibrary.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.info.Orientation;
import com.lingwan.lssuedsdk.bean.params.GameRoleParams;
import com.lingwan.lssuedsdk.bean.params.PayParams;
import com.wx.fx.core.WXinSDK;
import com.wx.fx.core.interfaces.CallBackListener;
import com.wx.fx.core.interfaces.LogoutCallback;
import com.xh.channel.SDKManager;
import com.xh.channel.bean.LoginBean;
import com.xh.channel.bean.OrderBean;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.channel.openapi.BasePluginLogic;
import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WanXinPluginLogic extends BasePluginLogic implements CallBackListener, LogoutCallback {

    /**
     * Prefix added to this class's log lines.
     */
    private String tage = "WanXinPluginLogic";
    private Activity mActivity;
    /**
     * Static, so it is shared by every instance. It is written only when xhLogin succeeds in
     * dinLoginSDK, read by dopay, and set back to null by both logout paths; while it is null,
     * payments are dropped.
     */
    private static String channelAccessToken = null;
    /**
     * Filled from the channel login payload in onSuccess, and overwritten on every successful
     * login callback.
     */
    private static String xx_game_id = null;
    private static String channel = null;
    private static String ext_info = null;
    private static String authroizeCode;
    /**
     * Created only when the login payload reports an unbound ID card; it is then handed to the SDK
     * as the real-name listener.
     */
    private LWCallBackListener realNameCallback;

    private static String xx_game_secret = null;

    //onApplication
    public void onChannelApplicationCreate(Application mApplication) {
        // Clears the shared SDKConfig flags for the protocol display and for OAID at application
        // start, before any activity hook runs.
        SDKConfig.getInstance().setShowProtocol(false);
        SDKConfig.getInstance().setOaidEenable(false);
    }

    //onCreate
    @Override
    public void onChannelCreate(Context context, Bundle savedInstanceState) {
        // If the context is null nothing is registered, so login results never reach
        // onSuccess/onFailure below.
        if (context == null) {
            return;
        }

        // The cast expects an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;

        WXinSDK.getInstance().onCreate(mActivity, savedInstanceState);
        // Registers this object as the account callback, so SDK login results arrive at
        // onSuccess/onFailure further down.
        WXinSDK.getInstance().setAccountCallBackLister(mActivity, this);
    }

    //onStart
    @Override
    public void onChannelStart(Context context) {
        if (context == null) {
            return;
        }

        // Each of these hooks refreshes mActivity, so later SDK calls such as login, pay and exit
        // use the most recent activity.
        mActivity = (Activity) context;
        WXinSDK.getInstance().onStart(mActivity);
    }

    //onRestart
    @Override
    public void onChannelRestart(Context context) {
        if (context == null) {
            return;
        }

        mActivity = (Activity) context;
        WXinSDK.getInstance().onRestart(mActivity);
    }

    // onResume
    @Override
    public void onChannelResume(Context context) {
        if (context == null) {
            return;
        }

        mActivity = (Activity) context;
        WXinSDK.getInstance().onResume(mActivity);
    }

    //onPause
    @Override
    public void onChannelPause(Context context) {
        if (context == null) {
            return;
        }

        mActivity = (Activity) context;
        WXinSDK.getInstance().onPause(mActivity);
    }

    //onStop
    @Override
    public void onChannelStop(Context context) {
        WXinSDK.getInstance().onStop((Activity) context);
    }

    // onDestroy
    @Override
    public void onChannelDestroy(Context context) {
        WXinSDK.getInstance().onDestroy((Activity) context);
    }

    //onNewIntent
    @Override
    public void onChannelNewIntent(Context context, Intent intent) {
        WXinSDK.getInstance().onNewIntent((Activity) context, intent);
    }

    //onSaveInstanceState
    @Override
    public void onChannelSaveInstanceState(Context context, Bundle outState) {
        WXinSDK.getInstance().onSaveInstanceState((Activity) context, outState);
    }

    public void onChannelActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        WXinSDK.getInstance().onActivityResult((Activity) context, requestCode, resultCode, data);

    }

    //onRequestPermissionsResult
    public void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This hook receives no context, so it falls back to the stored mActivity.
        WXinSDK.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);

    }

    public void onChannelConfigurationChanged(Context context, Configuration newConfig) {
    }


    // ============================ 生命周期 ============================

    // ============================ 游戏上报角色信息 ============================
    @Override
    public void channeEnterGame(Activity context, RoleInfo roleInfo) {
        // getRoleInfo returns null only for a null roleInfo, so a missing role skips the report
        // silently.
        GameRoleParams gameRoleParams = getRoleInfo(4, roleInfo);
        if (gameRoleParams == null) {
            return;
        }
        // The SDK gets mActivity, not the context argument, so one of the lifecycle hooks must
        // already have run.
        WXinSDK.getInstance().submitRoleInfo(mActivity, gameRoleParams);
        LogUtil.openLog("channeEnterGame ====>" + roleInfo.toString());
    }

    @Override
    public void channeCreateNewRole(Activity context, RoleInfo roleInfo) {
        GameRoleParams gameRoleParams = getRoleInfo(3, roleInfo);
        if (gameRoleParams == null) {
            return;
        }
        WXinSDK.getInstance().submitRoleInfo(mActivity, gameRoleParams);
        LogUtil.openLog("channeCreateNewRole ====>" + roleInfo.toString());
    }

    @Override
    public void channeRoleLevelUp(Activity context, RoleInfo roleInfo) {
        GameRoleParams gameRoleParams = getRoleInfo(5, roleInfo);
        if (gameRoleParams == null) {
            return;
        }
        WXinSDK.getInstance().submitRoleInfo(mActivity, gameRoleParams);
        LogUtil.openLog("channeRoleLevelUp ====>" + roleInfo.toString());
    }

    /**
     * @param actionType 角色上报类型 ：3-创建角色 4-进入游戏 5-角色升级
     * @param roleInfo
     * @return
     */
    private GameRoleParams getRoleInfo(int actionType, RoleInfo roleInfo) {
        if (roleInfo == null) {
            return null;
        }
        // Maps the game's RoleInfo onto the channel's report; the code fixes only the report type,
        // and the other fields come from roleInfo or are constants.
        GameRoleParams gameRoleParams = new GameRoleParams();
        gameRoleParams.setReportType(actionType);
        gameRoleParams.setRoleId(roleInfo.role_id);
        gameRoleParams.setRoleName(roleInfo.role_name);
        gameRoleParams.setRoleLevel(roleInfo.role_level);
        gameRoleParams.setRoleUnionName(roleInfo.role_partyname);
        gameRoleParams.setServerId(roleInfo.server_id);
        gameRoleParams.setServerName(roleInfo.server_name);
        // The server creation time is always sent as an empty string.
        gameRoleParams.setServerCreatedTime("");
        // Blank times are skipped and the field keeps its default. Text is parsed as a long, so
        // "1700000000" becomes 1700000000L, while non-numeric text throws NumberFormatException to
        // the caller.
        if (!TextUtils.isEmpty(roleInfo.role_createtime)) {
            // 角色创建时间
            gameRoleParams.setRoleCreateTime(Long.parseLong(roleInfo.role_createtime));
        }
        gameRoleParams.setRoleVipLevel(roleInfo.role_vip);
        if (!TextUtils.isEmpty(roleInfo.role_leveltime)) {
            gameRoleParams.setRoleUpLevelTime(Long.parseLong(roleInfo.role_leveltime));
        }
        // Balance and total recharge are always reported as zero.
        gameRoleParams.setRoleBalance(0.0F);
        gameRoleParams.setTotal_recharge(0);

        // Both profession fields are fixed literal strings, not values from roleInfo.
        gameRoleParams.setProfessionName("请将职业名称提供给我⽅运营，由我⽅确定职业id");
        gameRoleParams.setProfessionId("此参数请联系我⽅运营获取");

        LogUtil.openLog("gameRoleParams ====>" + roleInfo.toString());

        return gameRoleParams;
    }

    // ============================ 游戏上报角色信息 ============================

    // ============================ 登录相关 ============================
    @Override
    public void initChannel(Context context, IInitListener listener) {
        // Posting to the main handler makes the SDK init run on the main thread, whatever thread
        // the caller is on.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                doinit(context, listener);
            }
        });
    }

    private void doinit(Context context, IInitListener listener) {
        if (context == null) {
            return;
        }
        LogUtil.openLog(tage +" initChannel");
        Activity activity = (Activity) context;
        // Portrait is passed explicitly only when the activity's current configuration is
        // portrait. Any other orientation, for example landscape, takes the overload without an
        // Orientation argument.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WXinSDK.getInstance().init(activity, Orientation.PORTRAIT, new CallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.openLog(tage + " init onSuccess");
                    if (listener == null) {
                        return;
                    }
                    listener.onInitSuccess();
                }

                @Override
                public void onFailure(int i, String s) {
                    LogUtil.openLog(tage + " init onFailure code :" + i + " msg：" + s);
                    if (listener == null) {
                        return;
                    }
                    listener.onInitFailed(s);
                }
            });

        } else {
            WXinSDK.getInstance().init(activity, new CallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.openLog(tage + " init onSuccess");
                    if (listener == null) {
                        return;
                    }
                    listener.onInitSuccess();
                }

                @Override
                public void onFailure(int i, String s) {
                    LogUtil.openLog(tage + " init onFailure code :" + i + " msg：" + s);
                    if (listener == null) {
                        return;
                    }
                    listener.onInitFailed(s);
                }
            });
        }
        // This is queued separately on the main handler, so it runs after the current runnable
        // returns. It runs whether or not init has succeeded.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                WXinSDK.getInstance().setLogoutCallback(WanXinPluginLogic.this);
            }
        });
    }

    /**
     * 游戏接入账号用户进行登录账号
     */
    @Override
    public void loginChannel(Context context) {
        if (context == null) {
            return;
        }
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The passed context is only null-checked; the SDK gets mActivity. The result
                // comes back through the account callback, not through this call.
                WXinSDK.getInstance().login(mActivity, null);
            }
        });
    }

    @Override
    public void logoutChannel(Context context, final ILogoutListener listener) {
        // The token is cleared before the SDK logout, so any pay request queued after this is
        // rejected in dopay.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Signs out of the channel account, then tells the game.
                channelAccessToken = null;
                WXinSDK.getInstance().logout(mActivity);
                listener.onLogoutSuccess();
            }
        });
    }

    /**
     * This is called through LogoutCallback and forwards to the game's logout listener.
     * channelAccessToken is cleared first.
     */
    public void logout() {
        channelAccessToken = null;
        // Since the SDK starts this logout, there is no listener argument, so the game's listener
        // is looked up from SDKManager.
        ILogoutListener listener = SDKManager.getInstance().getLogoutListener();
        if (listener == null) {
            return;
        }
        listener.onLogoutSuccess();
    }

    @Override
    public void payChannel(Context context, OrderBean bean) {
        // Payment is queued on the main thread; all checks happen later, in dopay.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                dopay(bean);
            }
        });
    }

    private void dopay(OrderBean bean) {
        // The token is checked first, so a pay attempted before channel login completes is only
        // logged. The game's pay listener is not called.
        if (channelAccessToken == null) {
            LogUtil.e(tage + " channelAccessToken is null!!!!");
            return;
        }
        if (bean == null) {
            return;
        }
        // Missing order data or partner data also returns without any pay callback.
        if (bean.data == null) {
            return;
        }
        if (bean.data.partner_data == null) {
            return;
        }
        OrderBean.DataBean.PartnerDataBean partner_data = bean.data.partner_data;
        final PayParams payParams = new PayParams();
        payParams.setGorder(partner_data.gorder);
        payParams.setServerID(partner_data.serverID);
        payParams.setServerName(partner_data.serverName);
        payParams.setRoleID(partner_data.roleID);
        // The token obtained by dinLoginSDK's xhLogin success is attached to every order.
        payParams.setAccessToken(channelAccessToken);
        payParams.setRoleLevel(partner_data.roleLevel);
        payParams.setRoleVipLevel(partner_data.roleVipLevel);
        payParams.setRoleName(partner_data.roleName);
        payParams.setMoney(partner_data.money);
        payParams.setRate(partner_data.rate);
        payParams.setProductDesc(partner_data.productDesc);
        payParams.setProductId(partner_data.productId);
        payParams.setProductName(partner_data.productName);
        payParams.setProductNumber(partner_data.productNumber);
        // A null extension is replaced by a fixed placeholder string, so the SDK never receives
        // null here.
        payParams.setExtension(partner_data.extension == null ? "无" : partner_data.extension);
        payParams.setNotifyUrl(partner_data.notifyUrl);

        // Both callbacks look up the pay listener at callback time, so a listener changed after
        // the order still gets the result.
        WXinSDK.getInstance().pay(mActivity, payParams, new LWCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                LogUtil.openLog(tage + " pay onSuccess" + object.toString());
                IPayListener listener = SDKManager.getInstance().getPayListener();
                if (listener == null) {
                    return;
                }
                // Both outcomes report the order id (gorder) taken from the request, not from the
                // SDK result, with the game's extraParams.
                listener.onSuccess(payParams.getGorder(), SDKManager.getInstance().getOrderInfo().extraParams);
            }

            @Override
            public void onFailure(int i, String s) {
                LogUtil.openLog(tage + " pay  onFailure code:" + i + " mag: " + s);

                IPayListener listener = SDKManager.getInstance().getPayListener();
                if (listener == null) {
                    return;
                }
                listener.onFailed(payParams.getGorder(), SDKManager.getInstance().getOrderInfo().extraParams);
            }
        });
    }

    @Override
    public void exitChannelGame() {
        // Exit uses the stored mActivity rather than any passed context.
        WXinSDK.getInstance().exit(mActivity);
    }

    // ============================ 登录相关 ============================

    // =========== CallBackListener
    @Override
    public void onSuccess(Object o) {
        // the payload carries the authorize code and game secret, so it is not logged
        LogUtil.openLog(tage + " login onSuccess");
        try {
            // Malformed payloads land in the catch below and are reported as a login failure.
            // Missing keys do not throw, because optString yields an empty string.
            JSONObject authJson = new JSONObject(o.toString());
            String isBindIdCard = authJson.optString("is_bind_ID_card");
            authJson.optString("is_adult");
            // Only the exact string "0" registers the real-name listener, and that listener just
            // logs the result.
            if ("0".equals(isBindIdCard)) {
                realNameCallback = new LWCallBackListener() {
                    @Override
                    public void onSuccess(Object o) {
                        LogUtil.openLog("实名信息: " + o.toString());
                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                };

                WXinSDK.getInstance().setRealNameCallbackListener(mActivity, realNameCallback);
            }
            // 提交参数，发起机构登录
            authroizeCode = authJson.optString("authorize_code");
            xx_game_id = authJson.optString("xx_game_id");
            channel = authJson.optString("channel");
            ext_info = authJson.optString("ext_info");
            xx_game_secret = authJson.optString("xx_game_secret");
            // Passes only the authorize code and ext_info on to the platform login; the other
            // parsed values stay in static fields.
            dinLoginSDK(authroizeCode, ext_info);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported to the game's login listener, if one is set, with a
            // fixed message.
            ILoginListener listener = SDKManager.getInstance().getLoginListener();
            if (listener == null) {
                return;
            }
            listener.onLoginFailed("渠道用户信息解析异常！");
        }
    }

    @Override
    public void onFailure(int i, String s) {
        // SDK login failures forward the SDK's message unchanged to the game's login listener.
        LogUtil.openLog( tage + " login onFailure code :" + i + " msg：" + s);
        ILoginListener listener = SDKManager.getInstance().getLoginListener();
        if (listener == null) {
            return;
        }
        listener.onLoginFailed(s);
    }
    // =========== CallBackListener

    private void dinLoginSDK(String authorizeCode, String ext_info) {
        // Builds the partner_data JSON object with the keys authorize_code and ext_info,
        // serialized with fastjson.
        com.alibaba.fastjson.JSONObject userChannelInfo = new com.alibaba.fastjson.JSONObject();
        userChannelInfo.put("authorize_code", authorizeCode);
        userChannelInfo.put("ext_info", ext_info);

        String channelInfo = "";
        if (!TextUtils.isEmpty(channelInfo)) {
            userChannelInfo.put("channelInfo", channelInfo);
        }

        HashMap<String, Object> hashedMap = new HashMap<>();
        String userChannelInfoString = userChannelInfo.toJSONString();
        // partner_data goes into the request map as a serialized JSON string, not as a nested
        // object.
        hashedMap.put("partner_data", userChannelInfoString);

        xhLogin(new CallBack<LoginBean>() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                if (loginBean == null) {
                    return;
                }
                // Only a response code equal to SDKConstants.Codes.success goes on. Other codes,
                // or missing data or partner_data, return without setting the token.
                if (loginBean.code == SDKConstants.Codes.success) {
                    if (loginBean.data == null) {
                        return;
                    }
                    if (loginBean.data.partner_data == null) {
                        return;
                    }
                    // the bean carries the access token, so it is not logged
                    LogUtil.openLog(tage + " xhLogin onSuccess");
                    LoginBean.DataBean.PartnerData partnerData = loginBean.data.partner_data;
                    // This is the only place the token is set; once set, dopay accepts orders.
                    channelAccessToken = partnerData.access_token;
                    WXinSDK.getInstance().initUserInfo(mActivity,
                            partnerData.access_token,
                            partnerData.user_id,
                            partnerData.user_name);
                    // The float view is shown only after initUserInfo has been given the account
                    // details.
                    WXinSDK.getInstance().showFloatView(mActivity);
                }
            }
        }, hashedMap);
    }
}
