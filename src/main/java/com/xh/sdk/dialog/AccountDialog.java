/*
 * Shows the account-and-password login dialog with a dropdown of saved accounts. initView finds
 * each view by resource name and routes clicks to onClick, which branches on viewId. initData then
 * mirrors both inputs into userName and password through text watchers and prefills them from the
 * first stored SdkUser, so it needs initView to have run first. The dropdown and its
 * UserListAdapter are built in onWindowFocusChanged, and the history button relies on that popup
 * existing. A login tap validates input, then doinLogin calls HttpApi.accountLogin and closes all
 * dialogs on code 200.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.sdk.SDKManager;
import com.xh.sdk.adapter.UserListAdapter;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.widget.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

public class AccountDialog extends BaseDialog {


    private CheckBox ck_agreement;
    private TextView tv_quick_login;
    private TextView tv_phone_login;
    private TextView tv_forget_password;
    private ImageView xh_eye;
    private ListView userslistView;
    public Button bt_login;
    public EditTextWithDel edit_xh_account;
    public EditTextWithDel edit_xh_pw;
    public TextView tv_error_message;
    /**
     * Latest text of the two inputs, kept by the watchers in initData; onClick validates and sends
     * these instead of reading the fields.
     */
    private String userName;
    private String password;

    public AccountDialog(Context context) {
        super(context);
    }

    /**
     * Anchor for the dropdown and the source of its width.
     */
    private View root;

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_account_login");
    }

    //用户名相关
    private List<SdkUser> allSDKUsers;
    /**
     * Null until the window first gains focus.
     */
    private PopupWindow popupWindow;


    /**
     * Fills the inputs from the first stored record, or clears them when storage holds none.
     * Either way it returns early if the input views were not found.
     */
    private void readLocalUser() {
        allSDKUsers = SdkUserTable.getInstance(AppGlobals.getApplication()).getAllSDKUsers();
        //是否存在登录记录
        if (allSDKUsers != null && allSDKUsers.size() > 0) {
            SdkUser sdkUser = allSDKUsers.get(0);
            if (edit_xh_account == null || edit_xh_pw == null) {
                return;
            }
            edit_xh_account.setText(sdkUser.loginName);
            edit_xh_pw.setText(sdkUser.password);
            isShowingPsw = isShowPsw(isShowingPsw, getContext(), edit_xh_pw, xh_eye);
        } else {
            if (edit_xh_account == null || edit_xh_pw == null) {
                return;
            }
            edit_xh_account.setText("");
            edit_xh_pw.setText("");
        }

    }

    @Override
    protected void initData() {
        edit_xh_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString();
            }
        });
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
            }
        });
        // Runs after both watchers are attached, so the prefilled text also lands in userName and
        // password, and an untouched prefill can be submitted.
        readLocalUser();

        // Any link of the init chain may be null; if one is, select keeps the value set by
        // initView.
        if (SDKManager.getInstance().getInitBean() != null &&
                SDKManager.getInstance().getInitBean().data != null &&
                SDKManager.getInstance().getInitBean().data.url != null &&
                SDKManager.getInstance().getInitBean().data.url.privacy != null) {
            select = setCheckBoxButtonDrawable(SDKManager.getInstance().getInitBean().data.url.privacy.is_check, ck_agreement);
        }
    }


    /**
     * Ids are resolved by name at runtime and kept in fields because onClick compares viewId
     * against them.
     */
    public int bt_login_id;
    private int img_history_id;
    private int tv_quick_login_id;
    private int tv_forget_password_id;
    private int tv_phone_login_id;
    private int xh_eye_id;
    public int edit_xh_account_id;
    public int edit_xh_pw_id;
    public int tv_error_message_id;
    private int ck_agreement_id;

    @Override
    protected void initView() {
        goneBack();
        img_history_id = ResourcesUtil.getIdId(getContext(), "img_history");
        findViewById(img_history_id).setOnClickListener(this);

        edit_xh_account_id = ResourcesUtil.getIdId(getContext(), "edit_xh_account");
        edit_xh_pw_id = ResourcesUtil.getIdId(getContext(), "edit_xh_pw");
        tv_error_message_id = ResourcesUtil.getIdId(getContext(), "tv_error_message");
        edit_xh_account = findViewById(edit_xh_account_id);
        tv_error_message = findViewById(tv_error_message_id);
        edit_xh_pw = findViewById(edit_xh_pw_id);

        xh_eye_id = ResourcesUtil.getIdId(getContext(), "xh_eye");
        xh_eye = findViewById(xh_eye_id);
        xh_eye.setOnClickListener(this);


        tv_forget_password_id = ResourcesUtil.getIdId(getContext(), "tv_forget_password");
        tv_forget_password = findViewById(tv_forget_password_id);
        tv_forget_password.setOnClickListener(this);


        bt_login_id = ResourcesUtil.getIdId(getContext(), "bt_login");
        bt_login = findViewById(bt_login_id);
        bt_login.setOnClickListener(this);


        tv_quick_login_id = ResourcesUtil.getIdId(getContext(), "tv_quick_login");
        tv_quick_login = findViewById(tv_quick_login_id);

        InitBean initBean = SDKManager.getInstance().getInitBean();
        // Quick login stays visible when no init config is loaded and is hidden only when the
        // config says account registration is off.
        if (initBean != null && initBean.data != null && !initBean.data.common.accountReg) {
            tv_quick_login.setVisibility(View.GONE);
        }
        tv_quick_login.setOnClickListener(this);

        tv_phone_login_id = ResourcesUtil.getIdId(getContext(), "tv_phone_login");
        tv_phone_login = findViewById(tv_phone_login_id);
        tv_phone_login.setOnClickListener(this);

        //协议部分
        root = findViewById(ResourcesUtil.getIdId(getContext(), "root"));
        TextView tv_agreement = findViewById(ResourcesUtil.getIdId(getContext(), "tv_agreement"));
        tv_agreement.setOnClickListener(this);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);//抗锯齿

        TextView tv_privacy = findViewById(ResourcesUtil.getIdId(getContext(), "tv_privacy"));
        tv_privacy.setOnClickListener(this);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);//抗锯齿

        ck_agreement_id = ResourcesUtil.getIdId(getContext(), "ck_agreement");
        ck_agreement = findViewById(ck_agreement_id);
        ck_agreement.setOnClickListener(this);
        // Applies the current select value, false on first build, to the checkbox drawable.
        select = setCheckBoxButtonDrawable(select, ck_agreement);

        agreementDialog = new AgreementDialog(getContext());
    }

    private AgreementDialog agreementDialog;

    @Override
    public void onClick(View v) {
        // The superclass handler runs first, before viewId is compared below.
        super.onClick(v);
        // Checks run in the order account, password, agreement, and the first failing check stops
        // the login.
        if (viewId == bt_login_id) {
            if (!checkAccount(userName)) {
                return;
            }
            if (!checkPassword(password)) {
                return;
            }
            if (!checkckCheckBox(ck_agreement)) {
                return;
            }
            doinLogin(userName, password);
        } else if (viewId == tv_quick_login_id) {
            QuickLoginDialog registrDialog = new QuickLoginDialog(getContext());
            registrDialog.showDialog();
        } else if (viewId == tv_phone_login_id) {
            PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(getContext());
            phoneLoginDialog.showDialog();
        } else if (viewId == tv_forget_password_id) {
            DialogManager.getInstance().showForgetPasswordDialog();
        } else if (viewId == img_history_id) {
            // Reread from storage on every tap so that deletions and new logins show up; the
            // adapter gets the list only once it exists.
            ArrayList<SdkUser> allSDKUsers = (ArrayList<SdkUser>) SdkUserTable.getInstance(AppGlobals.getApplication()).getAllSDKUsers();
            if (userListAdapter != null) {
                userListAdapter.addDatas(allSDKUsers);
            }
            int[] location = new int[2];
            edit_xh_account.getLocationOnScreen(location);
            // With no saved users the dropdown is not shown at all.
            if (allSDKUsers != null && allSDKUsers.size() > 0) {
                popupWindow.showAsDropDown(root);
            }
        } else if (viewId == xh_eye_id) {
            isShowingPsw = isShowPsw(isShowingPsw, getContext(), edit_xh_pw, xh_eye);
        } else if (viewId == ResourcesUtil.getIdId(getContext(), "tv_agreement")) {
            if (SDKManager.getInstance().getInitBean() == null ||
                    SDKManager.getInstance().getInitBean().data == null ||
                    SDKManager.getInstance().getInitBean().data.url == null ||
                    SDKManager.getInstance().getInitBean().data.url.privacy == null) {
                return;
            }
            // A new AgreementDialog is made on each tap and loaded with the URL from the init
            // config.
            AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.user_agreement_url).showDialog();
        } else if (viewId == ResourcesUtil.getIdId(getContext(), "tv_privacy")) {
            if (SDKManager.getInstance().getInitBean() == null ||
                    SDKManager.getInstance().getInitBean().data == null ||
                    SDKManager.getInstance().getInitBean().data.url == null ||
                    SDKManager.getInstance().getInitBean().data.url.privacy == null) {
                return;
            }
            AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.privacy_policy_url).showDialog();
        } else if (viewId == ck_agreement_id) {
            // The current state goes in and the returned value is stored, so select follows each
            // tap on the box.
            select = setCheckBoxButtonDrawable(select, ck_agreement);
        }
    }

    private View popwindowView;

    /**
     * Rebuilds the popup, adapter and listeners every time focus is gained; by then root has been
     * laid out, so its measured width is available for the dropdown width.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            popwindowView = View.inflate(getContext(), ResourcesUtil.getLayoutId(getContext(), "xh_layout_login_popwindow"), null);
            // root is only a temporary content view here; setContentView below replaces it with
            // the inflated dropdown layout.
            popupWindow = new PopupWindow(root, root.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true) {
                @Override
                public void showAsDropDown(View anchor) {
                    final Rect r = new Rect();
                    if (anchor.getGlobalVisibleRect(r)) {//测量view的可见区域
                        final View contentView = getContentView();
                        // 如果内容控件的高度 大于 当前屏幕的可见高度, 设置列表高度为当前屏幕的可见高度
                        if (contentView.getMeasuredHeight() >= r.bottom) {
                            setHeight(r.bottom);
                        } else {//如果内容高度 小于 屏幕可见区域; 则按照包裹内容显示.
                            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The measured height can be stale before layout, so the real height
                            // is checked once layout has produced it.
                            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int height = contentView.getHeight();
                                    if (height > 0) {
                                        // Removed as soon as a positive height appears, so the
                                        // check runs once per showing.
                                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        if (height >= r.bottom) {
                                            setHeight(r.bottom);
                                            // update applies the new height to the popup that is
                                            // already showing.
                                            update();
                                        }
                                    }
                                }
                            });
                        }
                    } else { //当view不可见, 按照包裹内容显示.
                        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    super.showAsDropDown(anchor);
                }
            };
            // Touches outside the dropdown dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(popwindowView);
            //设置listview
            userslistView = popwindowView.findViewById(ResourcesUtil.getIdId(getContext(), "listView"));
            userListAdapter = new UserListAdapter(getContext());
            userslistView.setAdapter(userListAdapter);
            userslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Filling the fields also updates userName and password through the watchers
                    // before the popup closes.
                    SdkUser uname = (SdkUser) userListAdapter.getItem(position);
                    if (uname != null) {
                        edit_xh_account.setText(uname.loginName);
                        edit_xh_pw.setText(uname.password);
                        popupWindow.dismiss();
                    }
                }
            });
            userListAdapter.setDeleteUserListener(new UserListAdapter.DeleteUserListener() {
                @Override
                public void onDelete(int position) {
                    // The adapter has already removed the row, so a count of 0 means the last
                    // saved account is gone: the inputs are cleared and the popup closes.
                    // Otherwise the first remaining record fills the inputs.
                    if (userListAdapter.getCount() == 0) {
                        edit_xh_account.setText("");
                        edit_xh_pw.setText("");
                        popupWindow.dismiss();
                    } else {
                        refreshUser();
                    }
                }
            });
        }
    }

    private boolean isShowingPsw = false;
    private UserListAdapter userListAdapter;
    private boolean select = false;

    /**
     * Reads position 0 without a size check, so it is only called when the adapter still holds at
     * least one user.
     */
    private void refreshUser() {
        SdkUser item = (SdkUser) userListAdapter.getItem(0);
        if (item != null) {
            edit_xh_account.setText(item.loginName);
            edit_xh_pw.setText(item.password);
        }
    }

    @Override
    public void refreshData() {
        // Rereads storage so the inputs show the current first saved account.
        readLocalUser();
    }

    /**
     * The loading indicator shown here is dismissed first in both callbacks. On error the message
     * is dropped and a generic network failure is shown. On success only code 200 closes every
     * dialog, and any other code shows the server's message.
     */
    public void doinLogin(String uname, String pass) {
        showLoading();
        HttpApi.accountLogin(new CallBack<LoginBean>() {
            @Override
            public void onError(String message) {
                dismisLoading();
                networkConnectionFailed();
            }

            @Override
            public void onSuccess(LoginBean result) {
                dismisLoading();
                if (result.getCode() == SDKConstants.Codes.success) {
                    exitAllDialog();
                } else {
                    showShort(result.getMsg());
                }
            }
        }, uname, pass);
    }

    @Override
    public void show() {
        // Once the checkbox exists, every show resets select to false and the box to unchecked;
        // before initView has created the box, this step is skipped.
        if (ck_agreement != null) {
            select = false;
            select = setCheckBoxButtonDrawable(false, ck_agreement);
        }
        super.show();
    }
}
