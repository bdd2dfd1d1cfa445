package com.xh.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.tools.CommonUtils;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.widget.MyCountDownTimer;

/**
 * Base of the SDK's dialogs. onCreate sets the layout from getLayoutId, then runs initView and
 * initData once. showDialog puts the dialog on the game activity's DialogStack (hiding the one
 * below); the optional views "xh_title", "xh_back" and "xh_close" of a layout are driven by
 * setTitle, goneBack and setCloseVisibility. Input errors show in the layout's
 * "tv_error_message", or as a toast when the layout has none.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    /** Id of the view last clicked, set by onClick before subclasses compare it. */
    protected int viewId;
    private TextView xh_title;
    private View xh_back;
    private View xh_close;
    private LoadingDialog loadingDialog;
    private MyCountDownTimer countDownTimer;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        xh_title = findViewById(ResourcesUtil.getIdId(getContext(), "xh_title"));
        xh_close = findViewById(ResourcesUtil.getIdId(getContext(), "xh_close"));
        xh_back = findViewById(ResourcesUtil.getIdId(getContext(), "xh_back"));
        if (xh_back != null) {
            xh_back.setOnClickListener(this);
        }
        initView();
        initData();
    }

    /**
     * Stores the clicked id; the back view returns to the previous dialog of the stack.
     */
    @Override
    public void onClick(View v) {
        viewId = v.getId();
        if (xh_back != null && viewId == xh_back.getId()) {
            DialogStack.showPrevious(getGameActivity());
        }
    }

    private Activity getGameActivity() {
        return SDKManager.getInstance().getGameActivity();
    }

    public BaseDialog showDialog() {
        DialogStack.addDialog(getGameActivity(), this);
        return this;
    }

    /**
     * Closes this dialog; when it is the top of the stack the dialog below is shown again.
     */
    public void dismisDialog() {
        if (DialogStack.getCurDialog(getGameActivity()) == this) {
            DialogStack.showPrevious(getGameActivity());
        } else {
            DialogStack.removeDialog(getGameActivity(), this);
            dismiss();
        }
    }

    /** A cancel (the back key) closes the dialog through the stack too, as dismisDialog does. */
    @Override
    public void cancel() {
        dismisDialog();
    }

    /** Called by DialogStack before the dialog is shown again. */
    public void refreshData() {
    }

    public void exitAllDialog() {
        DialogStack.exitAllDialog(getGameActivity());
    }

    public void goneBack() {
        if (xh_back != null) {
            xh_back.setVisibility(View.GONE);
        }
    }

    public void setCloseVisibility(boolean visible) {
        if (xh_close != null) {
            xh_close.setVisibility(visible ? View.VISIBLE : View.GONE);
            xh_close.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        if (xh_title != null) {
            xh_title.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (xh_title != null) {
            xh_title.setTextColor(color);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    public void dismisLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void networkConnectionFailed() {
        showShort(ResourcesUtil.getString(getContext(), ResourcesUtil.getStringId(getContext(), "xh_network_connection_failed")));
    }

    public void showShort(String msg) {
        ToastUitl.showShort(msg);
    }

    public void showErrorMessage(TextView textView, String msg) {
        if (textView == null) {
            showShort(msg);
            return;
        }
        textView.setText(msg);
        textView.setVisibility(View.VISIBLE);
    }

    /** 60 s countdown on the get-code view; it cannot be clicked until the countdown ends. */
    public void starCountDownTimer(TextView textView) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new MyCountDownTimer(60000, 1000);
        countDownTimer.setTimeButton(textView);
        countDownTimer.start();
    }

    public void focusEdit(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    private boolean check(boolean valid, String error) {
        if (!valid) {
            showErrorMessage((TextView) findViewById(ResourcesUtil.getIdId(getContext(), "tv_error_message")), error);
        }
        return valid;
    }

    private boolean check(Pair<Boolean, String> result) {
        return check(result.first, result.second);
    }

    public boolean checkAccount(String account) {
        return check(CommonUtils.validUserName_Login(account));
    }

    public boolean checkPassword(String password) {
        return check(CommonUtils.validPassWord(password));
    }

    public boolean checkPhone(String phone) {
        return check(CommonUtils.isMobileNo(phone), "请输入正确的手机号");
    }

    public boolean checkcode(String code) {
        return check(!TextUtils.isEmpty(code), "请输入验证码");
    }

    public boolean checkName(String name) {
        return check(CommonUtils.validRealname(name));
    }

    public boolean checkId(String id) {
        return check(CommonUtils.validId(id));
    }

    public boolean checkckCheckBox(CheckBox checkBox) {
        return check(checkBox.isChecked(), "请先阅读并同意用户协议和隐私政策");
    }

    /**
     * Flips the agreement box from the given state and returns the new one. A tap has already
     * flipped the CheckBox itself, so the box and the returned state stay the same.
     */
    public boolean setCheckBoxButtonDrawable(boolean select, CheckBox checkBox) {
        checkBox.setChecked(!select);
        return !select;
    }

    /**
     * Flips the password between shown and hidden and returns true when it is now shown; the eye
     * is selected while the password shows.
     */
    public boolean isShowPsw(boolean isShowing, Context context, EditText editText, ImageView eye) {
        editText.setTransformationMethod(isShowing ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
        eye.setSelected(!isShowing);
        return !isShowing;
    }
}
