/*
 * Touch handler for the player view that intercepts a touch while the control layout's menu is
 * open. It closes the menu and consumes the event; otherwise it returns false so the touch passes
 * on.
 */
package com.zallevan.client.player;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener {

    final  AcsPlayerActivity activity;

    PlayerTouchListener (AcsPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // "hidden" is HorizontalControlLayout's name for the opened menu; expandMenu closes it.
        if(activity.menuControlLayout.isMenuHidden()){
            activity.menuControlLayout.expandMenu();
            return true;
        }
        return false;
    }
}
