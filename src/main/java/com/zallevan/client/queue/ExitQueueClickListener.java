/*
 * Confirm in the error state closes the dialog, then quits the queue through the activity's
 * helper.
 */
package com.zallevan.client.queue;

import android.view.View;

class ExitQueueClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    ExitQueueClickListener(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.quitQueue();
    }
}
