/*
 * Dialog button handler that reports a denial to its PermissionActivity, ignoring which button or
 * dialog fired it.
 */
package com.cylara.acsdk.widget;

import android.content.DialogInterface;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    private final PermissionActivity activity;

    PermissionDialogListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.notifyDenied();
    }
}
