package com.zallevan.client.player;

import android.app.AlertDialog;

/**
 * Confirm button of the terminate dialog: leaves the player screen.
 */
class PlayerDialogClickListener implements TipDialog.TipDialogClickListener {
    final AcsPlayerActivity activity;
    final int exitCode;
    final String message;

    PlayerDialogClickListener(AcsPlayerActivity activity, int exitCode, String message) {
        this.activity = activity;
        this.exitCode = exitCode;
        this.message = message;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        activity.stopAndFinish(exitCode);
    }
}
