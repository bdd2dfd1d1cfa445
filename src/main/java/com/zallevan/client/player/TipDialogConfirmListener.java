/*
 * Handles a click on the dialog's root view. It does nothing when the dialog is not cancelable;
 * otherwise it dismisses the dialog and then calls the cancel callback if one is set.
 */
package com.zallevan.client.player;

import android.view.View;

class TipDialogConfirmListener implements View.OnClickListener {
    final TipDialog tipDialog;

    TipDialogConfirmListener(TipDialog tipDialog) {
        this.tipDialog = tipDialog;
    }

    @Override
    public void onClick(View view) {
        if (!this.tipDialog.cancelable) {
            return;
        }
        this.tipDialog.dialog.dismiss();
        if (this.tipDialog.cancelListener == null) {
            return;
        }
        this.tipDialog.cancelListener.onClick(this.tipDialog.dialog);
    }
}
