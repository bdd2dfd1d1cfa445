/*
 * Dialog button handler that, whichever button or dialog fires it, asks PermissionHelper to
 * request permissions for its PermissionActivity.
 */
package com.cylara.acsdk.widget;

import android.content.DialogInterface;

class PermissionConfirmListener implements DialogInterface.OnClickListener {
    private final PermissionActivity activity;

    PermissionConfirmListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionHelper.requestPermissions(activity);
    }
}
