/*
 * Full-screen popup that shows a countdown before the app automatically leaves the cloud phone.
 * show centres it over the activity's content view, setTime rewrites the countdown text, and the
 * button dismisses it. setTime does nothing unless the popup is showing, so a caller must call
 * show first and then setTime on each tick.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritor.sy.sdk.plugin.tencent.cloudapp.R;

import java.util.Locale;

public class DelayTimeTipPopup extends PopupWindow {

    public DelayTimeTipPopup(Activity context) {
        super(LayoutInflater.from(context).inflate(R.layout.sy_cloud_app_delay_close_tip, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getContentView().findViewById(R.id.button).setOnClickListener(v -> dismiss());
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so the popup does not take key focus and the back key still goes to the
        // activity.
        this.setFocusable(false);
    }

    public void setTime(int time) {
        // Calls made before show or after dismiss are dropped, not stored for later display.
        if (isShowing()) {
            TextView textView = getContentView().findViewById(R.id.tv_delay_tip);
            if (null != textView) {
                textView.setText(String.format(Locale.CHINA, "将于（%d）s后自动退出云手机", time));
            }
        }
    }

    public DelayTimeTipPopup show(Activity context) {
        this.showAtLocation((android.view.View) context.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        return this;
    }
}
