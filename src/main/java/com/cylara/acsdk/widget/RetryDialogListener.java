/*
 * Retry button handler: closes the current player if there is one, then posts empty message 1200
 * to the PlayerFragment's handler.
 */
package com.cylara.acsdk.widget;

import android.content.DialogInterface;

//重试播放事件
class RetryDialogListener implements DialogInterface.OnClickListener {
    final private PlayerFragment fragment;

    RetryDialogListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        if (fragment.player != null) {
            fragment.player.close();
        }
        // Only the player is null-checked, so the handler must exist when the button is pressed.
        fragment.handler.sendEmptyMessage(1200);
    }
}
