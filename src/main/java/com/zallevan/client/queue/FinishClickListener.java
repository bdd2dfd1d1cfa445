/*
 * Click listener that closes the queue dialog activity it was built with, calling finish first and
 * then that activity's quitQueue.
 */
package com.zallevan.client.queue;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    FinishClickListener(AcsQueueDialogActivity dialogActivity) {
        activity = dialogActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        this.activity.finish();
        this.activity.quitQueue();
    }
}
