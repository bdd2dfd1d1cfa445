/*
 * Shows a plain loading dialog with a text label. It keeps the window in immersive full-screen
 * mode so the system bars stay hidden over the game while it is shown.
 */
package com.xh.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;

/**
 * 转圈加载弹窗
 */
public class LoadingDialog extends Dialog {
    private TextView loading_title;

    public LoadingDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "xh_ThemeAppDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(getContext(), "xh_dialog_loading"));
        // loading_title is assigned only here, so setTitle works only after the dialog has been
        // created.
        loading_title = findViewById(ResourcesUtil.getIdId(getContext(), "loading_title"));

        // Only the navigation bar is hidden at first. The listener below applies the full
        // immersive flag set on each later visibility change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-applying the sticky immersive flags after every change puts the bars back
                // into hidden mode whenever the system reveals them.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        });
    }

    /**
     * This overloads Dialog.setTitle with a String parameter and sets the layout's label instead
     * of the window title. Calling it before onCreate hits a null loading_title.
     */
    public LoadingDialog setTitle(String title) {
        loading_title.setText(title);
        return this;
    }


}
