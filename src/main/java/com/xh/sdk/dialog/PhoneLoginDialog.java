/*
 * Runs the phone-number login flow: the user types a number, requests an SMS code, enters it,
 * ticks the agreement box and logs in through HttpApi. Text watchers keep phone and code in step
 * with their fields. Two CallBack objects built in initData handle the code response and the login
 * response. The agreement state lives in select and changes only through
 * setCheckBoxButtonDrawable. Other taps switch to the register or account-login dialogs, or open
 * the agreement and privacy URLs from the SDK init data.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.widget.EditTextWithDel;

/**
 * 手机号登录弹窗
 */
public class PhoneLoginDialog extends BaseDialog {

    private int tv_account_login_id;
    private int tv_phone_register_id;
    private EditTextWithDel edit_xh_phone;
    private TextView bt_get_code;
    private EditTextWithDel edit_xh_code;
    private int bt_login_id;
    private Button bt_login;
    /**
     * Holds the latest field text and stays null until that field is first edited, so the check
     * helpers may receive null.
     */
    private String phone;
    private String code;
    private int bt_get_code_id;
    /**
     * Both callbacks are created in initData, so the get-code and login taps rely on initData
     * having run.
     */
    private CallBack getCodeCallBack;
    private CallBack phoenLoginCallBack;
    private AgreementDialog agreementDialog;
    private CheckBox ck_agreement;
    private int ck_agreement_id;
    private boolean select = false;// 是否选中


    public PhoneLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_phone_login");
    }

    @Override
    protected void initData() {
        getCodeCallBack = new CallBack<BaseBean>() {
            @Override
            public void onError(String error) {
                // On a transport error no countdown starts, so the user can request a code again
                // at once.
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                // Only a success code starts the button countdown and moves focus to the code
                // field; any other code shows the server message.
                if (baseBean.code == SDKConstants.Codes.success) {
                    starCountDownTimer(bt_get_code);
                    focusEdit(edit_xh_code);
                } else {
                    showShort(baseBean.getMsg());
                }
            }
        };
        phoenLoginCallBack = new CallBack<BaseBean>() {
            @Override
            public void onError(String error) {
                // Loading is dismissed in both outcomes, so the spinner shown before the request
                // never stays up.
                dismisLoading();
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                dismisLoading();
                // Only the success path clears the dialog stack for the game activity and
                // dismisses this dialog.
                if (baseBean.code == SDKConstants.Codes.success) {
                    DialogStack.removeAllDialog(SDKManager.getInstance().getGameActivity());
                    dismisDialog();
                } else {
                    showShort(baseBean.getMsg());
                }
            }
        };

        // Every level of the init data is null-checked. Only when all levels are present does the
        // server's is_check value replace the state set in initView.
        if (SDKManager.getInstance().getInitBean() != null){
            if (SDKManager.getInstance().getInitBean().data != null){
                if (SDKManager.getInstance().getInitBean().data.url != null) {
                    if (SDKManager.getInstance().getInitBean().data.url.privacy != null) {
                        select = setCheckBoxButtonDrawable(SDKManager.getInstance().getInitBean().data.url.privacy.is_check, ck_agreement);
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        edit_xh_phone = findViewById(ResourcesUtil.getIdId(getContext(), "edit_xh_phone"));
        edit_xh_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so phone always matches the field.
                phone = s.toString();
            }
        });
        edit_xh_code = findViewById(ResourcesUtil.getIdId(getContext(), "edit_xh_code"));
        edit_xh_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps code equal to the field text after each edit.
                code = s.toString();
            }
        });
        this.bt_get_code_id = ResourcesUtil.getIdId(getContext(), "bt_get_code");
        bt_get_code = findViewById(bt_get_code_id);
        bt_get_code.setOnClickListener(this);
        this.tv_phone_register_id = ResourcesUtil.getIdId(getContext(), "tv_phone_register");
        TextView tv_phone_register = findViewById(tv_phone_register_id);
        tv_phone_register.setOnClickListener(this);
        this.tv_account_login_id = ResourcesUtil.getIdId(getContext(), "tv_account_login");
        TextView tv_account_login = findViewById(tv_account_login_id);
        tv_account_login.setOnClickListener(this);
        this.bt_login_id = ResourcesUtil.getIdId(getContext(), "bt_login");
        bt_login = findViewById(bt_login_id);
        bt_login.setOnClickListener(this);

        // The ids of this view and tv_privacy are not stored; onClick looks them up again by name.
        TextView tv_agreement = findViewById(ResourcesUtil.getIdId(getContext(), "tv_agreement"));
        tv_agreement.setOnClickListener(this);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tv_agreement.getPaint().setAntiAlias(true);// 抗锯齿
        TextView tv_privacy = findViewById(ResourcesUtil.getIdId(getContext(), "tv_privacy"));
        tv_privacy.setOnClickListener(this);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tv_privacy.getPaint().setAntiAlias(true);// 抗锯齿
        this.ck_agreement_id = ResourcesUtil.getIdId(getContext(), "ck_agreement");
        this.ck_agreement = findViewById(ck_agreement_id);
        this.ck_agreement.setOnClickListener(this);
        // select is still false here, so the box starts from that state unless initData replaces
        // it.
        select = setCheckBoxButtonDrawable(select, ck_agreement);

        agreementDialog = new AgreementDialog(getContext());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == tv_phone_register_id) {
            DialogManager.getInstance().showPhoneRegisterDialog();
        } else if (viewId == tv_account_login_id) {
            // Account login clears every stacked dialog for the game activity, opens the account
            // dialog, then dismisses this one. Register, above, opens on top without closing
            // anything.
            DialogStack.removeAllDialog(SDKManager.getInstance().getGameActivity());
            DialogManager.getInstance().showAccountDialog();
            dismiss();
        } else if (viewId == bt_get_code_id) {
            // Each check returns early on failure, so no request is sent with invalid input.
            if (!checkPhone(phone)) return;
            HttpApi.getCode(getCodeCallBack, phone, SDKConstants.CodeType.quick_login);
        } else if (viewId == bt_login_id) {
            if (!checkPhone(phone)) return;
            if (!checkcode(code)) return;
            // The agreement box is checked only after phone and code pass. Only then is loading
            // shown and the login request sent.
            if (!checkckCheckBox(ck_agreement)) return;
            showLoading();
            HttpApi.phoenLogin(phoenLoginCallBack, phone, code);
        } else if (viewId == ResourcesUtil.getIdId(getContext(), "tv_agreement")) {
            //用户协议
            if (SDKManager.getInstance().getInitBean() == null) return;
            if (SDKManager.getInstance().getInitBean().data == null) return;
            if (SDKManager.getInstance().getInitBean().data.url == null) return;
            if (SDKManager.getInstance().getInitBean().data.url.privacy == null) return;
            // A new AgreementDialog is made for each tap. The null chain above makes the tap do
            // nothing when the init data is incomplete.
            AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.user_agreement_url).showDialog();
        } else if (viewId == ResourcesUtil.getIdId(getContext(), "tv_privacy")) {
            //隐私政策
            if (SDKManager.getInstance().getInitBean() == null) return;
            if (SDKManager.getInstance().getInitBean().data == null) return;
            if (SDKManager.getInstance().getInitBean().data.url == null) return;
            if (SDKManager.getInstance().getInitBean().data.url.privacy == null) return;
            AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.privacy_policy_url).showDialog();
        } else if (viewId == ck_agreement_id) {
            // The stored select value is passed to the helper, and its result becomes the new
            // state.
            select = setCheckBoxButtonDrawable(select, ck_agreement);
        }
    }

}
