/*
 * Shows a server-configured notice page in a WebView, either immediately or after a delay, and can
 * block the back key. show(LoginDialogBean) stores the bean that initData and onBackPressed later
 * read. It then either shows the dialog at once or posts this Runnable, whose run method shows it.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.webkit.WebView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.LoginDialogBean;

public class LoginDialogTips extends BaseDialog implements Runnable{
    public WebView xh_wb;
    public LoginDialogBean loginDialogBean;

    public LoginDialogTips(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_logintips");
    }

    @Override
    protected void initData() {
        // Relies on show(LoginDialogBean) having stored the bean before the dialog content is set
        // up.
        xh_wb.loadUrl(loginDialogBean.data.url);
    }

    @Override
    protected void initView() {
        xh_wb = findViewById(ResourcesUtil.getIdId(getContext(), "xh_wb"));
    }


    @Override
    public void onBackPressed() {
        if (loginDialogBean != null) {
            // back == 0 swallows the back key. With no bean stored, back behaves normally.
            if (loginDialogBean.data.back==0){
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void run() {
        // Invoked from the main handler after the posted delay.
        super.show();
    }

    public void show(LoginDialogBean loginDialogBean) {
        if (loginDialogBean==null) return;
        if (loginDialogBean.data.state == 0)return;//关闭
        this.loginDialogBean = loginDialogBean;
        // interval is in minutes: 0 shows now, 2 posts a delay of 2*60*1000 = 120000 ms, and a
        // negative value shows nothing.
        if (loginDialogBean.data.interval==0){
            super.show();
        }else if (loginDialogBean.data.interval>0){
            SDKManager.getInstance().getMainHandler().postDelayed(this,loginDialogBean.data.interval*60*1000);
        }
    }
}
