/*
 * Inflates the system navigation bar layout, which has back, home and tasks buttons, into this
 * LinearLayout. It also registers the widget with the CloudPlayWidgetManager singleton.
 * Registration is called at construction and on every attach to a window, and unregistration on
 * every detach. Callers wire all three buttons to one listener and show or hide the bar as needed.
 */
package com.sq.sdk.zennorio.widget.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.R;
import com.sq.sdk.zennorio.widget.CloudPlayWidgetManager;
import com.sq.sdk.zennorio.widget.ICloudPlayWidget;

public class NavigatorBarWidget extends LinearLayout implements ICloudPlayWidget {
	private static final String TAG = "NavigatorBarWidget";

	private View mContentView;

	public NavigatorBarWidget(Context context) {
		this(context, null);
	}

	public NavigatorBarWidget(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigatorBarWidget(final Context context, final AttributeSet attrs, final int style) {
		super(context, attrs, style);
		initAttr(context, attrs);
	}

	private void initAttr(final Context context, final AttributeSet attrs) {
		Log.i(TAG, "create ...");
		// Passing this as the root attaches the inflated layout to this view, so mContentView is
		// the widget itself.
		mContentView = View.inflate(context, R.layout.sq_view_sys_nav_bar, this);
		CloudPlayWidgetManager.getInstance().register(this);
	}

	/**
	 * A value of -1 toggles the bar: if it is shown it becomes GONE, otherwise VISIBLE. Any other
	 * value, for example INVISIBLE, is applied as given. isShown also needs every ancestor to be
	 * visible, so a bar inside a hidden parent is set to VISIBLE.
	 */
	public void toggleHideOrShow(int visibility) {
		if (visibility != -1) {
			setVisibility(visibility);
		} else {
			if (isShown()) {
				setVisibility(GONE);
			} else {
				setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * All three buttons share one listener, which must tell them apart by view id.
	 */
	public void setClickedListener(OnClickListener clickedListener) {
		Log.i(TAG, "setClickedListener entry");

		ImageView btnBack = mContentView.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_back);
		ImageView btnHome = mContentView.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_home);
		ImageView btnTasks = mContentView.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_tasks);

		btnBack.setOnClickListener(clickedListener);
		btnHome.setOnClickListener(clickedListener);
		btnTasks.setOnClickListener(clickedListener);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow");
		// Registered again after a detach, which unregisters it.
		CloudPlayWidgetManager.getInstance().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
		CloudPlayWidgetManager.getInstance().unregister(this);
	}

	/**
	 * Orientation changes are ignored here.
	 */
	@Override
	public void onOrientationChange(int orientation) {

	}
}
