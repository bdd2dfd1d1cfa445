package com.xh.libcommon.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;

/**
 * SDK插件: the class named by XH_SDK_PLUGIN in assets/xh_plugin_config.json. XhImp creates it
 * and hands every call on to it.
 */
public interface IPluginLogic {
    void onApplicationCreate(Application application);

    void onAttachBaseContext(Application application, Context context);

    void onTerminate(Application application);

    void onCreate(Context context, Bundle savedInstanceState);

    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onSaveInstanceState(Context context, Bundle outState);

    void onConfigurationChanged(Configuration configuration);

    void onConfigurationChanged(Context context, Configuration configuration);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void init(Context context, IInitListener iInitListener);

    void login(Context context);

    void logout(Context context);

    void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo);

    void enterGame(Activity activity, RoleInfo roleInfo);

    void createNewRole(Activity activity, RoleInfo roleInfo);

    void roleLevelUp(Activity activity, RoleInfo roleInfo);

    void exitGame();

    String getPid();

    String getGid();

    String getOAID();

    void setLoginListener(ILoginListener iLoginListener);

    void setLogoutListener(ILogoutListener iLogoutListener);

    void setPayListener(IPayListener iPayListener);

    void setExitListener(IExitListener iExitListener);
}
