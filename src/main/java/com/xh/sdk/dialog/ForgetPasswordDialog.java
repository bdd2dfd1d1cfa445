/*
 * Two-step password reset by phone number. At first only the phone field and the next button show.
 * Next checks the phone and then reveals the code field, password field and confirm button. Text
 * watchers copy the trimmed text of each field into phone, code and password, and the click
 * handlers read only those strings. Get code requests a findpwd code and, on success, starts a
 * countdown and focuses the code field. Confirm checks all three values and then calls the reset
 * API. On success it clears the dialog stack, opens the account dialog and dismisses itself.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.widget.EditTextWithDel;

public class ForgetPasswordDialog extends BaseDialog {
    //手机号
    private int edit_xh_phone_id;
    private EditTextWithDel edit_xh_phone;
    //验证码
    private int edit_xh_code_id;
    private EditTextWithDel edit_xh_code;
    //密码
    private int edit_xh_pw_id;
    private EditTextWithDel edit_xh_pw;
    private int tv_error_message_id;
    private TextView tv_error_message;
    //获取验证码
    private int tv_getcode_id;
    private TextView tv_getcode;
    //下一步
    private int bt_next_step_id;
    private Button bt_next_step;
    //提交
    private int bt_confirm_id;
    private Button bt_confirm;

    private View fl_code;
    private View fl_pw;

    public ForgetPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_forget_password");
    }

    /**
     * true gives step one (code, password and confirm hidden, next shown); false gives step two
     * (the reverse). The phone field is never touched.
     */
    public void goneView(boolean goneView) {
        fl_code.setVisibility(goneView ? View.GONE : View.VISIBLE);
        fl_pw.setVisibility(goneView ? View.GONE : View.VISIBLE);
        bt_confirm.setVisibility(goneView ? View.GONE : View.VISIBLE);
        bt_next_step.setVisibility(goneView ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        //手机号
        edit_xh_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // phone stays null until the user types, and it is never refreshed from the view
                // by any other path.
                phone = editable.toString().trim();
            }
        });
        //验证码
        edit_xh_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editable.toString().trim();
            }
        });
        //密码
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString().trim();
            }
        });
    }

    @Override
    protected void initView() {
        edit_xh_phone_id = ResourcesUtil.getIdId(getContext(), "edit_xh_phone");
        edit_xh_code_id = ResourcesUtil.getIdId(getContext(), "edit_xh_code");
        edit_xh_pw_id = ResourcesUtil.getIdId(getContext(), "edit_xh_pw");
        tv_error_message_id = ResourcesUtil.getIdId(getContext(), "tv_error_message");
        tv_getcode_id = ResourcesUtil.getIdId(getContext(), "tv_getcode");
        bt_next_step_id = ResourcesUtil.getIdId(getContext(), "bt_next_step");
        bt_confirm_id = ResourcesUtil.getIdId(getContext(), "bt_confirm");

        edit_xh_phone = findViewById(edit_xh_phone_id);
        edit_xh_code = findViewById(edit_xh_code_id);
        edit_xh_pw = findViewById(edit_xh_pw_id);
        tv_error_message = findViewById(tv_error_message_id);
        tv_getcode = findViewById(tv_getcode_id);
        tv_getcode.setOnClickListener(this);
        bt_next_step = findViewById(bt_next_step_id);
        bt_next_step.setOnClickListener(this);
        bt_confirm = findViewById(bt_confirm_id);
        bt_confirm.setOnClickListener(this);

        fl_code = findViewById(ResourcesUtil.getIdId(getContext(), "fl_code"));
        fl_pw = findViewById(ResourcesUtil.getIdId(getContext(), "fl_pw"));
        // Starts at step one.
        goneView(true);
    }

    //手机号
    private String phone;
    //验证码
    private String code;
    //密码
    private String password;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == bt_next_step_id) {
            // A failed phone check leaves the dialog on step one.
            if (!checkPhone(phone)) return;
            goneView(false);
        } else if (viewId == bt_confirm_id) {
            resetPasswords();
        } else if (viewId == tv_getcode_id) {
            getCode();
        }
    }

    //获取验证码
    private void getCode() {
        // No request is sent unless the phone passes checkPhone.
        if (!checkPhone(phone)) return;
        HttpApi.getCode(new CallBack<BaseBean>() {
            @Override
            public void onError(String errorMsg) {
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(BaseBean response) {
                // Only a non-null response with the success code starts the countdown; any other
                // code shows the server's message in the error line.
                if (response != null && response.getCode() == SDKConstants.Codes.success) {
                    starCountDownTimer(tv_getcode);
                    focusEdit(edit_xh_code);
                } else {
                    showErrorMessage(tv_error_message, response.getMsg());
                }
            }
        }, phone, SDKConstants.CodeType.findpwd);
    }


    //重置密码
    private void resetPasswords() {
        // Checks run in the order phone, code, password, and the first failure stops the reset
        // before any request is made.
        if (!checkPhone(phone)) return;
        if (!checkcode(code)) return;
        if (!checkPassword(password)) return;
        // Both callbacks call dismisLoading before doing anything else, so the loading indicator
        // is cleared on error and on every response.
        showLoading();
        HttpApi.resetPasswords(new CallBack<BaseBean>() {
            @Override
            public void onError(String errorMsg) {
                dismisLoading();
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(BaseBean response) {
                dismisLoading();
                if (response.code == SDKConstants.Codes.success) {
                    ToastUitl.showShort("密码修改成功");
                    // Clears every stacked dialog first, then shows the cached account dialog,
                    // then dismisses this one.
                    DialogStack.removeAllDialog(SDKManager.getInstance().getGameActivity());
                    //显示账户管理
                    DialogManager.getInstance().showAccountDialog();
                    dismiss();
                } else {
                    // Any code other than success keeps the dialog open and shows the server
                    // message.
                    showErrorMessage(tv_error_message, response.getMsg());
                }
            }
        }, phone, "findpwd", code, password);
    }
}
