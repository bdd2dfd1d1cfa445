/*
 * Stop button handler: sends a reboot request through ExtendMessageHandler first, then closes the
 * PlayerFragment's player if one exists.
 */
package com.cylara.acsdk.widget;

import android.content.DialogInterface;

import player.sdk.cloud.helper.ExtendMessageHandler;

//停止播放
class StopDialogListener implements DialogInterface.OnClickListener {
    private final PlayerFragment fragment;

    StopDialogListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        ExtendMessageHandler.sendReboot();
        if (fragment.player != null) {
            fragment.player.close();
        }
    }
}
