package com.xh.sdk.widget.roundview.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.sdk.SDKManager;
import com.xh.sdk.dialog.FloatDialogContent;

/**
 * Float ball over the game activity. showRoundView adds the big ball (RoundWindowBigView), which
 * turns into the small ball after 3 s. The small ball can be dragged; on release it docks at the
 * nearer screen edge (isNearLeft). A tap opens the user centre (FloatDialogContent) with the
 * ball data of the login answer.
 */
public class RoundView {
    public static boolean isNearLeft = true;
    private static RoundView instance;
    private Activity activity;
    private RoundWindowBigView bigWindow;
    private ImageView smallWindow;
    private WindowManager.LayoutParams params;

    public static synchronized RoundView getInstance() {
        if (instance == null) {
            instance = new RoundView();
        }
        return instance;
    }

    public void showRoundView(Activity activity) {
        this.activity = activity;
        if (bigWindow != null || smallWindow != null) {
            return;
        }
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.token = activity.getWindow().getDecorView().getWindowToken();
        params.x = isNearLeft ? 0 : PixUtils.getScreenWidth();
        params.y = PixUtils.dp2px(120);
        bigWindow = new RoundWindowBigView(activity);
        activity.getWindowManager().addView(bigWindow, params);
    }

    public void closeRoundView(Activity activity) {
        removeBigWindow(activity);
        if (smallWindow != null) {
            this.activity.getWindowManager().removeView(smallWindow);
            smallWindow = null;
        }
    }

    public void removeBigWindow(Context context) {
        if (bigWindow != null) {
            activity.getWindowManager().removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * Replaces the big ball; does nothing once the ball was closed.
     */
    public void createSmallWindow(Context context) {
        if (bigWindow == null || smallWindow != null) {
            return;
        }
        smallWindow = new ImageView(activity);
        setSmallImage();
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FloatDialogContent(activity).addDatas(SDKManager.getInstance().getLoginBean().data.ball).show();
            }
        });
        smallWindow.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        moved |= Math.abs(dx) + Math.abs(dy) > PixUtils.dp2px(5);
                        params.x = startX + dx;
                        params.y = startY + dy;
                        activity.getWindowManager().updateViewLayout(v, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            return v.performClick();
                        }
                        isNearLeft = params.x + v.getWidth() / 2 < PixUtils.getScreenWidth() / 2;
                        params.x = isNearLeft ? 0 : PixUtils.getScreenWidth() - v.getWidth();
                        setSmallImage();
                        activity.getWindowManager().updateViewLayout(v, params);
                        return true;
                    default:
                        return false;
                }
            }
        });
        activity.getWindowManager().addView(smallWindow, params);
    }

    /** The downloaded left/right ball image of the docking side, else the placeholder ball. */
    private void setSmallImage() {
        String path = (String) SpUtils.getValue(isNearLeft ? "left_img" : "right_img", "");
        Drawable drawable = TextUtils.isEmpty(path) ? null : Drawable.createFromPath(path);
        if (drawable != null) {
            smallWindow.setImageDrawable(drawable);
        } else {
            smallWindow.setImageResource(ResourcesUtil.getDrawableId(activity, "xh_float_ball"));
        }
    }
}
