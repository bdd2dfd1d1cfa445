/*
 * Click handler for a TipDialog button: dismisses the dialog, then hands it to the confirm
 * listener when one is set.
 */
package com.zallevan.client.player;

import android.view.View;

class DialogButtonListener implements View.OnClickListener {

    final TipDialog  dialog;

    DialogButtonListener(TipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dialog.dismiss();
        if(this.dialog.confirmListener == null) return;
        this.dialog.confirmListener.onClick(this.dialog.dialog);
    }
}
