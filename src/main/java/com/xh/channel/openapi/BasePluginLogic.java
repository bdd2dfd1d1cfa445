/*
 * Connects the game's SDK calls to server requests through HttpApi and to the state shared in
 * SDKManager. Init asks the server first, and only a success code stores the Device taken from
 * SDKManager in a static field. That Device's login flag then picks who handles init, login and
 * logout, while a pay response may replace it so that its play flag picks who pays. Role events
 * are logged to the server and passed to both handlers, and listeners are stored in SDKManager so
 * the channel path and the callbacks can reach them.
 */
package com.xh.channel.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.xh.channel.SDKManager;
import com.xh.sdk.bean.BaseBean;
import com.xh.channel.bean.Device;
import com.xh.sdk.bean.InitBean;
import com.xh.channel.bean.OrderBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.channel.tools.HttpApi;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.tools.database.DatabaseUtils;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libnetwork.ApiService;

import java.util.HashMap;

/**
 * Base for channel plugins. Each action goes to the channel's own abstract method unless the
 * server-sent Device flags route it to iPluginLogic and one is set. Lifecycle calls run the
 * channel hook first, then iPluginLogic when it is set.
 */
public abstract class BasePluginLogic implements IPluginLogic {

    /**
     * Optional delegate. Each use is guarded by a null check, so while it is null every route
     * falls through to the channel's abstract methods.
     */
    private IPluginLogic iPluginLogic;
    private Context loginContext;
    /**
     * Holds the context of the latest logout call, which is what logoutChannel receives.
     */
    private Context logoutContext;
    /**
     * Written only when init returns the success code and a listener was given; a failed init
     * leaves the previous value.
     */
    private InitBean mInitBean;
    /**
     * Static, so it is shared by every instance. While it is null, each flag check reads as false
     * and the channel methods handle the action. It is set by a successful init and may be
     * replaced by a pay response.
     */
    private static Device device;

    @Override
    public void onApplicationCreate(Application application) {
        // The config is loaded before ApiService.init because the base URL passed there is read
        // from it.
        ChannelConfig.loadConfig();
        ApiService.init(ChannelConfig.getXhBaseUrl(), null);
        // The database helper is set up before the channel hook runs, so channel code can use it
        // from its own onChannelApplicationCreate.
        DatabaseUtils.initHelper(application, SDKConstants.USER_DATA_BASE);
        onChannelApplicationCreate(application);
    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The cast requires an Activity; any other Context throws ClassCastException. The stored
        // activity is what login later uses to reach the UI thread.
        SDKManager.getInstance().setGameActivity((Activity) context);
        onChannelCreate(context, savedInstanceState);
        if (iPluginLogic != null) {
            iPluginLogic.onCreate(context, savedInstanceState);
        }
    }

    @Override
    public void onStart(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
        onChannelStart(context);
        if (iPluginLogic != null) {
            iPluginLogic.onStart(context);
        }
    }

    @Override
    public void init(Context context, IInitListener iInitListener) {
        // The listener is stored before the request goes out, so code reading it from SDKManager
        // finds it while init is still pending.
        SDKManager.getInstance().setiInitListener(iInitListener);
        ChannelConfig.loadConfig();
        IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
        // doInit only sends the request. The statistics call below runs right away, without
        // waiting for the init result.
        doInit(context, iInitListener);
        if (iStatistics != null) {
            //获取设备信息
            iStatistics.onDeviceSuccessfully(context);
        }
    }

