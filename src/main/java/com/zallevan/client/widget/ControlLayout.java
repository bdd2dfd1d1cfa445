package com.zallevan.client.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sq.sdk.zennorio.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Floating control button that can be dragged, slides partly off the left edge when idle (3 s) and
 * opens a menu (the profile list) next to itself on tap.
 */
public class ControlLayout extends FrameLayout {
    final AtomicBoolean shown = new AtomicBoolean(true);
    final AtomicBoolean expanded = new AtomicBoolean(false);
    final Handler hideHandler = new ControlLayoutHandler(this);
    View menuView;
    int menuHeight;

    public ControlLayout(Context context) {
        this(context, null);
    }

    public ControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.float_menu_control);
        setOnClickListener(new MenuClickListener(this));
        setOnTouchListener(new ControlLayoutDragListener(this, true, this));
        scheduleAutoHide();
    }

    /** The menu is added to the parent beside this button, hidden until toggled. */
    void initMenuView() {
        menuView = View.inflate(getContext(), R.layout.layout_profile_list, null);
        menuView.setVisibility(View.GONE);
        ((ViewGroup) getParent()).addView(menuView);
        menuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        menuHeight = menuView.getMeasuredHeight();
    }

    void resetMenuState() {
        expanded.set(false);
        scheduleAutoHide();
    }

    void scheduleAutoHide() {
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, 3000);
    }

    void toggleMenu() {
        if (menuView == null) {
            initMenuView();
        }
        if (expanded.get()) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(menuView, "alpha", 1f, 0f).setDuration(300);
            fadeOut.addListener(new ControlLayoutHideListener(this));
            fadeOut.start();
        } else {
            expanded.set(true);
            hideHandler.removeMessages(1);
            menuView.setX(getX() + getWidth());
            menuView.setY(getY() + getHeight() / 2 - menuHeight / 2);
            menuView.setAlpha(1f);
            menuView.setVisibility(View.VISIBLE);
        }
    }
}
