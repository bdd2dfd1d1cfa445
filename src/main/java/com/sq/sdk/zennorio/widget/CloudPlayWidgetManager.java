/*
 * Process-wide registry that passes orientation changes, show or hide states and one click
 * listener to every registered ICloudPlayWidget. The instance is created lazily on the first
 * getInstance through the holder class, which the JVM initialises once. Widgets are kept in a
 * synchronized list, and each dispatch walks a copy, so callbacks run in registration order.
 */
package com.sq.sdk.zennorio.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CloudPlayWidgetManager {
    /**
     * Holds each widget at most once: register refuses null and duplicates, and unregister does
     * nothing for unknown widgets.
     */
    private List<ICloudPlayWidget> mControlViews = Collections.synchronizedList(new LinkedList<>());

    private CloudPlayWidgetManager() {
    }

    private static class SingletonHolder {
        private static final CloudPlayWidgetManager cloudPlayWidgetManager = new CloudPlayWidgetManager();
    }

    public static CloudPlayWidgetManager getInstance() {
        return SingletonHolder.cloudPlayWidgetManager;
    }

    public void register(ICloudPlayWidget view) {
        if (null != view) {
            if (!mControlViews.contains(view)) {
                mControlViews.add(view);
            }
        }
    }

    public void unregister(ICloudPlayWidget view) {
        if (null != view) {
            if (mControlViews.contains(view)) {
                mControlViews.remove(view);
            }
        }
    }

    public void onOrientationChange(int orientation) {
        // This iteration works on a snapshot of the list, so a widget that registers or
        // unregisters during dispatch does not disturb it.
        Iterator<ICloudPlayWidget> ite = new ArrayList<>(mControlViews).iterator();
        while (ite.hasNext()) {
            ICloudPlayWidget posView = ite.next();
            if (null == posView) {
                continue;
            }
            posView.onOrientationChange(orientation);
        }
    }


    /**
     * 面板的显示和隐藏状态控制
     */
    public void onHideOrShow(int state) {
        // state is passed through unchanged; each widget decides what it means.
        Iterator<ICloudPlayWidget> ite = new ArrayList<>(mControlViews).iterator();
        while (ite.hasNext()) {
            ICloudPlayWidget posView = ite.next();
            if (null == posView) {
                continue;
            }
            posView.toggleHideOrShow(state);
        }

    }

    /**
     * Only widgets that override setClickedListener react, since the interface default ignores the
     * listener. Widgets registered after this call do not receive it.
     */
    public void onClickedListener(View.OnClickListener listener) {
        Iterator<ICloudPlayWidget> ite = new ArrayList<>(mControlViews).iterator();
        while (ite.hasNext()) {
            ICloudPlayWidget posView = ite.next();
            if (null == posView) {
                continue;
            }
            posView.setClickedListener(listener);
        }

    }
}
