/*
 * Long-click handler that shows the PlayerFragment's settings fragment through a child fragment
 * transaction and hands it the player. The click is consumed even when no settings fragment
 * exists.
 */
package com.cylara.acsdk.widget;

import android.view.View;

/**
 * 启动设置界面
 */
class PanelLongClickListener implements View.OnLongClickListener {

    private final PlayerFragment fragment;

    PanelLongClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        if (fragment.settingsFragment != null) {
            fragment.getChildFragmentManager().beginTransaction().show(fragment.settingsFragment).commit();
            fragment.settingsFragment.setPlayer(fragment);
        }
        return true;
    }
}
