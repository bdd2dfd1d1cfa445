/*
 * Asks the user for a name and ID card number and submits them for real-name verification.
 * loadRealname fetches the current status; when the account is not verified and the config
 * requires it, it shows the dialog at once or schedules this object as a Runnable on the main
 * handler after the configured delay. Tapping verify shows loading and calls doinRealname a second
 * later. The server response then either logs the user out on failure, stores a new token on
 * success, or shows a play-time notice when the game may not be entered. Closing the dialog also
 * reports a logout when the stored duration data forbids entering the game.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.DurationBean;
import com.xh.sdk.bean.RealnameConfigBean;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.tools.ReportOnlineDurationUtil;
import com.xh.sdk.widget.EditTextWithDel;

/**
 * @instruction 实名认证
 */
public class RealnameDialog extends BaseDialog implements Runnable {
    public EditTextWithDel edit_xh_name, edit_xh_id_card;
    public Button bt_verification;
    private ImageView xh_close;
    public int bt_verification_id;
    private int xh_close_id;

    public RealnameDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_realname");
    }

    @Override
    protected void initView() {
        setTitle("实名认证");
        xh_close=findViewById(xh_close_id = ResourcesUtil.getIdId(getContext(), "xh_close"));
        xh_close.setOnClickListener(this);
        edit_xh_name = (EditTextWithDel) findViewById(ResourcesUtil.getIdId(getContext(), "edit_xh_name"));
        edit_xh_id_card = (EditTextWithDel) findViewById(ResourcesUtil.getIdId(getContext(), "edit_xh_id_card"));
        bt_verification = (Button) findViewById(bt_verification_id = ResourcesUtil.getIdId(getContext(), "bt_verification"));
        bt_verification.setOnClickListener(this);
    }

    /**
     * Fields are cleared before each show so a previous attempt's name and ID number do not
     * reappear; they are null until initView has assigned them, and the clear is skipped in that
     * case.
     */
    @Override
    public void show() {
        if (edit_xh_name != null && edit_xh_id_card != null) {
            edit_xh_name.setText("");
            edit_xh_id_card.setText("");
        }
        super.show();
    }

    @Override
    protected void initData() {

    }

    public void loadRealname() {
        HttpApi.getRealnameInfo(new CallBack<RealnameInfoBean>() {
            @Override
            public void onError(String msg) {
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(RealnameInfoBean realnameInfoBean) {
                // Stores the fresh status first, then decides from the cached realname config
                // whether to prompt.
                if (realnameInfoBean.code == SDKConstants.Codes.success) {
                    SDKManager.getInstance().setRealnameInfoBean(realnameInfoBean);
                    if (!realnameInfoBean.data.is_auth) {
                        RealnameConfigBean realnameConfigBean = SDKManager.getInstance().getRealnameConfigBean();
                        if (!realnameConfigBean.data.need_auth) return;
                        // A delay of 0 shows the dialog now; a positive value such as 5 posts this
                        // Runnable for 5 × 60000 = 300000 ms; a negative value schedules nothing.
                        if (realnameConfigBean.data.delay == 0) {
                            showDialog();
                        } else if (realnameConfigBean.data.delay > 0) {
                            // delay is given in minutes
                            SDKManager.getInstance().getMainHandler().postDelayed(RealnameDialog.this
                                    , realnameConfigBean.data.delay * 60000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the main handler one second after the tap that called showLoading, so each early
     * return dismisses the loading indicator itself.
     */
    public void doinRealname() {
        String name = edit_xh_name.getText().toString().trim();
        String idCard = edit_xh_id_card.getText().toString().trim();
        if (!checkName(name)){
            dismisLoading();
            return;
        }
        if (!checkId(idCard)){
            dismisLoading();
            return;
        }

        HttpApi.checkIdCard(new CallBack<RealnameInfoBean>() {
            @Override
            public void onError(String msg) {
                networkConnectionFailed();

                // Both callbacks dismiss loading through the main handler rather than calling
                // dismisLoading directly.
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismisLoading();
                    }
                });
            }

            @Override
            public void onSuccess(RealnameInfoBean realnameInfoBean) {
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismisLoading();
                    }
                });
                if (realnameInfoBean.code == SDKConstants.Codes.success) {
                    SDKManager.getInstance().setRealnameInfoBean(realnameInfoBean);
                    // enter_game decides the path: when true, auth_result 0 or 2 counts as failed
                    // and 1 or 3 as verified; when false, the dialog closes and the server's
                    // error_msg is shown as a duration notice.
                    if (realnameInfoBean.data.enter_game) {
                        //实名认证失败
                        if (realnameInfoBean.data.auth_result == 0 | realnameInfoBean.data.auth_result == 2) {
                            boolean isAuth = realnameInfoBean.data.is_auth;
                            ToastUitl.showShort("认证失败");
                            // Failure closes the stacked dialogs, dismisses this one and logs out
                            // through XhImp.
                            DialogStack.closeAll(SDKManager.getInstance().getGameActivity());
                            dismiss();
                            XhImp.getInstance().logout(getContext());
                            return;
                        }
                        //实名认证成功
                        else if (realnameInfoBean.data.auth_result == 1 | realnameInfoBean.data.auth_result == 3) {
                            if (realnameInfoBean.data.heartbeat != null) {//上报在线时长
                                // The heartbeat step string is parsed with Long.parseLong, which
                                // throws NumberFormatException if it is not a plain integer.
                                ReportOnlineDurationUtil.getInstance().timeIntervalLimit = Long.parseLong(realnameInfoBean.data.heartbeat.step);//间隔时间
                            }
                            // Saves the access token returned by verification under the SDK token
                            // key before closing.
                            SpUtils.putValue(SDKConstants.token, realnameInfoBean.data.access_token);
                            dismisDialog();
                        }
                    } else {
                        dismisDialog();
                        DialogManager.getInstance().showDurationTips(realnameInfoBean.data.error_msg);
                    }
                } else {
                    ToastUitl.showShort(realnameInfoBean.getMsg());
                }
            }
        }, name, idCard);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == bt_verification_id) {
            // Loading appears immediately; the request itself starts one second later on the main
            // handler.
            showLoading();
            SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doinRealname();
                }
            }, 1000);

        }else if(viewId==xh_close_id){
            DurationBean durationBean = SDKManager.getInstance().getDurationBean();
            // When the duration data says the game may not be entered, closing also reports
            // success to the logout listener; otherwise it only closes the dialog.
            if(durationBean != null && !durationBean.data.enter_game){
                dismisDialog();
                SDKManager.getInstance().getLogoutListener().onLogoutSuccess();
            }else{
                dismisDialog();
            }
        }
    }

    /**
     * Runnable entry point used by the delayed post in loadRealname.
     */
    @Override
    public void run() {
        showDialog();
    }
}
