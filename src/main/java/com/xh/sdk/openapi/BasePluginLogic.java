/*
 * Shared SDK flow for init, login, logout, role reporting, exit and pay, written against the
 * SDKManager singleton and key-values kept in SpUtils. init loads the config and then starts two
 * independent requests. One fetches the floating-ball config and caches its images. The other is
 * the init request, which leads to a consent dialog, to SDKManager.getPermissions, or to a failure
 * callback. login only proceeds after a successful init. It then shows the account dialog or a
 * quick-login tip that ends in tokenLogin, and a failed token login falls back to the static
 * logout. Work that touches the UI is posted to the game activity's UI thread or to the main
 * handler, because network callbacks may not arrive on it.
 */
package com.xh.sdk.openapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.alibaba.fastjson.JSON;
import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.BallBean;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.dialog.InitAgreementDialog;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.tools.LoginSucceedTip;
import com.xh.sdk.tools.ReportOnlineDurationUtil;
import com.xh.sdk.widget.roundview.ui.RoundView;

import java.io.File;

public abstract class BasePluginLogic implements IPluginLogic {
    private Context loginContext;

    /**
     * The extension runs from the last "." to the end of the URL's last path segment, query
     * excluded. A last segment with no "." gives an empty extension.
     */
    private static String imageFormat(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name != null && name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";
    }

    private void initBall(Context context) {
        HttpApi.ball(new CallBack<BallBean>() {
            @Override
            public void onSuccess(BallBean ballBean) {
                // Any other code only logs a line: no ball config is stored and no image is
                // downloaded.
                if (ballBean.code == SDKConstants.Codes.success) {
                    String absolutePath = context.getExternalCacheDir().getAbsolutePath();
                    LogUtil.d("getAbsolutePath: " + absolutePath);
                    // The config is stored before any download starts, so it is available even if
                    // every image download fails.
                    SDKManager.getInstance().setBallConfigBean(ballBean);

                    if (!TextUtils.isEmpty(ballBean.data.full_img)) {
                        // "…/ball.png" gives ".png", and the file is saved as "full_img.png".
                        String full_img_format = imageFormat(ballBean.data.full_img);
                        // The saved file name takes its extension from the URL. For example, a
                        // ".jpg" URL gives "full_img.jpg", so the stored path always points to the
                        // file just written.
                        String full_img_path = absolutePath + File.separator + "full_img" + full_img_format;
                        LogUtil.d("full_img_path: " + full_img_path);
                        HttpApi.okHttpDownloadFile(ballBean.data.full_img, absolutePath, "full_img" + full_img_format, new CallBack() {
                            @Override
                            public void onError(String e) {
                                LogUtil.d("full_img" + full_img_format + " 下载失败！  " + e);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                LogUtil.d("full_img" + full_img_format + " 下载成功！");
                                // The path is saved only after the download succeeds. A failed
                                // download leaves the previous path in place.
                                SpUtils.putValue("full_img", full_img_path);
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(ballBean.data.left_img)) {
                        // This works the same way as full_img. For example, ".../l.webp" is saved
                        // as "left_img.webp" under the cache directory.
                        String left_img_format = imageFormat(ballBean.data.left_img);
                        String left_img_path = absolutePath + File.separator + "left_img" + left_img_format;
                        LogUtil.d("left_img_path: " + left_img_path);
                        HttpApi.okHttpDownloadFile(ballBean.data.left_img, absolutePath, "left_img" + left_img_format, new CallBack() {
                            @Override
                            public void onError(String e) {
                                LogUtil.d("left_img_format" + left_img_format + " 下载失败！  " + e);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                LogUtil.d("left_img_format" + left_img_format + " 下载成功！");
                                // The path goes into the "left_img" key only after the file is
                                // actually on disk.
                                SpUtils.putValue("left_img", left_img_path);
                            }
                        });
                    }
                    // Each of the three images is optional and downloaded on its own. An empty URL
                    // just skips that image.
                    if (!TextUtils.isEmpty(ballBean.data.right_img)) {
                        String right_img_format = imageFormat(ballBean.data.right_img);
                        String right_img_path = absolutePath + File.separator + "right_img" + right_img_format;
                        LogUtil.d("right_img_path: " + right_img_path);
                        HttpApi.okHttpDownloadFile(ballBean.data.right_img, absolutePath, "right_img" + right_img_format, new CallBack() {
                            @Override
                            public void onError(String e) {
                                LogUtil.d("right_img_format" + right_img_format + " 下载失败！  " + e);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                LogUtil.d("right_img_format" + right_img_format + " 下载成功！");
                                // The path goes into the "right_img" key only after a successful
                                // download.
                                SpUtils.putValue("right_img", right_img_path);
                            }
                        });
                    }
                } else {
                    LogUtil.openLog("获取SDK悬浮窗配置失败！");
                }
            }

            @Override
            public void onError(String e) {
                // A failed ball request only shows the network toast. It does not affect init,
                // which runs its own request.
                networkConnectionFailed(context);
            }
        });

    }

    /**
     * 判断 是否初始化
     */
    private boolean isInit() {
        // Init counts as done only if an InitBean has been stored and its code is the success
        // code. A missing bean or any other code blocks login.
        InitBean initBean = SDKManager.getInstance().getInitBean();
        if (initBean == null) {
            return false;
        }
        return initBean.getCode() == SDKConstants.Codes.success;
    }

    public static void logout() {
        // Everything runs on the game activity's UI thread, so the game activity must already be
        // set. XhSdkPluginLogic sets it in onCreate, onStart, onRestart and onResume.
        SDKManager.getInstance().getGameActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // This check must come before setLogin(false) further down. Otherwise the
                        // floating view would stay open after logout.
                        if (SDKManager.getInstance().isLogin()) {
                            RoundView.getInstance().closeRoundView(SDKManager.getInstance().getGameActivity());
                        }

                        // Clearing the token makes the next login show the account dialog instead
                        // of the quick-login tip.
                        SpUtils.putValue(SDKConstants.token, "");
                        DialogStack.removeAllDialog(SDKManager.getInstance().getGameActivity());
                        SDKManager.getInstance().setLogin(false);
                        // Turning availability off before stopping the timer keeps online-duration
                        // reporting off after logout.
                        ReportOnlineDurationUtil.getInstance().setReportTimerAvailable(false);
                        ReportOnlineDurationUtil.getInstance().stopReportTimer();
                        ILogoutListener logoutListener = SDKManager.getInstance().getLogoutListener();
                        if (logoutListener != null) {
                            // The logout listener is optional. If none is set, the logout still
                            // completes silently.
                            logoutListener.onLogoutSuccess();
                        }

                    }
                });
    }

