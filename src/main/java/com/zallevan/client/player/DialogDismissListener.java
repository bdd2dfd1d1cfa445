/*
 * When a TipDialog is dismissed, restores immersive full-screen mode. It uses the hosting
 * Activity's window when the dialog context is an Activity, and otherwise the dialog's own window.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.content.DialogInterface;

import com.zallevan.client.utils.Utils;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final TipDialog dialog;

    DialogDismissListener(TipDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(this.dialog.context != null && this.dialog.context instanceof Activity) {
            Utils.setFullScreenImmersive(((Activity) this.dialog.context).getWindow());
        }else {
            Utils.setFullScreenImmersive(this.dialog.dialog.getWindow());
        }
    }
}
