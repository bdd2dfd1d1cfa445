/*
 * Cancel click on the queue dialog: stops the countdown, shows the queuing state again, calls
 * refuseQueue, then resumes with pollQueue.
 */
package com.zallevan.client.queue;

import android.view.View;

class QueueCancelClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    QueueCancelClickListener(AcsQueueDialogActivity dialogActivity) {
        activity = dialogActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        // A null token removes every pending callback and message on the handler, so no countdown
        // tick fires after the cancel.
        this.activity.countdownHandler.removeCallbacksAndMessages(null);
        this.activity.showQueuingState(this.activity);
        this.activity.refuseQueue();
        this.activity.pollQueue();
    }
}