    private void tokenLogin(Context context) {
        // Any outcome other than a success code ends in logout, which clears the stale token.
        HttpApi.tokenLogin(new CallBack<LoginBean>() {
            @Override
            public void onError(String arg0) {
                // On a network error the user sees the toast and the session is also cleared
                // through logout.
                networkConnectionFailed(context);
                logout();
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                // On a success code this callback does nothing further.
                if (loginBean.code != SDKConstants.Codes.success) {
                    logout();
                }
            }
        });
    }

    /**
     * 游戏数据上报
     *
     * @param roleInfo   角色信息
     * @param roleAction 动作名称
     */
    public void commitRoleInfo(RoleInfo roleInfo, String roleAction) {
        // The role is sent as a fastjson string together with the action name. Failures are
        // ignored, and success is only logged.
        HttpApi.roleLog(new CallBack<BaseBean>() {
            @Override
            public void onError(String arg0) {
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                if (baseBean.code == SDKConstants.Codes.success) {
                    LogUtil.openLog("commitRoleInfo:  type:" + roleAction + "roleInfo: " + roleInfo.toString());
                }
            }
        }, JSON.toJSONString(roleInfo), roleAction);

    }

    @Override
    public void exitGame() {
        // The dialog cannot be cancelled, so the user has to choose a button. Confirm calls
        // onSuccess and cancel calls onFailed with an empty message. Both buttons call the exit
        // listener directly, so setExitListener must have been called before the user taps either
        // one.
        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SDKManager.getInstance().getGameActivity());
                dialog.setMessage("确定退出游戏？");
                dialog.setCancelable(false);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKManager.getInstance().getiExitListener().onSuccess();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKManager.getInstance().getiExitListener().onFailed("");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public String getOAID() {
        // A null or empty identifier comes back as "", so callers never receive null.
        String OAID = DeviceIdentifier.getOAID(AppGlobals.getApplication());
        LogUtil.openLog("getOAID: " + OAID);
        return TextUtils.isEmpty(OAID) ? "" : OAID;
    }

