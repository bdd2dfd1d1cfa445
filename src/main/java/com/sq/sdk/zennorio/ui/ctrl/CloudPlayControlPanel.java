/*
 * Adapts the base control panel to a cloud play menu: it sets the float button's start position
 * and menu gravity, supplies its own menu layout, and replaces how the menu opens and closes.
 * Opening and closing are guarded by mExpand, so each fires the click and shown callbacks once per
 * change. Both paths animate the float button and post the visibility change of
 * mComponentContainer. Device names come from the start config when it has any; otherwise they are
 * built from a string resource and a 1-based index.
 */
package com.sq.sdk.zennorio.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.R;
import com.sq.sdk.zennorio.Utils;

import java.util.ArrayList;
import java.util.List;

public class CloudPlayControlPanel extends AbsControlPanel {
    private static final int FLOAT_BTN_DEF_X = -10;
    private static final int FLOAT_BTN_DEF_Y = 50;

    private int mContainerWidth = -1;
    private int mContainerHeight = -1;

    public CloudPlayControlPanel(Context context) {
        this(context, null);
    }

    public CloudPlayControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudPlayControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CloudPlayControlPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void initBehavior(){
        super.initBehavior();
        // Runs after super.initBehavior, so this position replaces whatever the base set up.
        setFloatButtonLocXY(FLOAT_BTN_DEF_X, FLOAT_BTN_DEF_Y);

        mMenuUIGravity = 80;
    }

    @Override
    protected void initListener(){
        super.initListener();
    }


    /**
     * 显示菜单
     */
    @Override
    protected void showMenuItem() {
        // Returns at once while already open, so callbacks and animations run once per opening.
        if (mExpand.get()) {
            return;
        }

        if (mOnClickMenuListener != null) {
            mOnClickMenuListener.onClick(mFloatButton);
        }
        if(mListener != null) {
            mListener.onShown(true);
        }
        try {
            if(mRootComponentsView != null) {
                TextView tTitle = (TextView) mRootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
                // The index lookup is inside the try block, so a mSelectedDeviceIndex outside the
                // name list throws and is swallowed, which also skips setFloatBtnDefaultState.
                if(tTitle != null && mStartConfig.getDeviceNameList() != null) {
                    tTitle.setText(mStartConfig.getDeviceNameList().get(mSelectedDeviceIndex));
                }

                setFloatBtnDefaultState();
            }
        } catch (Exception e){e.printStackTrace();}

        mComponentContainer.setVisibility(View.INVISIBLE);
        // Double-click mode only pulses the button. AnimatorSet.setDuration gives each child 300
        // ms, so the fade-out and fade-in take 600 ms in all. In the other mode the button slides
        // to x = 0 and mShown is set.
        if (mStartConfig != null && mStartConfig.isDoubleClickOpenFloatMenu()) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimatorHideButton = ObjectAnimator.ofFloat(mFloatButton, "alpha", 1, 0);
            objectAnimatorHideButton.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mFloatButton.setAlpha(1.0f);
                }
            });
            ObjectAnimator objectAnimatorShowButton = ObjectAnimator.ofFloat(mFloatButton, "alpha", 0, 1);
            animatorSet.play(objectAnimatorHideButton).before(objectAnimatorShowButton);
            animatorSet.setDuration(300);
            animatorSet.start();
        } else {
            ObjectAnimator.ofFloat(mFloatButton, "x", 0).setDuration(300).start();
            mShown.set(true);
        }
        
        // Posting puts the container's return to VISIBLE behind work already queued on the view,
        // so it stays INVISIBLE while the button animation starts.
        mComponentContainer.post(new Runnable() {
            @Override
            public void run() {
                mComponentContainer.setVisibility(View.VISIBLE);
            }
        });
        
        // Clearing the base handler's queue means earlier messages cannot run while the menu is
        // open.
        mExpand.set(true);
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 隐藏菜单
     */
    @Override
    protected void hideMenuItem() {
        if (!mExpand.get()) {
            return;
        }
        if (mOnClickMenuListener != null) {
            mOnClickMenuListener.onClick(mFloatButton);
        }
        if(mListener != null) {
            mListener.onShown(false);
        }

        // Only double-click mode slides the button back, to mFloatButtonLocation[0] converted from
        // dp to px, and clears mShown.
        if (mStartConfig != null && mStartConfig.isDoubleClickOpenFloatMenu()) {
            ObjectAnimator.ofFloat(mFloatButton, "x", Utils.dip2px(getContext(), mFloatButtonLocation[0])).setDuration(300).start();

            mShown.set(false);
        }

        // GONE frees the container's layout space. Posting orders this after any visibility change
        // that showMenuItem still has queued.
        mComponentContainer.post(new Runnable() {
            @Override
            public void run() {
                mComponentContainer.setVisibility(View.GONE);
            }
        });

        mExpand.set(false);

        hideButton();
    }

    @Override
    protected int getCustomViewLayoutId(){
        return R.layout.sq_layout_cloudplay_ctr_menu_default;
    }
    
    @Override
    public void setComponentViewGravity(int gravity) {
        super.setComponentViewGravity(gravity);

        try {
            if(mRootComponentsView != null) {
                // The cast expects FrameLayout params. Any other type throws ClassCastException,
                // which is caught below and leaves this view's gravity unchanged.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mRootComponentsView.getLayoutParams();
                lp.gravity = gravity;
                mRootComponentsView.setLayoutParams(lp);
                mRootComponentsView.invalidate();
                // The location is read right away, before the layout requested by setLayoutParams
                // runs, so it holds the position from the last layout.
                mRootComponentsView.getLocationInWindow(mRootComponentViewLoc);
                Log.d(TAG, "setComponentViewGravity gravity = " + gravity + ", loc = " + mRootComponentViewLoc[0] + ", " + mRootComponentViewLoc[1]);
            }
        } catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected List<String> getDevicePhoneList() {
        // Configured names win whenever the list is non-empty.
        if(mStartConfig != null && mStartConfig.getDeviceNameList() != null && mStartConfig.getDeviceNameList().size() > 0) {
            return mStartConfig.getDeviceNameList();
        }

        if(mDeviceSize <= 0) {
            return null;
        }

        // For example, mDeviceSize 3 yields the resource text followed by 1, 2 and 3.
        List<String> names = new ArrayList<String>(mDeviceSize);
        for (int i = 1; i <= mDeviceSize; i++) {
            names.add(getContext().getString(R.string.sq_cloudplay_my_device) + i);
        }
        return names;
    }
    

}
