package com.xh.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xh.libcommon.tools.PixUtils;
import com.xh.sdk.view.MarqueeTextView;

public class MarqueeTextManager {


    private static MarqueeTextManager marqueeTextManager;

    /**
     * Created lazily on first call, without locking.
     */
    public static MarqueeTextManager getInstance() {
        if (marqueeTextManager == null) {
            marqueeTextManager = new MarqueeTextManager();
        }
        return marqueeTextManager;
    }

    /**
     * Every call adds a new window; nothing here removes it.
     */
    public void showView(Context context, View.OnClickListener onClickListener, String content) {

        MarqueeTextView marqueeTextView = new MarqueeTextView(context);
        marqueeTextView.setText(content);
        marqueeTextView.setTextSize(15);
        marqueeTextView.setCoordinateY(50);
        marqueeTextView.setScrollWidth(PixUtils.getScreenWidth());

        marqueeTextView.setOnClickListener(onClickListener);

        WindowManager windowMng = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
        wp.format = PixelFormat.RGBA_8888;
        // With TOP|START gravity, x and y are offsets from the top-left corner.
        wp.gravity = Gravity.TOP | Gravity.START;
        // Touches outside the view pass to windows behind, and key input stays with the app
        // window.
        wp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wp.x = 300;
        wp.y = 0;
        wp.width = PixUtils.getScreenWidth();
        wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowMng.addView(marqueeTextView, wp);
    }
}
