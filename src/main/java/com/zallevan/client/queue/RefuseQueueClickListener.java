/*
 * Cancel in the optimal ready state closes the dialog, refuses the turn, then quits: the same
 * sequence as the countdown reaching zero.
 */
package com.zallevan.client.queue;

import android.view.View;

class RefuseQueueClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    RefuseQueueClickListener(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.refuseQueue();
        activity.quitQueue();
    }
}
