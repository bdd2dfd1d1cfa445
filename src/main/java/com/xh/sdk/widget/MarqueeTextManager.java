/*
 * Shows a single scrolling text banner as its own window through WindowManager, using one shared
 * instance. Each showView first removes the previous banner, then adds a new one. When given an
 * Activity, it also listens for that activity's decor view detaching and drops the banner then.
 * removeShownView clears every stored reference, so the next call starts from an empty state.
 */
package com.xh.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xh.libcommon.tools.PixUtils;
import com.xh.sdk.view.MarqueeTextView;

public class MarqueeTextManager {


    /**
     * Created on the first getInstance call and kept in a static field for the life of the
     * process.
     */
    private static MarqueeTextManager marqueeTextManager;

    private MarqueeTextView shownView;
    private WindowManager shownWindowMng;
    private View ownerDecor;
    private View.OnAttachStateChangeListener ownerListener;

    public static MarqueeTextManager getInstance() {
        if (marqueeTextManager == null) {
            marqueeTextManager = new MarqueeTextManager();
        }
        return marqueeTextManager;
    }

    /**
     * Every call replaces the window added by the previous call; it is removed when the owning
     * activity window goes away.
     */
    public void showView(Context context, View.OnClickListener onClickListener, String content) {
        // Removing first keeps at most one banner on screen across repeated calls.
        removeShownView();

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
        wp.gravity = Gravity.TOP | Gravity.START;
        // Touches outside the banner pass to windows behind it, and it never takes key focus, so
        // typing stays with the activity.
        wp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The window is placed 300 px right of the top-left corner, yet is a full screen width
        // wide.
        wp.x = 300;
        wp.y = 0;
        wp.width = PixUtils.getScreenWidth();
        wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowMng.addView(marqueeTextView, wp);
        shownView = marqueeTextView;
        shownWindowMng = windowMng;
        // With a non-Activity context no listener is registered, so the banner stays until the
        // next showView call.
        if (context instanceof Activity) {
            ownerDecor = ((Activity) context).getWindow().getDecorView();
            ownerListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    removeShownView();
                }
            };
            ownerDecor.addOnAttachStateChangeListener(ownerListener);
        }
    }

    private void removeShownView() {
        if (ownerDecor != null) {
            // The listener is detached from the old decor first, so a later detach of that
            // activity cannot remove a banner shown for a newer one.
            ownerDecor.removeOnAttachStateChangeListener(ownerListener);
            ownerDecor = null;
            ownerListener = null;
        }
        if (shownView != null) {
            // Only a banner still attached is removed through the window manager; one already
            // detached is simply dropped.
            if (shownView.getParent() != null) {
                shownWindowMng.removeViewImmediate(shownView);
            }
            shownView = null;
            shownWindowMng = null;
        }
    }
}
