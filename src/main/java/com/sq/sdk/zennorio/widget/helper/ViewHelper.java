package com.sq.sdk.zennorio.widget.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sq.sdk.zennorio.StartConfig;
import com.sq.sdk.zennorio.widget.LoadingView;
import com.zallevan.client.widget.BaseStartLoadingView;

public final class ViewHelper {
    private static final String TAG_TRANSFER_LOADING = "sq_transfer_device_loading";
    /**
     * LaunchHelper starts the other device this long after showing the view.
     */
    private static final int TRANSFER_DELAY_MS = 1000;

    /**
     * Covers the activity with the loading view (the StartConfig's, else a LoadingView) while the
     * device switch waits, then lets it fade out.
     */
    public static void showTransferDeviceLoadingView(Activity activity, StartConfig config) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View old = content.findViewWithTag(TAG_TRANSFER_LOADING);
        if (old != null) {
            content.removeView(old);
        }
        BaseStartLoadingView view = config.getLoadingUIConfig() != null ? config.getLoadingUIConfig().startLoadingView : null;
        if (view == null) {
            view = new LoadingView(activity);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setTag(TAG_TRANSFER_LOADING);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.startLoading();
        final BaseStartLoadingView shown = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.finishLoading();
            }
        }, TRANSFER_DELAY_MS);
    }
}
