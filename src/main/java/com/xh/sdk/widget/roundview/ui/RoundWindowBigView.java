/*
 * The expanded floating panel, inflated on the left or right according to RoundView.isNearLeft. It
 * shows an image from the file path saved under "full_img". Three seconds after construction it
 * asks RoundView to create the small window and remove the big one.
 */
package com.xh.sdk.widget.roundview.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xh.libcommon.tools.SpUtils;
import com.xh.sdk.SDKManager;
import com.xh.sdk.widget.roundview.FileUtil;

public class RoundWindowBigView extends LinearLayout {
    private ImageView iv_content = null;
    private View msg = null;
    private Context context;


    public RoundWindowBigView(final Context context) {
        super(context);
        this.context = context;
        // The side is read once at construction, so later changes to isNearLeft do not affect an
        // existing panel.
        if (RoundView.isNearLeft) {
            LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "xh_pop_left"), this);

        } else {
            LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context, "layout", "xh_pop_right"), this);
        }
        iv_content = (ImageView)findViewById(FileUtil.getResIdFromFileName(context, "id", "iv_content"));
        msg = (View)findViewById(FileUtil.getResIdFromFileName(context, "id", "round_msg"));
        setupViews();

        String url = (String) SpUtils.getValue("full_img", "");
        if (!TextUtils.isEmpty(url)) {
            // createFromPath yields null if the file cannot be decoded, and setting null leaves
            // the image view empty.
            Drawable drawable = Drawable.createFromPath(url);
            iv_content.setImageDrawable(drawable);
        }

    }

    private void setupViews() {
        // Each new instance schedules its own collapse on the main handler. The small window is
        // created before the big one is removed, so one of them is always showing.
        SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RoundView.getInstance().createSmallWindow(context);
                RoundView.getInstance().removeBigWindow(context);
            }
        }, 3000);
    }

    public void hideRoundMsg() {
        msg.setVisibility(GONE);
    }

    public void showRoundMsg() {
        msg.setVisibility(VISIBLE);
    }

    public void setVisibilityState(int visibility) {
        this.setVisibility(visibility);
    }
}
