/*
 * Long-click handler that asks its PlayerFragment to show the consumer message and consumes the
 * event.
 */
package com.cylara.acsdk.widget;

import android.view.View;

//播放长点击事件
class PlayerLongClickListener implements View.OnLongClickListener {
    private final PlayerFragment fragment;

    PlayerLongClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View arg0) {
        fragment.showConsumerMessage();
        return true;
    }
}