    /**
     * The failure listener is read once here, so one set later is not used for this call; success
     * is told by SDKManager.getPermissions. The ball request starts next to init and does not
     * depend on it, so ball images can download even when init fails.
     */
    public void init(Context context) {
        XHSDKConfig.loadConfig();
        IInitListener iInitListener = SDKManager.getInstance().getiInitListener();

        initBall(context);
        HttpApi.init(new CallBack<InitBean>() {
            @Override
            public void onSuccess(InitBean initBean) {

                // A null bean or any code other than 200 falls through to the failure callback
                // posted below.
                if (initBean != null && initBean.getCode() == 200) {
                    // Until the user has agreed, a server that asks for it gets the privacy
                    // consent dialog first; agreeing there runs getPermissions, as here.
                    InitBean.DataDTO.UrlDTO.PrivacyDTO privacy = initBean.data.url.privacy;
                    if (SDKConfig.getInstance().isShowProtocol() && privacy != null && privacy.is_alert
                            && !(boolean) SpUtils.getValue(SDKConstants.Protocol_state, false)) {
                        new InitAgreementDialog(SDKManager.getInstance().getGameActivity()).setPrivacyDTO(privacy).showDialog();
                        return;
                    }
                    SDKManager.getInstance().getPermissions();
                    return;
                }
                // The failure is posted to the main handler and carries the server's message, or
                // "" when there is no bean.
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iInitListener != null) {
                            iInitListener.onInitFailed(initBean == null ? "" : initBean.getMsg());
                        }
                    }
                });

            }

            @Override
            public void onError(String s) {
                // A network error shows the toast and reports failure with an empty message.
                networkConnectionFailed(context);
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iInitListener != null) {
                            iInitListener.onInitFailed("");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void login(Context context) {
        // Before a successful init, login returns without showing anything and without calling any
        // listener.
        if (!isInit()) {
            return;
        }
        loginContext = context;

        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No saved token means the full account dialog.
                if (TextUtils.isEmpty((String) SpUtils.getValue(SDKConstants.token, ""))) {
                    DialogManager.getInstance().showAccountDialog();
                } else {
                    // A token with no last user info also falls back to the account dialog.
                    Uinfo uinfo = SDKManager.getInstance().getLasetUinfo();
                    if (uinfo == null) {
                        DialogManager.getInstance().showAccountDialog();
                    } else {
                        // Only the name and mobile number of the last user are copied, for the tip
                        // to show.
                        SdkUser userBean = new SdkUser();
                        userBean.loginName = uinfo.uname;
                        userBean.phone = uinfo.mobile;

                        // From the tip, the user can switch account, which clears the token and
                        // opens the account dialog. If they let it finish, the saved token is
                        // checked with the server through tokenLogin.
                        new LoginSucceedTip(SDKManager.getInstance().GameActivity).setPopOnCall(new LoginSucceedTip.PopOnCall() {
                            @Override
                            public void onClick(View v) {
                                SpUtils.putValue(SDKConstants.token, "");
                                DialogManager.getInstance().showAccountDialog();
                            }

                            @Override
                            public void onFinish() {
                                tokenLogin(context);
                            }
                        }).show(userBean);
                    }
                }
            }
        });
    }

    public void networkConnectionFailed(Context context) {
        // The toast is posted through the main handler, so this method can be called from network
        // callbacks. The message comes from the string resource named
        // "xh_network_connection_failed".
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUitl.showShort(ResourcesUtil.getString(context, ResourcesUtil.getStringId(context, "xh_network_connection_failed")));
            }
        });
    }

    public void pay() {
        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pay list dialog runs on the UI thread. XhSdkPluginLogic.pay stores the order
                // in SDKManager just before calling this.
                DialogManager.getInstance().showPayListDialog();
            }
        });
    }
}
