package com.xh.libcommon.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.IPluginFactory;
import com.xh.libcommon.tools.LoadConfig;
import com.xh.libcommon.tools.LogUtil;

/**
 * SDK入口: the game calls only this. onApplicationCreate creates the plugin named by
 * XH_SDK_PLUGIN in assets/xh_plugin_config.json; every later call is handed on to it. Without a
 * plugin, init reports failure and the other calls do nothing.
 */
public class XhImp {

    private static XhImp instance;
    private IPluginLogic iPluginLogic;

    public static synchronized XhImp getInstance() {
        if (instance == null) {
            instance = new XhImp();
        }
        return instance;
    }

    /** From the host's Application.onCreate, before any other call. */
    public void onApplicationCreate(Application application) {
        LoadConfig.setContext(application);
        LoadConfig.loadConfig();
        loadPlugin(LoadConfig.getXh_sdk_plugin());
        if (iPluginLogic != null) {
            iPluginLogic.onApplicationCreate(application);
        }
    }

    void loadPlugin(String className) {
        Object plugin = IPluginFactory.newPluginNoParam(className);
        iPluginLogic = plugin instanceof IPluginLogic ? (IPluginLogic) plugin : null;
        if (iPluginLogic == null) {
            LogUtil.openLog("XhImp: no SDK plugin " + className);
        }
    }

    public void init(Activity activity, IInitListener iInitListener) {
        if (iPluginLogic == null) {
            iInitListener.onInitFailed("SDK插件加载失败");
            return;
        }
        iPluginLogic.init(activity, iInitListener);
    }

    public void login(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.login(context);
        }
    }

    public void logout(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.logout(context);
        }
    }

    public void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo) {
        if (iPluginLogic != null) {
            iPluginLogic.pay(context, orderInfo, roleInfo);
        }
    }

    public void createNewRole(Activity activity, RoleInfo roleInfo) {
        if (iPluginLogic != null) {
            iPluginLogic.createNewRole(activity, roleInfo);
        }
    }

    public void enterGame(Activity activity, RoleInfo roleInfo) {
        if (iPluginLogic != null) {
            iPluginLogic.enterGame(activity, roleInfo);
        }
    }

    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        if (iPluginLogic != null) {
            iPluginLogic.roleLevelUp(activity, roleInfo);
        }
    }

    public void exitGame() {
        if (iPluginLogic != null) {
            iPluginLogic.exitGame();
        }
    }

    /** "" without a plugin. */
    public String getOAID() {
        return iPluginLogic != null ? iPluginLogic.getOAID() : "";
    }

    public void setLoginListener(ILoginListener iLoginListener) {
        if (iPluginLogic != null) {
            iPluginLogic.setLoginListener(iLoginListener);
        }
    }

    public void setLogoutListener(ILogoutListener iLogoutListener) {
        if (iPluginLogic != null) {
            iPluginLogic.setLogoutListener(iLogoutListener);
        }
    }

    public void setPayListener(IPayListener iPayListener) {
        if (iPluginLogic != null) {
            iPluginLogic.setPayListener(iPayListener);
        }
    }

    public void setExitListener(IExitListener iExitListener) {
        if (iPluginLogic != null) {
            iPluginLogic.setExitListener(iExitListener);
        }
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (iPluginLogic != null) {
            iPluginLogic.onCreate(context, savedInstanceState);
        }
    }

    public void onStart(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.onStart(context);
        }
    }

    public void onRestart(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.onRestart(context);
        }
    }

    public void onResume(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.onResume(context);
        }
    }

    public void onPause(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.onPause(context);
        }
    }

    public void onStop(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.onStop(context);
        }
    }

    public void onDestroy(Context context) {
        if (iPluginLogic != null) {
            iPluginLogic.onDestroy(context);
        }
    }

    public void onNewIntent(Context context, Intent intent) {
        if (iPluginLogic != null) {
            iPluginLogic.onNewIntent(context, intent);
        }
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
        if (iPluginLogic != null) {
            iPluginLogic.onSaveInstanceState(context, outState);
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        if (iPluginLogic != null) {
            iPluginLogic.onConfigurationChanged(context, newConfig);
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (iPluginLogic != null) {
            iPluginLogic.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (iPluginLogic != null) {
            iPluginLogic.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
