/*
 * Long-click handler that asks its PlayerFragment to show the producer message, then consumes the
 * event by returning true.
 */
package com.cylara.acsdk.widget;

import android.view.View;

/**
 * 显示消息
 */
class FragmentLongClickListener implements View.OnLongClickListener {
    private final PlayerFragment fragment;

    FragmentLongClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View arg0) {
        fragment.showProducerMessage();
        return true;
    }
}
