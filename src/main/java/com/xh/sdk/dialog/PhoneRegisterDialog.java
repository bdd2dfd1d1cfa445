/*
 * Collects a phone number, SMS code and password, and registers them through HttpApi. Three text
 * watchers keep the trimmed field contents in phone, code and password, and getCode and
 * doinPhoneLogin read those fields instead of the views. getCode validates only the phone and
 * sends it with the registration code type; on a success code it starts the countdown on the code
 * button. doinPhoneLogin checks phone, code, password and the agreement box in that order, then on
 * a success response closes the dialogs on the game activity and passes the result to SDKManager.
 * onClick routes each tap by comparing the inherited viewId with resource ids saved during
 * initView.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.widget.EditTextWithDel;

public class PhoneRegisterDialog extends BaseDialog {

    /**
     * Trimmed copies of the three inputs, written only by the text watchers; each stays null until
     * its field is first edited, so the check methods can receive null.
     */
    private String phone, code, password;
    public EditTextWithDel edit_xh_phone, edit_xh_code, edit_xh_pw;
    public TextView bt_get_code, tv_error_message;
    /**
     * Resource ids looked up by name in initView and kept so onClick can compare them against
     * viewId without another lookup.
     */
    public int bt_get_code_id, bt_login_id;
    private TextView tv_phone_login, tv_account_login;
    private int tv_phone_login_id, tv_account_login_id;
    /**
     * Agreement checkbox state; it holds whatever setCheckBoxButtonDrawable last returned and is
     * passed back to it on every checkbox tap.
     */
    private boolean select = false;
    private CheckBox ck_agreement;
    private int ck_agreement_id;
    private AgreementDialog agreementDialog;

    public PhoneRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // Layouts and ids are resolved by name at run time through ResourcesUtil, so renaming a
        // resource means changing the matching string in this class.
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_phone_register");
    }

    @Override
    protected void initView() {
        edit_xh_phone = (EditTextWithDel) findViewById(ResourcesUtil.getIdId(getContext(), "edit_xh_phone"));
        edit_xh_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming here means the number is checked and sent without surrounding spaces,
                // while the text in the view stays as typed.
                phone = s.toString().trim();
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
                code = s.toString().trim();
            }
        });
        edit_xh_pw = findViewById(ResourcesUtil.getIdId(getContext(), "edit_xh_pw"));
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString().trim();
            }
        });

        // Assigning the id inside the call stores it for onClick and finds the view in one step.
        bt_get_code = findViewById(bt_get_code_id = ResourcesUtil.getIdId(getContext(), "bt_get_code"));
        bt_get_code.setOnClickListener(this);

        findViewById(bt_login_id = ResourcesUtil.getIdId(getContext(), "bt_login")).setOnClickListener(this);

        tv_error_message = findViewById(ResourcesUtil.getIdId(getContext(), "tv_error_message"));

        tv_phone_login = findViewById(tv_phone_login_id = ResourcesUtil.getIdId(getContext(), "tv_phone_login"));
        tv_phone_login.setOnClickListener(this);

        tv_account_login = findViewById(tv_account_login_id = ResourcesUtil.getIdId(getContext(), "tv_account_login"));
        tv_account_login.setOnClickListener(this);

        ck_agreement=findViewById(ck_agreement_id = ResourcesUtil.getIdId(getContext(), "ck_agreement"));
        ck_agreement.setOnClickListener(this);
        // Draws the box from the default false; initData may later override it with the server's
        // is_check value.
        select=setCheckBoxButtonDrawable(select,ck_agreement);


        agreementDialog = new AgreementDialog(getContext());
        TextView tv_agreement=findViewById(ResourcesUtil.getIdId(getContext(), "tv_agreement"));
        tv_agreement.setOnClickListener(this);
        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on after
        // the underline is set.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);
        TextView tv_privacy=findViewById(ResourcesUtil.getIdId(getContext(), "tv_privacy"));
        tv_privacy.setOnClickListener(this);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);
    }

    /**
     * 手机号注册
     */
    public void doinPhoneLogin() {
        // Validation stops at the first check that returns false, and no request is sent until all
        // four pass.
        if(!checkPhone(phone)) return;
        if(!checkcode(code)) return;
        if(!checkPassword(password)) return;
        if(!checkckCheckBox(ck_agreement)) return;
        showLoading();
        HttpApi.phoenRegister(new CallBack<LoginBean>() {
            @Override
            public void onError(String msg) {
                dismisLoading();
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(LoginBean LoginBean) {
                dismisLoading();
                // Only the server's success code counts as registered; DialogStack is closed on
                // the game activity before handleLoginSuccess runs, and any other code shows the
                // server message as a toast.
                if (LoginBean.getCode() == SDKConstants.Codes.success) {
                    DialogStack.closeAll(SDKManager.getInstance().getGameActivity());
                    SDKManager.getInstance().handleLoginSuccess(LoginBean);
                } else {
                    showShort(LoginBean.getMsg());
                }
            }
        }, phone, code, password);
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        // Only the phone is needed to request a code, and its value comes from the watcher rather
        // than the view.
        if (!checkPhone(phone)) {
            return;
        }
        HttpApi.getCode(new CallBack<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // On success the countdown starts on the button and focus moves to the code field;
                // any other code shows the server message in tv_error_message instead of a toast.
                if (baseBean != null && baseBean.getCode() == SDKConstants.Codes.success) {
                    starCountDownTimer(bt_get_code);
                    focusEdit(edit_xh_code);
                }else{
                    showErrorMessage(tv_error_message,baseBean.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                networkConnectionFailed();
            }
        }, phone, SDKConstants.CodeType.reg);
    }

    @Override
    protected void initData() {
        // Each link in the init config chain is checked because any of them may be absent; when
        // one is, the checkbox keeps the state set in initView.
        if(SDKManager.getInstance().getInitBean()!=null
                &&SDKManager.getInstance().getInitBean().data!=null
                &&SDKManager.getInstance().getInitBean().data.url!=null
                &&SDKManager.getInstance().getInitBean().data.url.privacy!=null){
            select=setCheckBoxButtonDrawable(SDKManager.getInstance().getInitBean().data.url.privacy.is_check,ck_agreement);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; the comparisons below read the inherited viewId afterwards.
        super.onClick(v);
        if (viewId == bt_get_code_id) {
            getCode();
        } else if (viewId == bt_login_id) {
            doinPhoneLogin();
        } else if (viewId == tv_phone_login_id) {
            // Opens the phone login dialog without dismissing this one, unlike the account branch
            // below.
            DialogManager.getInstance().showPhoneLoginDialog();
        } else if (viewId == tv_account_login_id) {
            // The account branch clears the dialog stack, shows the account dialog and then
            // dismisses this dialog.
            DialogStack.removeAllDialog(SDKManager.getInstance().getGameActivity());
            DialogManager.getInstance().showAccountDialog();
            dismiss();
        }else if(viewId==ResourcesUtil.getIdId(getContext(),"tv_agreement")){
            if(SDKManager.getInstance().getInitBean()==null
                    ||SDKManager.getInstance().getInitBean().data==null
                    ||SDKManager.getInstance().getInitBean().data.url==null
                    ||SDKManager.getInstance().getInitBean().data.url.privacy==null)return;
            // A new AgreementDialog is built per tap with the user agreement URL; the tap is
            // ignored when the init config lacks privacy data.
            new AgreementDialog(getContext()).setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.user_agreement_url).showDialog();
        }else if(viewId==ResourcesUtil.getIdId(getContext(),"tv_privacy")){
            if(SDKManager.getInstance().getInitBean()==null
                    ||SDKManager.getInstance().getInitBean().data==null
                    ||SDKManager.getInstance().getInitBean().data.url==null
                    ||SDKManager.getInstance().getInitBean().data.url.privacy==null)return;
            new AgreementDialog(getContext()).setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.privacy_policy_url).showDialog();
        }else if(viewId==ck_agreement_id){
            select=setCheckBoxButtonDrawable(select,ck_agreement);
        }
    }

}
