package com.xh.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.xh.channel.bean.Device;
import com.xh.channel.bean.LoginBean;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.constants.SDKConstants;

/**
 * State the channel plugin shares (the roles of com.xh.sdk.SDKManager it uses, with channel
 * beans): game activity, main-thread handler, the game's listeners, the current order and role,
 * the server's Device, and the login result.
 */
public class SDKManager {

    private static volatile SDKManager instance = null;

    private Activity GameActivity;
    private Handler mainHandler;
    private Device device;
    private IInitListener iInitListener;
    private ILoginListener loginListener;
    private ILogoutListener logoutListener;
    private IPayListener payListener;
    private IExitListener iExitListener;
    private OrderInfo orderInfo;
    private RoleInfo roleInfo;
    private boolean isLogin = false;

    public static SDKManager getInstance() {
        synchronized (SDKManager.class) {
            if (instance == null) {
                instance = new SDKManager();
            }
        }
        return instance;
    }

    public Activity getGameActivity() {
        return GameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        GameActivity = gameActivity;
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void setiInitListener(IInitListener iInitListener) {
        this.iInitListener = iInitListener;
    }

    public Device getDevice() {
        return device;
    }

    /** The device section arrives encrypted with the game key of the channel config. */
    public void setInitBean(InitBean initBean) {
        String decodeStr = EncryptUtils.decodeString(initBean.data.common.device, ChannelConfig.getXhGameKey());
        device = JSONObject.parseObject(decodeStr, Device.class);
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }

    public void setiExitListener(IExitListener iExitListener) {
        this.iExitListener = iExitListener;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /** The token of the last login, "" before any. */
    public String getLasetToken() {
        return (String) SpUtils.getValue(SDKConstants.token, "");
    }

    /** Stores the SDK token and hands it to the game; a failed answer goes to onLoginFailed. */
    public void handleLoginSuccess(LoginBean bean) {
        if (bean == null || bean.getCode() != SDKConstants.Codes.success || bean.data == null) {
            if (loginListener != null) {
                loginListener.onLoginFailed(bean == null ? "" : bean.getMsg());
            }
            return;
        }
        SpUtils.putValue(SDKConstants.token, bean.data.access_token);
        setLogin(true);
        if (loginListener != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setToken(bean.data.access_token);
            loginListener.onLoginSuccess(userInfo);
        }
    }
}
