/*
 * Floating mini control bar that slides out of view after a delay and expands into a menu. The
 * menu offers quit, keep-streaming, an RTT readout and a picker for the stream profile. A Handler
 * runs the slide cycle: show moves the bar to x = 0 and queues a hide, and hide moves it left.
 * Touch, click and menu code reset that cycle through hideButton. mShown decides whether a touch
 * drags the bar, and mExpand decides whether a tap opens or closes the menu. The host pushes RTT
 * JSON into setProfile, which recolors the readout by delay tier.
 */
package com.sq.sdk.zennorio.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.player.DragTouchListener;
import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.FloatUIConfig;
import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.R;
import com.sq.sdk.zennorio.StartConfig;
import com.sq.sdk.zennorio.Utils;
import com.sq.sdk.zennorio.ui.help.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ZennoRioCtlBarMini extends FrameLayout {
    /**
     * Delay in ms before a shown bar slides out. It is queued only while the menu is collapsed.
     */
    private static final int HIDE_BUTTON_INTERVAL = 3000;
    private static final int MSG_SHOW_BUTTON = 0;
    private static final int MSG_HIDE_BUTTON = 1;
    private static final String TAG = "ZennoRioCtlBarMini";
    private View mRootView;

    private ViewGroup mFloatMenuContainer;
    private ImageView mFloatMenu;
    private TextView mFloatQuit;
    private TextView mFloatRtt;
    private TextView mFloatProfile;
    private TextView mFloatKeepingStream;
    private AtomicBoolean mShown = new AtomicBoolean(false);
    private AtomicBoolean mExpand = new AtomicBoolean(false);
    private RTT mRtt;
    private PopupWindow mPopupWindow;
    private View mSelectedView;
    /**
     * MSG_SHOW_BUTTON slides the bar to x = 0 over 300 ms and queues the delayed hide.
     * MSG_HIDE_BUTTON slides it to 20 dp left of x = 0 over 300 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_BUTTON: {
                    ObjectAnimator.ofFloat(mRootView, "x", 0).setDuration(300).start();
                    mShown.set(true);
                    sendHideMessage();
                    break;
                }
                case MSG_HIDE_BUTTON: {
                    ObjectAnimator.ofFloat(mRootView, "x", -Utils.dip2px(getContext(), 20)).setDuration(300).start();
                    mShown.set(false);

                    break;
                }
            }
        }
    };

    public ZennoRioCtlBarMini(Context context) {
        this(context, null);
    }

    public ZennoRioCtlBarMini(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZennoRioCtlBarMini(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With a non-null root, View.inflate attaches the layout and returns this view itself. So
        // mRootView is the whole bar that the handler slides.
        mRootView = View.inflate(context, R.layout.sq_cloudplay_ctr_menu_mini, this);
        mFloatMenuContainer = (ViewGroup) mRootView.findViewById(R.id.float_menu_container);
        mFloatMenu = (ImageView) mRootView.findViewById(R.id.float_menu);

        // Replaces the layout's icon only when the start config supplies one.
        Bitmap bitmap = getFloatBtnImg();
        if(bitmap != null){
            mFloatMenu.setImageBitmap(null);
            mFloatMenu.setImageBitmap(bitmap);
        }

        mFloatQuit = (TextView) mRootView.findViewById(R.id.float_quit);
        mFloatRtt = (TextView) mRootView.findViewById(R.id.float_rtt);
        mFloatProfile = (TextView) mRootView.findViewById(R.id.float_profile);
        mFloatKeepingStream = (TextView) mRootView.findViewById(R.id.float_keeping_streaming);
        mFloatProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfilePop();
            }
        });
        // Under multiplexing, quitting first sets the keeping time to 0. It then stops the client
        // and finishes the host activity if the context is one.
        mFloatQuit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()){
                    CloudAppClient.setKeepingTime(0);
                }
                CloudAppClient.stop();
                Context context = ZennoRioCtlBarMini.this.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

            }
        });
        // Unlike quit, this sets the keeping time to 31536000 under multiplexing and finishes the
        // activity without calling CloudAppClient.stop().
        mFloatKeepingStream.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()){
                    CloudAppClient.setKeepingTime(31536000);
                }
                Context context = ZennoRioCtlBarMini.this.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

            }
        });
        mRootView.setOnTouchListener(new DragTouchListener(true) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the bar is slid out, returning false passes the touch on to the view's own
                // handling. That lets the click listener bring the bar back instead of dragging
                // it.
                if (!mShown.get()) {
                    return false;
                }
                return super.onTouch(v, event);
            }

            @Override
            protected void onMove(View v, float lastX, float lastY) {
                super.onMove(v, lastX, lastY);
                // Dragging cancels the pending hide, so the bar does not slide away mid-drag.
                mHandler.removeMessages(MSG_HIDE_BUTTON);
            }

            @Override
            protected void onRelease(View v) {
                // Release restarts the cycle: the bar is shown, and it hides 3000 ms later unless
                // the menu is open.
                hideButton();
            }
        });
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float realLeft = mRootView.getX();
                Log.d(TAG, "LEFT === " + realLeft);
                // A negative x means the bar is slid out (the hide position is -20 dp), so the
                // first tap only brings it back. At x >= 0 a tap toggles the menu.
                if (realLeft < 0) {
                    mHandler.sendEmptyMessage(MSG_SHOW_BUTTON);
                    return;
                }
                if (!mExpand.get()) {
                    showMenuItem();
                } else {
                    hideMenuItem();
                }
            }
        });
    }

    private void sendHideMessage() {
        // The bar never auto-hides while the menu is open.
        if (mExpand.get()) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTON, HIDE_BUTTON_INTERVAL);
    }

    private void hideButton() {
        // Drops any pending slide, queues an immediate show and, when collapsed, queues a hide
        // 3000 ms later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_SHOW_BUTTON);
        sendHideMessage();
    }

    /**
     * Container width in px. It stays -1 until the first open measures it, and is then reused by
     * every width animation.
     */
    private int mContainerWidth = -1;

    private void showMenuItem() {
        if (mExpand.get()) {
            return;
        }
        // INVISIBLE, unlike the GONE left by a previous close, keeps the container in layout, so
        // the posted runnable can read a real width.
        mFloatMenuContainer.setVisibility(View.INVISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // Crossfades the button. The close icon is swapped in when the fade-out ends, and each 300
        // ms half makes 600 ms in all.
        ObjectAnimator objectAnimatorHideButton = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 1, 0);
        objectAnimatorHideButton.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFloatMenu.setImageResource(R.drawable.ic_float_close);
            }
        });
        ObjectAnimator objectAnimatorShowButton = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 0, 1);
        animatorSet.play(objectAnimatorHideButton).before(objectAnimatorShowButton);
        animatorSet.setDuration(300);
        animatorSet.start();

        // Runs after the pending layout pass, so getWidth is non-zero on the first open. The width
        // is cached because later animations overwrite the layout width and a close leaves it at
        // 0.
        mFloatMenuContainer.post(new Runnable() {
            @Override
            public void run() {
                if (mContainerWidth <= 0) {
                    mContainerWidth = mFloatMenuContainer.getWidth();
                }
                Log.i(TAG, "width  is " + mContainerWidth);
                AnimatorSet animatorSet1 = new AnimatorSet();
                ObjectAnimator objectAnimatorShowFloatContainer = ObjectAnimator.ofFloat(mFloatMenuContainer, "alpha", 0.2f, 1);
                // Each update writes the animated int into the layout params. For example, a 240
                // px container grows from 0 to 240 px while alpha rises from 0.2 to 1 over 500 ms.
                ValueAnimator valueAnimatorShowFloatContainer = ValueAnimator.ofInt(0, mContainerWidth);
                valueAnimatorShowFloatContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = mFloatMenuContainer.getLayoutParams();
                        layoutParams.width = (Integer) animation.getAnimatedValue();
                        mFloatMenuContainer.setLayoutParams(layoutParams);
                    }
                });
                animatorSet1.play(objectAnimatorShowFloatContainer).with(valueAnimatorShowFloatContainer);
                animatorSet1.setDuration(500);
                animatorSet1.start();
                mFloatMenuContainer.setVisibility(View.VISIBLE);
            }
        });
        // Clearing every queued message keeps the bar shown while the menu is open.
        mExpand.set(true);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void hideMenuItem() {
        if (!mExpand.get()) {
            return;
        }
        // The close animation runs later from the queue, after mExpand has already been set false
        // below.
        mFloatMenuContainer.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "width  is " + mContainerWidth);
                AnimatorSet animatorSet1 = new AnimatorSet();
                ObjectAnimator objectAnimatorShowFloatContainer = ObjectAnimator.ofFloat(mFloatMenuContainer, "alpha", 1f, 0.2f);
                ValueAnimator valueAnimatorShowFloatContainer = ValueAnimator.ofInt(mContainerWidth, 0);
                valueAnimatorShowFloatContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = mFloatMenuContainer.getLayoutParams();
                        layoutParams.width = (Integer) animation.getAnimatedValue();
                        mFloatMenuContainer.setLayoutParams(layoutParams);
                    }
                });
                animatorSet1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The flag check lets a re-open within the 500 ms keep the container
                        // visible when this animation ends.
                        if (!mExpand.get()) {
                            mFloatMenuContainer.setVisibility(View.GONE);
                        }
                    }
                });
                animatorSet1.play(objectAnimatorShowFloatContainer).with(valueAnimatorShowFloatContainer);
                animatorSet1.setDuration(500);
                animatorSet1.start();

                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator objectAnimatorHideButton = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 1, 0);
                objectAnimatorHideButton.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFloatMenu.setImageResource(R.drawable.float_menu_control);
                    }
                });
                ObjectAnimator objectAnimatorShowButton = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 0, 1);
                animatorSet.play(objectAnimatorHideButton).before(objectAnimatorShowButton);
                animatorSet.setDuration(300);
                animatorSet.start();
            }
        });
        // hideButton restarts the slide cycle now that the menu counts as collapsed.
        mExpand.set(false);
        hideButton();
    }

    private View.OnClickListener mProfileClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only one option stays selected: the previous one is cleared unless it was tapped
            // again.
            if (mSelectedView != null && v != mSelectedView) {
                mSelectedView.setSelected(false);
            }
            mSelectedView = v;
            mSelectedView.setSelected(true);
            mFloatProfile.setText(((TextView) v).getText().toString());
            int id = v.getId();
            // Maps the four options to profile values 0 (auto), 1 (speed), 2 (normal) and 3
            // (high). Other ids change only the selection and the label.
            if (id == R.id.profile_auto) {
                CloudAppClient.setProfile(0);

            } else if (id == R.id.profile_speed) {
                CloudAppClient.setProfile(1);

            } else if (id == R.id.profile_normal) {
                CloudAppClient.setProfile(2);

            } else if (id == R.id.profile_high) {
                CloudAppClient.setProfile(3);

            }
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    };

    private void showProfilePop() {
        // The popup is built once, so the selected option persists between openings. Auto starts
        // selected.
        if (mPopupWindow == null) {
            View inflate = View.inflate(getContext(), R.layout.layout_profile_list, null);
            TextView profileAuto = (TextView) inflate.findViewById(R.id.profile_auto);
            TextView profileSpeed = (TextView) inflate.findViewById(R.id.profile_speed);
            TextView profileNormal = (TextView) inflate.findViewById(R.id.profile_normal);
            TextView profileHigh = (TextView) inflate.findViewById(R.id.profile_high);
            mPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Setting a background together with outside touch lets a tap outside the popup
            // dismiss it. Focusable routes keys to the popup while it shows.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
            profileAuto.setOnClickListener(mProfileClickListener);
            profileSpeed.setOnClickListener(mProfileClickListener);
            profileNormal.setOnClickListener(mProfileClickListener);
            profileHigh.setOnClickListener(mProfileClickListener);
            profileAuto.setSelected(true);
            mSelectedView = profileAuto;
        }
        // Centers a popup assumed 80 dp wide under the label. If dip2px(80) gives 160 px and the
        // label is 60 px wide, the x offset is -(160 - 60) / 2 = -50.
        mPopupWindow.showAsDropDown(mFloatProfile, -(Utils.dip2px(getContext(), 80) - mFloatProfile.getWidth()) / 2, 0);

    }


    /**
     * Reads the "rtt" field of a JSON string, converts it to ms for tiering, and shows the raw
     * text. Bad JSON or a non-integer such as "1.5s" throws before setText and is caught, leaving
     * the label unchanged.
     */
    public void setProfile(String rttDelay) {
        try {
            JSONObject jsonObject = new JSONObject(rttDelay);
            String rtt = jsonObject.optString("rtt");
            long rttMs = 0;
            // "ms" must be tested first because it also contains "s". For example, "120ms" gives
            // 120 and "2s" gives 2000.
            if (rtt.contains("ms")) {
                String recent = rtt.replace("ms", "");
                rttMs = Long.valueOf(recent);
            } else if (rtt.contains("s")) {
                String recent = rtt.replace("s", "");
                rttMs = Long.valueOf(recent) * 1000L;
            }
            Log.i(TAG,"=====rttMS====="  + rttMs);
            mFloatRtt.setText(rtt);
            RTT r = getRtt(rttMs);
            // Recolors only when the tier changes. mRtt starts null, so the first call always
            // colors the label.
            if (r == mRtt) {
                return;
            }
            mRtt = r;
            int color = getRttColor(mRtt);
            mFloatRtt.setTextColor(color);
            // Before API 23, only the top compound drawable (index 1) is tinted, through
            // DrawableCompat.
            if (Build.VERSION.SDK_INT >= 23) {
                mFloatRtt.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            } else {
                Drawable drawable = mFloatRtt.getCompoundDrawables()[1];

                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggle() {
        // Goes through the same click path, so when the bar is slid out a toggle only brings it
        // back.
        mRootView.callOnClick();
    }

    public boolean isExpand() {
        return mExpand.get();
    }

    private RTT getRtt(long rttMs) {
        RTT r = null;
        // Tiers: 99 is NICE, 100 through 200 are SLOW, and 201 or more is BAD.
        if (rttMs < 100) {
            r = RTT.NICE;
        } else if (rttMs >= 100 && rttMs <= 200) {
            r = RTT.SLOW;
        } else {
            r = RTT.BAD;
        }
        return r;
    }

    private int getRttColor(RTT rtt) {
        // Each tier has one fixed color. Anything that is not NICE or SLOW, null included, gets
        // the BAD color.
        if (RTT.NICE == rtt) {
            return Color.parseColor("#2691FF");
        } else if (RTT.SLOW == rtt) {
            return Color.parseColor("#F09536");
        } else {
            return Color.parseColor("#F50000");
        }
    }

    private void share() {
        CloudAppClient.share();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, CloudAppClient.share());
        getContext().startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping queued messages stops delayed slide animations from running on a detached view.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    private enum RTT {
        NICE,
        SLOW,
        BAD
    }

    public Bitmap getFloatBtnImg() {
        CloudSdk cloudSdk = (CloudSdk) CloudSdk.getInstance();
        StartConfig startConfig = cloudSdk.getStartConfig();
        // Returns null when there is no start config or float UI config, and the caller then keeps
        // the layout's icon.
        if (null != startConfig) {
            FloatUIConfig floatUIConfig = startConfig.getFloatUIConfig();
            if (null != floatUIConfig) {
                Log.i(TAG," getFloatBtnImg use other ");
                return UIHelper.getBitmapFromResId(getContext(), floatUIConfig.floatIconResId);
            }
        }
        //默认
        Log.i(TAG," getFloatBtnImg use default ");
        return null;
    }

    public int getFloatBtnImgHW() {
        Bitmap bitmap = getFloatBtnImg();
        int height = 0;
        // Uses the custom bitmap's height in px, or else the button's layout height, which may be
        // a negative WRAP_CONTENT or MATCH_PARENT constant. It is 0 before mFloatMenu exists.
        if (null != bitmap) {
            height = bitmap.getHeight();
        } else {
            if(null != mFloatMenu){
                ViewGroup.LayoutParams params = mFloatMenu.getLayoutParams();
                height = params.height;
            }
        }
        Log.i(TAG," getFloatBtnImgHW height =  " + height);
        return height;
    }
}