    private void doInit(final Context context, final IInitListener iInitListener) {
        HttpApi.init(new CallBack<InitBean>() {
            @Override
            public void onSuccess(InitBean initBean) {
                // With a null listener, even a success response is dropped: neither mInitBean nor
                // device is set.
                if (iInitListener != null) {
                    if (initBean != null && initBean.getCode() == SDKConstants.Codes.success) {

                        mInitBean = initBean;
                        device = SDKManager.getInstance().getDevice();

                        // For example, login true with a delegate set sends init to the delegate.
                        // Login true with no delegate, or a null device, sends it to initChannel.
                        boolean qudao = device != null && device.login;
                        if (qudao && iPluginLogic != null) {
                            iPluginLogic.init(context, iInitListener);
                        } else {
                            initChannel(context, iInitListener);
                        }
                    } else {
                        // A null response reports failure with a null message.
                        iInitListener.onInitFailed(initBean != null ? initBean.getMsg() : null);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A network error shows a toast and is reported to the init listener.
                networkConnectionFailed(context);
                if (iInitListener != null) {
                    iInitListener.onInitFailed(error);
                }
            }
        });
    }

    @Override
    public void login(final Context context) {
        // The OAID flag is switched on before registration, so getOAID returns a real value from
        // now on instead of an empty string.
        SDKConfig.getInstance().setOaidEenable(true);
        LogUtil.openLog(getClass().getName() + " login: " + device);
        isInitOaid(context);
        HttpApi.deviceLog();
        SDKManager.getInstance().setGameActivity((Activity) context);
        // Uses the device stored by the last successful init, or by a pay response if one replaced
        // it.
        boolean qudao = device != null && device.login;
        // As in init, the delegate is used only when one is set; otherwise the channel logs in.
        if (qudao && iPluginLogic != null) {
            // The delegate's login is posted to the UI thread of the activity stored just above.
            // The log line after it may therefore print before the delegate login has run.
            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iPluginLogic.login(context);
                }
            });
            LogUtil.openLog(getClass().getName() + " iPluginLogic.login(context) ");
        } else {
            loginChannel(context);
        }


    }

    /**
     * Synchronized on this instance, so concurrent callers send their requests one at a time;
     * params are handed to HttpApi as given.
     */
    public synchronized void xhLogin(CallBack callBack, HashMap<String, Object> params) {
        HttpApi.channelLogin(callBack, params);
    }


    @Override
    public void logout(Context context) {
        logoutContext = context;
        // On the delegate path, the login state in SDKManager is not cleared here. On the channel
        // path it is cleared even when no logout listener is set, but logoutChannel runs only when
        // one is set.
        boolean qudao = device != null && device.login;
        if (qudao && iPluginLogic != null) {
            iPluginLogic.logout(context);
        } else {
            ILogoutListener iLogoutListener = SDKManager.getInstance().getLogoutListener();
            SDKManager.getInstance().setLogin(false);
            if (iLogoutListener != null) {
                logoutChannel(logoutContext, iLogoutListener);
            }
        }

    }

    /**
     * 支付
     */
    @Override
    public void pay(final Context context, final OrderInfo orderInfo, final RoleInfo roleInfo) {
        // The order and the role are stored before the request, which reads them to create the
        // order.
        SDKManager.getInstance().setOrderInfo(orderInfo);
        SDKManager.getInstance().setRoleInfo(roleInfo);
        HttpApi.payOrder(new CallBack<OrderBean>() {
            @Override
            public void onSuccess(OrderBean orderBean) {
                // Responses without the success code go no further: neither handler runs and the
                // pay listener is not called.
                if (orderBean.code == SDKConstants.Codes.success) {
                    // When the order response carries an encoded device, it is decoded with the
                    // game key and parsed. The result replaces the static device, so later login
                    // and logout calls route by it too.
                    if (!TextUtils.isEmpty(orderBean.data.device)) {
                        String payDevice = EncryptUtils.decodeString(orderBean.data.device, ChannelConfig.getXhGameKey());
                        LogUtil.openLog("pay device: " + payDevice);
                        LogUtil.openLog("pay OrderBean: " + orderBean.toString());
                        device = JSONObject.parseObject(payDevice, Device.class);
                    }
                    // Pay checks the play flag rather than login. For example, login true and play
                    // false sends the pay to payChannel even when a delegate is set.
                    boolean qudao = device != null && device.play;
                    if (qudao && iPluginLogic != null) {
                        iPluginLogic.pay(context, orderInfo, roleInfo);
                    } else {
                        // The channel receives the server's order response, not the game's
                        // OrderInfo; the OrderInfo can still be read from SDKManager, where it was
                        // stored before the request.
                        payChannel(context, orderBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                networkConnectionFailed(context);
                // No order was made: the game is told the pay failed, with its own order id.
                IPayListener listener = SDKManager.getInstance().getPayListener();
                if (listener != null) {
                    listener.onFailed(orderInfo.cpOrderId, orderInfo.extraParams);
                }
            }
        });


    }

    @Override
    public void enterGame(Activity context, RoleInfo roleInfo) {
        // Role events run in the reverse order of the lifecycle calls. The delegate goes first,
        // then the role is stored, logged to the server and passed to the channel.
        if (iPluginLogic != null) {
            iPluginLogic.enterGame(context, roleInfo);
        }
        SDKManager.getInstance().setRoleInfo(roleInfo);
        // The server log is sent asynchronously; the channel hook below runs without waiting for
        // its result.
        commitRoleInfo(roleInfo, SDKConstants.RoleAction.enterGame);
        channeEnterGame(context, roleInfo);
    }

    @Override
    public void createNewRole(Activity context, RoleInfo roleInfo) {
        if (iPluginLogic != null) {
            iPluginLogic.createNewRole(context, roleInfo);
        }
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo, SDKConstants.RoleAction.roleCreate);
        channeCreateNewRole(context, roleInfo);
    }

    @Override
    public void roleLevelUp(Activity context, RoleInfo roleInfo) {
        if (iPluginLogic != null) {
            iPluginLogic.roleLevelUp(context, roleInfo);
        }
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo, SDKConstants.RoleAction.roleUplevel);
        channeRoleLevelUp(context, roleInfo);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        // Lifecycle calls run the channel hook first, then the delegate.
        onChannelNewIntent(context, intent);
        if (iPluginLogic != null) {
            iPluginLogic.onNewIntent(context, intent);
        }
    }

    @Override
    public void exitGame() {
        // Exit goes only to the channel; the delegate is not told.
        exitChannelGame();
    }

    @Override
    public void onRestart(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
        onChannelRestart(context);
        if (iPluginLogic != null) {
            iPluginLogic.onRestart(context);
        }
    }

    @Override
    public void onResume(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
        onChannelResume(context);
        if (iPluginLogic != null) {
            iPluginLogic.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        // Unlike onStart, onRestart and onResume, this does not update the stored game activity.
        onChannelPause(context);
        if (iPluginLogic != null) {
            iPluginLogic.onPause(context);
        }
    }

    @Override
    public void onStop(Context context) {
        onChannelStop(context);
        if (iPluginLogic != null) {
            iPluginLogic.onStop(context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        onChannelDestroy(context);
        if (iPluginLogic != null) {
            iPluginLogic.onDestroy(context);
        }
    }

    @Override
    public void onTerminate(Application application) {

    }


    @Override
    public void onSaveInstanceState(Context context, Bundle bundle) {
        onChannelSaveInstanceState(context, bundle);
        if (iPluginLogic != null) {
            iPluginLogic.onSaveInstanceState(context, bundle);
        }
    }

    /**
     * The single-argument variant does nothing; only the variant with a Context reaches the
     * channel and the delegate.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // The channel hook runs before the delegate sees the new configuration.
        onChannelConfigurationChanged(context, newConfig);
        if (iPluginLogic != null) {
            iPluginLogic.onConfigurationChanged(context, newConfig);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The same request and result codes go to both handlers, so each must ignore codes it did
        // not issue.
        onChannelActivityResult(context, requestCode, resultCode, data);
        if (iPluginLogic != null) {
            iPluginLogic.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onChannelRequestPermissionsResult(requestCode, permissions, grantResults);
        if (iPluginLogic != null) {
            iPluginLogic.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取 Pid
     */
    @Override
    public String getPid() {
        // Read from ChannelConfig, which onApplicationCreate and init load.
        return ChannelConfig.getXhPid();
    }

    /**
     * 获取 Gid
     */
    @Override
    public String getGid() {
        return ChannelConfig.getXhGid();
    }

    //===============================================渠道接口===============================================

    /**
     * 初始化
     */
    public abstract void initChannel(Context context, IInitListener iInitListener);

    /**
     * 登录
     */
    public abstract void loginChannel(Context context);

    /**
     * 注销
     */
    public abstract void logoutChannel(Context context, ILogoutListener iLogoutListener);

    /**
     * 支付
     */
    public abstract void payChannel(Context context, OrderBean orderBean);

    /**
     * 创建角色
     */
    public abstract void channeCreateNewRole(Activity context, RoleInfo roleInfo);

    /**
     * 角色升级
     */
    public abstract void channeRoleLevelUp(Activity context, RoleInfo roleInfo);

    /**
     * 进入游戏
     */
    public abstract void channeEnterGame(Activity context, RoleInfo roleInfo);

    /**
     * 退出游戏
     */
    public abstract void exitChannelGame();

    //===============================================渠道回调===============================================

    public abstract void onChannelApplicationCreate(Application application);

    /**
     * Each lifecycle hook is called by its matching method above, before the delegate's
     * counterpart when one is set.
     */
    public abstract void onChannelCreate(Context context, Bundle savedInstanceState);

    public abstract void onChannelStart(Context context);

    public abstract void onChannelRestart(Context context);

    public abstract void onChannelResume(Context context);

    public abstract void onChannelPause(Context context);

    public abstract void onChannelStop(Context context);

    public abstract void onChannelDestroy(Context context);

    public abstract void onChannelNewIntent(Context context, Intent intent);

    public abstract void onChannelSaveInstanceState(Context context, Bundle bundle);

    public abstract void onChannelConfigurationChanged(Context context, Configuration newConfig);

    public abstract void onChannelActivityResult(Context context, int requestCode, int resultCode, Intent data);

    public abstract void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        // The listener goes to the delegate and is also stored in SDKManager. The channel paths
        // read it from there, as logout does for its listener and the pay error path does for the
        // pay listener.
        if (iPluginLogic != null) {
            iPluginLogic.setLoginListener(iLoginListener);
        }
        SDKManager.getInstance().setLoginListener(iLoginListener);
    }

    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        if (iPluginLogic != null) {
            iPluginLogic.setLogoutListener(iLogoutListener);
        }
        SDKManager.getInstance().setLogoutListener(iLogoutListener);
    }

    @Override
    public void setPayListener(IPayListener iPayListener) {
        if (iPluginLogic != null) {
            iPluginLogic.setPayListener(iPayListener);
        }
        SDKManager.getInstance().setPayListener(iPayListener);
    }

    @Override
    public void setExitListener(IExitListener iExitListener) {
        // The exit listener is stored only in SDKManager and is not passed to the delegate.
        SDKManager.getInstance().setiExitListener(iExitListener);
    }

    public void commitRoleInfo(RoleInfo roleInfo, final String roleAction) {
        // The role is serialized with fastjson and sent together with the action name; the
        // callback keeps roleInfo only to log it.
        String userStr = JSON.toJSONString(roleInfo);
        HttpApi.roleLog(new CallBack<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // A success only writes a log line; other codes and network errors are ignored,
                // and nothing is retried.
                if (baseBean.code == SDKConstants.Codes.success) {
                    LogUtil.openLog("commitRoleInfo roleAction: " + roleAction + " " + roleInfo.toString());
                }
            }

            @Override
            public void onError(String error) {

            }
        }, userStr, roleAction);
    }

    /**
     * Shared by the init and pay error paths; it shows a short toast and does not retry.
     */
    public void networkConnectionFailed(Context context) {
        ToastUitl.showShort("网络连接失败，请重新尝试~");
    }

    private void initOaidSDK(Context context) {
        // Registers with the application from AppGlobals rather than the given context.
        DeviceIdentifier.register(AppGlobals.getApplication());
    }

    @Override
    public String getOAID() {
        // Until login has turned the flag on, every call returns an empty string without querying
        // the identifier library.
        if (!SDKConfig.getInstance().isOaidEenable()) {
            return "";
        }

        String oaid = DeviceIdentifier.getOAID(AppGlobals.getApplication());
        LogUtil.openLog("getOAID: " + oaid);
        // A null or empty result from the library becomes an empty string, so callers never get
        // null.
        return !TextUtils.isEmpty(oaid) ? oaid : "";
    }

    private void isInitOaid(Context context) {
        boolean initOaidState = (boolean) SpUtils.getValue(SDKConstants.Protocol_state, false);
        // Registration runs on every login call, whatever value was read from the preferences.
        initOaidSDK(context);
    }



}
