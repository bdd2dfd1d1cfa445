/*
 * Concrete plugin that forwards the game's lifecycle hooks and listener setters to SDKManager and
 * the shared flow in BasePluginLogic. onApplicationCreate loads the config, sets up the duration
 * reporter, the network layer and the user database. Activity callbacks keep SDKManager's game
 * activity current and start or stop failed-order handling. Role events store the role and report
 * it with the matching action. Several hooks are left empty.
 */
package com.xh.sdk.openapi;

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
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.DatabaseUtils;
import com.xh.libnetwork.ApiService;
import com.xh.sdk.SDKManager;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.FailedOrderManagement;
import com.xh.sdk.tools.ReportOnlineDurationUtil;

public class XhSdkPluginLogic extends BasePluginLogic{
    @Override
    public void createNewRole(Activity context, RoleInfo roleInfo) {
        // The role is stored in SDKManager before it is reported, so other SDK code can read the
        // latest role.
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo,SDKConstants.RoleAction.roleCreate);
    }

    @Override
    public void enterGame(Activity context, RoleInfo roleInfo) {
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo,SDKConstants.RoleAction.enterGame);
    }

    @Override
    public void exitGame() {
        // Calling this only runs the base confirmation dialog.
        super.exitGame();
    }

    @Override
    public String getGid() {
        // The game id comes from the config loaded by XHSDKConfig.loadConfig.
        String xhGid = XHSDKConfig.getXhGid();
        return xhGid;
    }

    @Override
    public String getPid() {
        String xhPid = XHSDKConfig.getXhPid();
        return xhPid;
    }

    @Override
    public void init(Context context, IInitListener iInitListener) {
        // The listener must be stored first, because the base init reads it once, at its start.
        SDKManager.getInstance().setiInitListener(iInitListener);
        super.init(context);
    }

    @Override
    public void login(Context context) {
        // A second login while already logged in returns without showing any dialog or calling any
        // callback.
        if (SDKManager.getInstance().isLogin()){
            return;
        }
        super.login(context);
    }

    @Override
    public void logout(Context context) {
        // The context is not used. The static logout works on SDKManager's game activity.
        logout();
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onApplicationCreate(Application application) {
        // The config is loaded first, because ApiService.init below reads the base URL from it.
        XHSDKConfig.loadConfig();
        ReportOnlineDurationUtil.getInstance().init(application);
        //初始化网络请求
        ApiService.init(XHSDKConfig.getXhBaseUrl(),null);
        DatabaseUtils.initHelper(application, SDKConstants.USER_DATA_BASE);
    }

    @Override
    public void onAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {
        // The floating ball is shown again after any configuration change, such as a rotation.
        SDKManager.getInstance().shoFloatBall();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The context must be an Activity, or this cast throws ClassCastException.
        SDKManager.getInstance().setGameActivity((Activity) context);
        // This is paired with stop in onDestroy.
        FailedOrderManagement.getInstance().star();
    }

    @Override
    public void onDestroy(Context context) {
        FailedOrderManagement.getInstance().stop();
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart(Context context) {
        // Every callback that can bring an activity to the front sets it again, so runOnUiThread
        // calls target the activity that is currently showing.
        SDKManager.getInstance().setGameActivity((Activity) context);
    }

    @Override
    public void onResume(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {

    }

    @Override
    public void onStart(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo) {
        // The order is stored before the pay list dialog is opened, so the order is in SDKManager
        // when the dialog appears.
        SDKManager.getInstance().setOrderInfo(orderInfo);
        super.pay();

    }

    @Override
    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        // A level-up is reported in the same way as role creation and game entry, only with the
        // roleUplevel action.
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo,SDKConstants.RoleAction.roleUplevel);
    }

    @Override
    public void setExitListener(IExitListener iExitListener) {
        // exitGame's buttons call this listener without checking it, so it must be set before
        // exitGame is used.
        SDKManager.getInstance().setiExitListener(iExitListener);
    }

    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        SDKManager.getInstance().setLoginListener(iLoginListener);

    }

    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        // The static logout reads this listener each time it runs, so it can be replaced at any
        // time.
        SDKManager.getInstance().setLogoutListener(iLogoutListener);
    }

    @Override
    public void setPayListener(IPayListener iPayListener) {
        SDKManager.getInstance().setPayListener(iPayListener);
    }


}
