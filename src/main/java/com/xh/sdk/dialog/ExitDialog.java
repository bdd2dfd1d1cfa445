/*
 * Exit confirmation whose result goes to SDKManager's exit listener. initData stores SDKManager's
 * exit-game bean. Tapping the image opens that bean's url, and nothing happens if no bean was
 * stored. Cancel reports failure with an empty message and dismisses. Confirm reports success and
 * does not dismiss the dialog itself.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.sdk.tools.Utils;

public class ExitDialog extends BaseDialog {

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_exitgame");
    }

    private int xh_cancel_id;
    private int xh_confirm_id;
    public ImageView xh_iv_exit;
    private Button xh_cancel;
    private Button xh_confirm;
    public ExitGameBean exitGameBean;

    @Override
    protected void initData() {
         // Read when the dialog initialises, so the image opens the bean present at that time.
         exitGameBean = SDKManager.getInstance().getmExitGameBean();
    }

    @Override
    protected void initView() {
        xh_iv_exit = findViewById(ResourcesUtil.getIdId(getContext(), "xh_iv_exit"));
        xh_iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(exitGameBean !=null){
                    Utils.loadUrl(exitGameBean.data.url);
                }
            }
        });
        xh_cancel_id = ResourcesUtil.getIdId(getContext(), "xh_cancel");
        xh_cancel = findViewById(xh_cancel_id);
        xh_cancel.setOnClickListener(this);

        xh_confirm_id = ResourcesUtil.getIdId(getContext(), "xh_confirm");
        xh_confirm = findViewById(xh_confirm_id);
        xh_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener is fetched on each click and used without a null check, so one must be
        // registered before either button is pressed.
        IExitListener iExitListener = SDKManager.getInstance().getiExitListener();
        if (viewId == xh_cancel_id) {
            iExitListener.onFailed("");
            dismiss();
        } else if (viewId == xh_confirm_id) {
            iExitListener.onSuccess();
        }
    }
}
