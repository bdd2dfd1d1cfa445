/*
 * Shows a login banner at the top of an Activity's window. It inflates a layout, adds it through
 * the Activity's WindowManager as a non-focusable, non-touch-modal panel, and slides its content
 * down from above. After the slide-in, one Handler posts two runnables: one keeps re-attaching the
 * panel to the Activity's current window token every 500 ms, and one dismisses the panel after
 * 1000 ms. Dismissing stops the refresh, slides the content back up and removes the panel. It then
 * calls onFinish unless the change button set isChange to false. setPopOnCall must come before the
 * button is pressed or the panel is dismissed, or neither callback fires.
 */
package com.xh.sdk.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.database.SdkUser;

/**
 * <p>description：登录成功弹出框</p>
 */
public class LoginSucceedTip {
    /**
     * Built once in initView. Its token is replaced on each refresh so the panel follows the
     * Activity's current window.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Root view that is added to and removed from the WindowManager; its measured height is the
     * slide distance.
     */
    private View mViewFloat;
    /**
     * Child of the root that is moved by translationY; the root itself never moves.
     */
    private View layoutContent;
    private TextView txtTip;
    private PopOnCall popOnCall;

    public final static long ANIMATION_DURATION = 500;  //登录成功弹层动画执行时间
    /**
     * 500 * 2 = 1000 ms, the same delay show uses before it posts the dismiss.
     */
    public final static long LOGIN_SUCCEED_SHOW_INTERVAL = ANIMATION_DURATION * 2;  //登录成功弹层显示时长

    private ImageView imgHead;

    /**
     * Handler of the constructing thread; it runs both runnables and keeps their order.
     */
    private Handler mHandler = new Handler();
    private Activity mContext;
    /**
     * Cleared by the change button; while false, the slide-out ends without calling onFinish.
     */
    private boolean isChange = true;
    /**
     * Last user passed to show.
     */
    private SdkUser sdkUser;

    public interface PopOnCall {
        void onClick(View v);

        void onFinish();
    }

    /**
     * The layout is built here, so each instance holds one panel for this Activity.
     */
    public LoginSucceedTip(Activity mContext) {
        this.mContext = mContext;
        initView();
    }


    /**
     * Cancels the token refresh before animating out. The view is removed, and onFinish called only
     * when a callback is set and the change button was not pressed; exceptions are dropped.
     */
    private void dismiss() {
        try {
            mHandler.removeCallbacks(updateRunnable);
            if (mWindowManager != null) {
                // Slides from 0 to minus the height measured in show. For example, a height of 180
                // px ends at -180, just above the window's top edge.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutContent,
                        "translationY",
                        0f, -mViewFloat.getMeasuredHeight());
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.setDuration(ANIMATION_DURATION);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is removed only once the slide-out has ended, so it stays
                        // visible while it animates.
                        mWindowManager.removeView(mViewFloat);
                        if (popOnCall != null && isChange) {
                            popOnCall.onFinish();
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posted by show 1000 ms after the slide-in ends.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Re-applies the layout with the Activity's current window token, then reposts itself every
     * 500 ms until dismiss removes it.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 使浮层依附于当前Activity的窗口
                View contentView = mContext.getWindow().getDecorView();
                if (null != contentView) {
                    mLayoutParams.token = contentView.getWindowToken();
                }
                mWindowManager.updateViewLayout(mViewFloat, mLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposted even after a failure, so one bad update does not stop later refreshes.
            mHandler.postDelayed(this, ANIMATION_DURATION);
        }
    };

    /**
     * Generic so that lookups assign to typed fields without casts.
     */
    private <T extends View> T findViewById(View parentView, int id) {
        return parentView.findViewById(id);
    }

    private void initView() {
        // Layout and view ids are resolved by resource name at runtime. The null root means the
        // window's LayoutParams, not a parent's, size the view.
        mViewFloat = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, "xh_layout_auto_login"), null);
        layoutContent = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "layoutContent"));

        imgHead = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "imgHead"));
        txtTip = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "txtTip"));

        Button btnChange = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "btnChange"));
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes effect only when a callback is set; afterwards dismiss skips onFinish.
                if (popOnCall != null) {
                    popOnCall.onClick(v);
                    isChange = false;
                }
            }
        });
        //获取WindowManager
        mWindowManager = mContext.getWindowManager();
        // The flags passed here are overwritten just below. The final value is fullscreen, not
        // focusable and not touch-modal, so the game keeps focus and touches outside the panel
        // reach it.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不会获得焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 浮层外的触摸事件交给下层窗口

        // Anchored top-centre with zero offsets, which is where the slide-in starts.
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
    }

    /**
     * Returns this so it can be chained before show.
     */
    public LoginSucceedTip setPopOnCall(PopOnCall popOnCall) {
        this.popOnCall = popOnCall;
        return this;
    }

    /**
     * sdkUser must be non-null. The tip shows the phone number, or loginName when the phone is
     * null or empty.
     */
    public void show(SdkUser sdkUser) {
        this.sdkUser = sdkUser;
        this.txtTip.setText(TextUtils.isEmpty(sdkUser.phone) ? sdkUser.loginName : sdkUser.phone);

        try {
            // Measured without constraints so the height is known before the first layout pass;
            // the slide distance depends on it.
            mViewFloat.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mWindowManager.addView(mViewFloat, mLayoutParams);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutContent,
                    "translationY",
                    -mViewFloat.getMeasuredHeight(), 0f);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(ANIMATION_DURATION);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both delays count from the end of the slide-in: the token refresh starts at
                    // 500 ms and the dismiss at 1000 ms.
                    mHandler.postDelayed(updateRunnable, ANIMATION_DURATION);
                    mHandler.postDelayed(notifyRunnable, ANIMATION_DURATION * 2);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            objectAnimator.start();
        } catch (Exception e) {
            // If adding the view fails, nothing is posted, so neither dismiss nor onFinish ever
            // runs.
            LogUtil.d("添加浮标出错");
        }
    }
}
