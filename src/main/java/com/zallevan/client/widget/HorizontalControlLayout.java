/*
 * Floating control bar that slides in from the left edge, slides back out after 3 seconds without
 * activity, and toggles its menu row between expanded and collapsed. A root tap goes to
 * RootClickListener, which either brings the bar back or calls collapseMenu or expandMenu. The
 * sliding is done by MenuHandler messages 0 (in) and 1 (out), which write the shown flag. The
 * hidden flag records a collapsed menu and stops the auto-hide while it is set. setProfile colours
 * the round-trip-time label by level, and the profile popup sends one of four profile indexes to
 * CloudAppClient.
 */
package com.zallevan.client.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallevan.client.utils.Utils;
import com.sq.sdk.zennorio.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class HorizontalControlLayout extends FrameLayout {

    private static final String TAG = "HorizontalControlLayout";

    /**
     * Set true by MenuHandler message 0 (slid in) and false by message 1 (slid out).
     */
    AtomicBoolean shown = new AtomicBoolean(false);
    /**
     * True while the menu row is collapsed. expandMenu and collapseMenu each return early when the
     * flag already matches what they would set.
     */
    AtomicBoolean hidden = new AtomicBoolean(false);

    View contentView;
    TextView profileView;

    PopupWindow profilePopup;
    ImageView menuIcon;
    ViewGroup menuContainer;
    /**
     * Built with the layout, so it binds to the Looper of the thread that constructs it. It is set
     * to null on detach and rebuilt on attach.
     */
    Handler hideHandler = new MenuHandler(this);

    /**
     * Stays -1 until assigned. MenuCollapseRunnable animates the container width from this value
     * down to 0.
     */
    int menuWidth = -1;

    private TextView quitView;
    private TextView rttView;
    private TextView shareView;

    /**
     * rtt类型 NICE：小于100ms；SLOW：100<=x<=200ms；BAD：>200ms
     */
    private enum RTT {
        NICE, SLOW, BAD
    }

    /**
     * Last RTT level applied, null before the first parsed setProfile. Because toRttLevel never
     * returns null, the first successful call always applies a colour.
     */
    private RTT currentRtt;
    /**
     * Profile item that currently carries the selected state. It starts as the auto item when the
     * popup is first built.
     */
    View selectedProfileView;

    private View.OnClickListener profileClickListener = new ProfileItemClickListener(this);

    public HorizontalControlLayout(Context context) {
        this(context, null);
    }

    public HorizontalControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Drops any pending slide, slides the bar in at once, and queues a slide-out 3 s later.
     */
    final void showMenu() {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessage(0);
        scheduleAutoHide();
    }

    /**
     * Acts only when the menu is collapsed. The animation is queued on the UI thread through
     * menuContainer.post.
     */
    public final void expandMenu() {
        if (!hidden.get()) {
            return;
        }
        menuContainer.post(new MenuCollapseRunnable(this));
        // The flag must be cleared before showMenu, because scheduleAutoHide inside it returns
        // early while hidden is true.
        hidden.set(false);
        showMenu();
    }

    final void collapseMenu() {
        if (hidden.get()) {
            return;
        }
        // Pending handler messages are dropped at the end, and the hidden flag now blocks
        // scheduleAutoHide, so a collapsed bar is not slid away.
        menuContainer.setVisibility(View.INVISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuIcon, "alpha", 1f, 0f);
        animator.addListener(new CloseIconAnimListener(this));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(menuIcon, "alpha", 0f, 1f);
        // The icon fades out, CloseIconAnimListener swaps its image, then it fades back in. The
        // set's 300 ms duration applies to each child animation.
        animatorSet.play(animator).before(animator2);
        animatorSet.setDuration(300);
        animatorSet.start();
        menuContainer.post(new ShowLayoutRunnable(this));
        hidden.set(true);
        hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The popup is built once and reused. A transparent background together with outside-touchable
     * lets a tap outside the popup dismiss it.
     */
    final void showProfileMenu() {
        if (profilePopup == null) {
            View layout = View.inflate(getContext(), R.layout.layout_profile_list, null);
            TextView auto = layout.findViewById(R.id.profile_auto);
            TextView speed = layout.findViewById(R.id.profile_speed);
            TextView normal = layout.findViewById(R.id.profile_normal);
            TextView high = layout.findViewById(R.id.profile_high);
            profilePopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            profilePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            profilePopup.setOutsideTouchable(true);
            profilePopup.setTouchable(true);
            profilePopup.setFocusable(true);
            auto.setOnClickListener(profileClickListener);
            speed.setOnClickListener(profileClickListener);
            normal.setOnClickListener(profileClickListener);
            high.setOnClickListener(profileClickListener);
            auto.setSelected(true);
            selectedProfileView = auto;
        }

        // The x offset centres an 80 dp wide popup under profileView. If 80 dp converts to 240 px
        // and the label is 120 px wide, the offset is -(240 - 120) / 2 = -60.
        profilePopup.showAsDropDown(profileView,
                -(Utils.dpToPx(getContext(), 80) - profileView.getWidth()) / 2,
                0);
    }

    public boolean isMenuHidden() {
        return hidden.get();
    }

    /**
     * Fires RootClickListener, just as a tap on the root view would.
     */
    public void performCaptureClick() {
        contentView.callOnClick();
    }

    /**
     * 菜单未展开时，3秒后自动滑出隐藏
     */
    final void scheduleAutoHide() {
        if (hidden.get()) {
            return;
        }
        // Message 1 makes MenuHandler slide the bar 20 dp past the left edge. showMenu and the
        // root tap clear it beforehand.
        hideHandler.sendEmptyMessageDelayed(1, 3000);
    }

    private void initViews(Context context) {

        // With this layout passed as root, the inflated views are attached to it and inflate
        // returns this layout itself, so contentView is this view.
        contentView = inflate(context, R.layout.view_horizontain_control, this);
        menuContainer = contentView.findViewById(R.id.float_menu_container);
        menuIcon = contentView.findViewById(R.id.float_menu);
        quitView = contentView.findViewById(R.id.float_quit);
        rttView = contentView.findViewById(R.id.float_rtt);
        profileView = contentView.findViewById(R.id.float_profile);
        shareView = contentView.findViewById(R.id.float_share);
        View imgCapture = contentView.findViewById(R.id.float_capture);

        profileView.setOnClickListener(new HorizontalClickListener(this));

        contentView.setOnTouchListener(new HorizontalTouchListener(this, true));
        contentView.setOnClickListener(new RootClickListener(this));

        imgCapture.setOnClickListener(new CaptureClickListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hideHandler == null) {
            hideHandler = new MenuHandler(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending messages stops a delayed slide from animating a detached view.
        // onAttachedToWindow rebuilds the handler.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
    }

    public void setProfile(String stat) {

        try {
            // Expects JSON with an "rtt" string such as "85ms" or "2s".
            JSONObject jsonObject = new JSONObject(stat);
            String rtt = jsonObject.optString("rtt");
            long rttMs = 0;
            // "ms" is tested first because it also contains "s". For example, "150ms" gives 150,
            // "2s" gives 2000, and a missing or unitless rtt gives 0.
            if (rtt.contains("ms")) {
                rttMs = Long.valueOf(rtt.replace("ms", ""));
            } else if (rtt.contains("s")) {
                rttMs = Long.valueOf(rtt.replace("s", "")) * 1000;
            }
            Log.i(TAG, "=====rttMS=====" + rttMs);

            // The label is updated on every call. The colour work below runs only when the level
            // changes.
            rttView.setText(rtt);
            RTT newRtt = toRttLevel(rttMs);
            //rtt level 未发生改变 直接return 不进行其他操作
            if (newRtt == currentRtt) {
                return;
            }
            currentRtt = newRtt;
            int color = rttColor(newRtt);
            rttView.setTextColor(color);

            Drawable[] drawables = rttView.getCompoundDrawables();

            // From API 23 the view tints all of its compound drawables. Older versions tint only
            // drawables[1], the top one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                rttView.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(drawables[1], ColorStateList.valueOf(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Thresholds: under 100 ms is NICE, 100 to 200 inclusive is SLOW, and above 200 is BAD. For
     * example, 200 is SLOW and 201 is BAD.
     */
    private RTT toRttLevel(long rtt) {

        if (rtt < 100) {
            return RTT.NICE;
        }

        if (rtt >= 100 && rtt <= 200) {
            return RTT.SLOW;
        }

        return RTT.BAD;
    }

    /**
     * Maps a level to the colour used for both the text and the tint. Any level other than NICE or
     * SLOW falls through to the last colour.
     */
    private int rttColor(RTT rtt) {

        if (RTT.NICE == rtt) {
            return Color.parseColor("#2691FF");
        }

        if (RTT.SLOW == rtt) {
            return Color.parseColor("#F09536");
        }

        return Color.parseColor("#F50000");
    }
}
