/*
 * Notice dialog whose text comes from setTips; its back and close controls are hidden, leaving the
 * exit-game button as the only control this class wires. The text is applied in initView and again
 * in show, so it appears whether setTips is called before the view is built or after. Exit clears
 * the dialog stack, closes this dialog and logs out.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.tools.DialogStack;

public class DurationTips   extends BaseDialog {

    private String tips;
    private TextView tv_tips;
    private RealnameInfoBean realnameInfoBean;
    public DurationTips(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "xh_ThemeAppDialog"));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_duration_tips");

    }

    private int bt_exit_game_id;
    private Button bt_exit_game;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitle("温馨提示");
        setTitleColor(Color.parseColor("#000000"));
        goneBack();
        setCloseVisibility(false);
        tv_tips = (TextView) findViewById(ResourcesUtil.getIdId(getContext(), "tv_tips"));
        bt_exit_game_id = ResourcesUtil.getIdId(getContext(), "bt_exit_game");
        bt_exit_game = findViewById(bt_exit_game_id);
        bt_exit_game.setOnClickListener(this);
        // Text is written only when it is non-empty and the view exists, so an empty tip keeps
        // whatever the layout or an earlier call put there.
        boolean fla = TextUtils.isEmpty(tips);
        if(!fla & tv_tips != null) {
            tv_tips.setText(tips);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
         // viewId is inherited from BaseDialog and read after super.onClick.
         if(viewId==bt_exit_game_id){
            // Order: every stacked dialog is removed, this one is dismissed, then logout runs with
            // this dialog's context.
            DialogStack.removeAllDialog(SDKManager.getInstance().GameActivity);
            dismiss();
            XhImp.getInstance().logout(getContext());
        }
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public void show() {
        // Runs after super.show so the view exists; DialogManager relies on this to refresh a
        // reused instance.
        super.show();
        boolean fla = TextUtils.isEmpty(tips);
        if(!fla & tv_tips != null) {
            tv_tips.setText(tips);
        }

    }
}
