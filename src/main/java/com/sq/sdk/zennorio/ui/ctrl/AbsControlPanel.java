package com.sq.sdk.zennorio.ui.ctrl;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.ICloudSdkListener;
import com.sq.sdk.zennorio.LaunchHelper;
import com.sq.sdk.zennorio.R;
import com.sq.sdk.zennorio.StartConfig;
import com.sq.sdk.zennorio.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Control panel over the player: a float button that opens and closes the component container,
 * which holds the subclass's layout (getCustomViewLayoutId). Its clickable views go to the
 * listener's onMenuClick, else to mOnClickMenuListener; the device list (id
 * sq_cloudplay_ctrl_panel_device_list) switches device through LaunchHelper.actionChangeDevice.
 */
public abstract class AbsControlPanel extends FrameLayout {
    /**
     * Delay in ms before an idle float button slides back to its resting place.
     */
    private static final int HIDE_BUTTON_INTERVAL = 3000;
    protected final String TAG = getClass().getSimpleName();

    protected AtomicBoolean mExpand = new AtomicBoolean(false);
    protected AtomicBoolean mShown = new AtomicBoolean(false);
    protected View.OnClickListener mOnClickMenuListener;
    protected OnShownListener mListener;
    protected View mRootComponentsView;
    protected View mFloatButton;
    protected View mComponentContainer;
    protected StartConfig mStartConfig;
    protected int mSelectedDeviceIndex;
    protected int mDeviceSize;
    protected int mMenuUIGravity = Gravity.TOP;
    /**
     * Float button place in dp.
     */
    protected int[] mFloatButtonLocation = new int[2];
    protected int[] mRootComponentViewLoc = new int[2];
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnShownListener {
        void onShown(boolean shown);
    }

    public AbsControlPanel(Context context) {
        this(context, null);
    }

    public AbsControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AbsControlPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mStartConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (mStartConfig != null) {
            mSelectedDeviceIndex = mStartConfig.getDevicePosition();
            mDeviceSize = mStartConfig.getDeviceSize();
        }
        FrameLayout container = new FrameLayout(context);
        container.setVisibility(View.GONE);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mComponentContainer = container;
        mRootComponentsView = View.inflate(context, getCustomViewLayoutId(), null);
        container.addView(mRootComponentsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.float_menu_control);
        int size = Utils.dip2px(context, 48);
        addView(button, new LayoutParams(size, size));
        mFloatButton = button;
        initBehavior();
        setComponentViewGravity(mMenuUIGravity);
        initListener();
    }

    /**
     * Places the float button and fills the device list.
     */
    protected void initBehavior() {
        ViewGroup list = (ViewGroup) mRootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_device_list);
        List<String> names = getDevicePhoneList();
        if (list == null || names == null) {
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(names.get(i));
            item.setTextColor(0xFFFFFFFF);
            int pad = Utils.dip2px(getContext(), 8);
            item.setPadding(pad, pad, pad, pad);
            item.setSelected(i == mSelectedDeviceIndex);
            item.setBackgroundColor(i == mSelectedDeviceIndex ? 0xFF2691FF : 0x00000000);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchDevice(position);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    protected void initListener() {
        mFloatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpand.get()) {
                    hideMenuItem();
                } else {
                    showMenuItem();
                }
            }
        });
        bindMenuClicks(mRootComponentsView);
    }

    private void bindMenuClicks(View view) {
        if (view.getId() == R.id.sq_cloudplay_ctrl_panel_device_list) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindMenuClicks(group.getChildAt(i));
            }
        } else if (view.isClickable()) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenuItem();
                    ICloudSdkListener listener = mStartConfig != null ? mStartConfig.getListener() : null;
                    if ((listener == null || !listener.onMenuClick(getContext(), v)) && mOnClickMenuListener != null) {
                        mOnClickMenuListener.onClick(v);
                    }
                }
            });
        }
    }

    private void switchDevice(int position) {
        hideMenuItem();
        if (position == mSelectedDeviceIndex || mStartConfig == null) {
            return;
        }
        mSelectedDeviceIndex = position;
        LaunchHelper.actionChangeDevice(getContext(), mStartConfig, position, mOnClickMenuListener);
    }

    public void setOnClickMenuListener(View.OnClickListener listener) {
        mOnClickMenuListener = listener;
    }

    protected abstract void showMenuItem();

    protected abstract void hideMenuItem();

    protected abstract int getCustomViewLayoutId();

    protected abstract List<String> getDevicePhoneList();

    public void setComponentViewGravity(int gravity) {
        mMenuUIGravity = gravity;
    }

    /**
     * Sets the float button's resting place, in dp.
     */
    protected void setFloatButtonLocXY(int x, int y) {
        mFloatButtonLocation[0] = x;
        mFloatButtonLocation[1] = y;
        mFloatButton.setX(Utils.dip2px(getContext(), x));
        mFloatButton.setY(Utils.dip2px(getContext(), y));
    }

    /**
     * Fully opaque, with no pending slide back.
     */
    protected void setFloatBtnDefaultState() {
        mHandler.removeCallbacksAndMessages(null);
        mFloatButton.setAlpha(1f);
    }

    /**
     * Slides the float button back to its resting place, dimmed, after a while without use.
     */
    protected void hideButton() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mExpand.get()) {
                    return;
                }
                ObjectAnimator.ofFloat(mFloatButton, "x", Utils.dip2px(getContext(), mFloatButtonLocation[0])).setDuration(300).start();
                mFloatButton.setAlpha(0.5f);
                mShown.set(false);
            }
        }, HIDE_BUTTON_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
