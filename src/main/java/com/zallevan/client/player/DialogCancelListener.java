/*
 * Handles a click on the tip dialog's cancel button: it dismisses the dialog first, then calls the
 * cancel callback if one was supplied.
 */
package com.zallevan.client.player;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final TipDialog tipDialog;
    DialogCancelListener(TipDialog tipDialog) {
        this.tipDialog = tipDialog;
    }

    @Override
    public void onClick(View view) {
        this.tipDialog.dialog.dismiss();
        if (this.tipDialog.cancelListener == null) {
            return;
        }
        this.tipDialog.cancelListener.onClick(this.tipDialog.dialog);
    }
}
