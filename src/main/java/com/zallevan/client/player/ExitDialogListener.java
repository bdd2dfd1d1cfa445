/*
 * Tip-dialog click listener that stops and finishes the given player activity, passing 0 to
 * stopAndFinish.
 */
package com.zallevan.client.player;

import android.app.AlertDialog;

 class ExitDialogListener implements TipDialog.TipDialogClickListener {
    final AcsPlayerActivity activity;

    ExitDialogListener(AcsPlayerActivity activity){
        this.activity = activity;

    }
    @Override
    public void onClick(AlertDialog dialog) {
        this.activity.stopAndFinish(0);
    }
}
