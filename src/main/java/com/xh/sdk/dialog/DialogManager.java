/*
 * Opens the SDK's dialogs on a game activity that is read from SDKManager only once, when
 * getInstance first creates the singleton. The account, duration-tip, exit, login-tip and
 * quick-login dialogs are kept in fields and reused on later calls. The forget-password, phone
 * login, phone register, real-name and deal dialogs are built new on every call. The pay path
 * opens a deal dialog only when role info exists. When that dialog is dismissed, its order is
 * checked with the server and the answer goes to SDKManager's pay handler together with the order.
 */
package com.xh.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.tools.HttpApi;

public class DialogManager {

    /**
     * Created lazily by getInstance; the public constructor does not set it.
     */
    private static DialogManager dialogManager;
    /**
     * Set only inside getInstance, so a game activity that SDKManager switches to later is not
     * seen by any dialog made here.
     */
    private static Activity gameActivity;

    /**
     * Creates the instance and captures the activity together on the first call; every later call
     * returns the same object.
     */
    public static DialogManager getInstance() {
        if (dialogManager == null) {
            dialogManager = new DialogManager();
            gameActivity = SDKManager.getInstance().getGameActivity();
        }
        return dialogManager;
    }

    //账号管理
    private AccountDialog accountDialog;

    //温馨提示
    private DurationTips durationTips;

    //退出游戏
    private ExitDialog exitDialog;

    //忘记密码
    private ForgetPasswordDialog forgetPasswordDialog;

    //登录
    private LoginDialogTips loginDialogTips;

    //手机登录
    private PhoneLoginDialog phoneLoginDialog;

    //手机注册
    private PhoneRegisterDialog phoneRegisterDialog;

    //快速登录
    private QuickLoginDialog quickLoginDialog;

    //实名认证
    private RealnameDialog realnameDialog;

    public DialogManager() {
    }

    //显示账户管理
    public AccountDialog showAccountDialog() {
        if (accountDialog == null) accountDialog = new AccountDialog(gameActivity);
        // showDialog runs before refreshData on every call, so a reused account dialog reloads its
        // data each time it appears.
        accountDialog.showDialog();
        accountDialog.refreshData();
        return accountDialog;
    }

    //显示时长提示
    public void showDurationTips(String tips) {
        if (durationTips == null) durationTips = new DurationTips(gameActivity);
        // An open tip is closed, given the new text and shown again; DurationTips.show re-applies
        // the text, so the reused instance displays the latest message.
        if (durationTips.isShowing()) {
            durationTips.dismisDialog();
        }
        durationTips.setTips(tips);
        durationTips.showDialog();
    }

    //显示退出
    public void showExitDialog() {
        if (exitDialog == null) exitDialog = new ExitDialog(gameActivity);
        exitDialog.show();
    }

    //显示忘记密码
    public void showForgetPasswordDialog() {
        // A new instance on every call, unlike the cached dialogs above.
        forgetPasswordDialog = new ForgetPasswordDialog(gameActivity);
        forgetPasswordDialog.showDialog();
    }

    //显示登录
    public void showLoginDialogTips() {
        if (loginDialogTips == null) loginDialogTips = new LoginDialogTips(gameActivity);
        loginDialogTips.showDialog();

    }

    //显示交易
    public void showPayListDialog() {
        // Without role info no deal dialog is created; the toast is posted through SDKManager's
        // main handler.
        if (SDKManager.getInstance().getRoleInfo() == null) {
            SDKManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUitl.showShort("角色信息为空！");
                }
            });
            return;
        }
        final DealDialog dealDialog = new DealDialog(gameActivity);
        // The order check runs whenever the deal dialog closes, whatever closed it, using the
        // order bean the dialog holds at that moment.
        dealDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.openLog("========>");
                checkOrder(dealDialog.getOrderBean());
            }

        });
        dealDialog.show();
    }

    /**
     * 检查交易
     */
    private void checkOrder(final OrderBean orderBean) {
        // Only a successful response reaches handlePayCallBack; onError does nothing, so a failed
        // request produces no pay callback. The order's my_order_no is the lookup key.
        HttpApi.checkOrder(new CallBack<CheckOrderBean>() {
            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onSuccess(CheckOrderBean response) {
                SDKManager.getInstance().handlePayCallBack(response, orderBean);
            }
        }, orderBean.data.my_order_no);
    }

    //显示手机登录
    public void showPhoneLoginDialog() {
        phoneLoginDialog = new PhoneLoginDialog(gameActivity);
        phoneLoginDialog.showDialog();
    }

    //显示手机注册
    public void showPhoneRegisterDialog() {
        phoneRegisterDialog = new PhoneRegisterDialog(gameActivity);
        phoneRegisterDialog.showDialog();
    }

    //显示快速登陆
    public void showQuickLoginDialog() {
        if (quickLoginDialog == null) quickLoginDialog = new QuickLoginDialog(gameActivity);
        quickLoginDialog.showDialog();

    }

    //显示实名
    public void showRealnameDialog() {
        realnameDialog = new RealnameDialog(gameActivity);
        realnameDialog.showDialog();
    }
}
