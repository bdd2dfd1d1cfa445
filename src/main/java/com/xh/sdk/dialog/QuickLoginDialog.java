/*
 * Offers one-tap registration with a server-generated account. initData requests a random username
 * and password, writes them into the two fields, and applies the server's default for the
 * agreement box. On the register tap, onClick reads and trims both fields directly and validates
 * account, password and agreement in order. doinRegistet then sends them, and on a success code it
 * dismisses this dialog, closes the stacked dialogs on the game activity and hands the result to
 * SDKManager. The remaining taps switch to other login screens or open the agreement and privacy
 * pages.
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
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.bean.RandomAccounBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.widget.EditTextWithDel;

/**
 * @instruction 快速登录界面
 */
public class QuickLoginDialog extends BaseDialog {
    /**
     * Untrimmed copies kept by the text watchers; the register branch of onClick overwrites both
     * with trimmed text read straight from the fields before using them.
     */
    private String userName, password;
    public EditTextWithDel edit_xh_account, edit_xh_pw;
    public TextView tv_error_message;
    public Button bt_register;
    /**
     * Ids resolved in initView before the views are looked up; of these only bt_register_id is
     * compared in onClick.
     */
    public int edit_xh_account_id,edit_xh_pw_id,tv_error_message_id,bt_register_id;
    private boolean select = false;
    private CheckBox ck_agreement;
    private int ck_agreement_id;
    private AgreementDialog agreementDialog;

    public QuickLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_quick_login");
    }

    @Override
    protected void initView() {
        edit_xh_account_id=ResourcesUtil.getIdId(getContext(), "edit_xh_account");
        edit_xh_pw_id=ResourcesUtil.getIdId(getContext(), "edit_xh_pw");
        bt_register_id=ResourcesUtil.getIdId(getContext(), "bt_register");
        tv_error_message_id=ResourcesUtil.getIdId(getContext(), "tv_error_message");

        edit_xh_account = (EditTextWithDel) findViewById(edit_xh_account_id);
        edit_xh_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                userName = editable.toString();
            }
        });
        edit_xh_pw = (EditTextWithDel) findViewById(edit_xh_pw_id);
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString();
            }
        });
        tv_error_message = (TextView) findViewById(tv_error_message_id);

        bt_register = (Button) findViewById(bt_register_id);
        bt_register.setOnClickListener(this);

        // These two ids are not stored, so onClick resolves them by name again on every tap.
        findViewById(ResourcesUtil.getIdId(getContext(), "tv_account_login")).setOnClickListener(this);
        findViewById(ResourcesUtil.getIdId(getContext(), "tv_phone_login")).setOnClickListener(this);

        TextView tv_agreement=findViewById(ResourcesUtil.getIdId(getContext(), "tv_agreement"));
        tv_agreement.setOnClickListener(this);
        // setFlags replaces all paint flags, which is why anti-aliasing is set again on the next
        // line.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);
        TextView tv_privacy=findViewById(ResourcesUtil.getIdId(getContext(), "tv_privacy"));
        tv_privacy.setOnClickListener(this);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);

        ck_agreement=findViewById(ck_agreement_id = ResourcesUtil.getIdId(getContext(), "ck_agreement"));
        ck_agreement.setOnClickListener(this);
        select=setCheckBoxButtonDrawable(select,ck_agreement);


        agreementDialog = new AgreementDialog(getContext());

    }

    @Override
    protected void initData() {
        // The random account arrives asynchronously; setText then fires the watchers above, so
        // userName and password follow the filled-in values. A failure or a non-success code
        // leaves the fields as they are for the user to type.
        HttpApi.getRandomAccount(new CallBack<RandomAccounBean>() {
            @Override
            public void onError(String msg) {
                networkConnectionFailed(getContext());
            }

            @Override
            public void onSuccess(RandomAccounBean randomAccounBean) {
                if(randomAccounBean!=null&&randomAccounBean.getCode()== SDKConstants.Codes.success){
                    edit_xh_account.setText(randomAccounBean.data.uname);
                    edit_xh_pw.setText(randomAccounBean.data.password);
                }
            }
        });


        // When the whole init config chain is present, the server's is_check value replaces the
        // checkbox default set in initView.
        if(SDKManager.getInstance().getInitBean()!=null&&SDKManager.getInstance().getInitBean().data!=null   && SDKManager.getInstance().getInitBean().data.url!=null
                &&SDKManager.getInstance().getInitBean().data.url.privacy!=null){
            select=setCheckBoxButtonDrawable(SDKManager.getInstance().getInitBean().data.url.privacy.is_check,ck_agreement);
        }
    }

    /**
     * Expects both values to have passed the checks in onClick; it sends them as given and shows
     * loading until a callback arrives.
     */
    public void doinRegistet(String userName, String password) {
        showLoading();
        HttpApi.accountRegister(new CallBack<LoginBean>() {
            @Override
            public void onError(String msg) {
                dismisLoading();
                networkConnectionFailed(getContext());
            }

            @Override
            public void onSuccess(LoginBean LoginBean) {
                dismisLoading();
                // On a success code this dialog is dismissed explicitly before DialogStack closes
                // the rest and SDKManager handles the login.
                if (LoginBean != null && LoginBean.getCode() == SDKConstants.Codes.success) {
                    dismiss();
                    DialogStack.closeAll(SDKManager.getInstance().getGameActivity());
                    SDKManager.getInstance().handleLoginSuccess(LoginBean);
                } else {
                    showShort(LoginBean.getMsg());
                }
            }
        }, userName, password);
    }

    /**
     * Shows the text of the xh_network_connection_failed string resource as a short toast,
     * resolved with the context passed in.
     */
    public void networkConnectionFailed(Context context) {
        ToastUitl.showShort(ResourcesUtil.getString(context, ResourcesUtil.getStringId(context, "xh_network_connection_failed")));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == bt_register_id) {
            // Trimmed text is read from the fields here, so surrounding spaces in random or typed
            // values are not validated or sent.
            userName = edit_xh_account.getText().toString().trim();
            password = edit_xh_pw.getText().toString().trim();
            if(!checkAccount(userName))return;
            if(!checkPassword(password))return;
            if(!checkckCheckBox(ck_agreement))return;
            doinRegistet(userName, password);

        } else if (viewId == ResourcesUtil.getIdId(getContext(), "tv_account_login")) {
            // Returns to the previous dialog on the stack rather than opening a new account
            // dialog.
            DialogStack.showPrevious(SDKManager.getInstance().getGameActivity());
        } else if (viewId == ResourcesUtil.getIdId(getContext(), "tv_phone_login")) {
            DialogManager.getInstance().showPhoneLoginDialog();
        }else if(viewId==ResourcesUtil.getIdId(getContext(),"tv_agreement")){
            // Agreement links are ignored when the init config lacks privacy data; otherwise a new
            // AgreementDialog opens the matching URL.
            if(SDKManager.getInstance().getInitBean()==null
                    ||SDKManager.getInstance().getInitBean().data==null
                    ||SDKManager.getInstance().getInitBean().data.url==null
                    ||SDKManager.getInstance().getInitBean().data.url.privacy==null)return;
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
