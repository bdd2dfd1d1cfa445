/*
 * Cancel while waiting for a position closes the dialog first, then quits the queue.
 */
package com.zallevan.client.queue;

import android.view.View;

class QuitQueueClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    QuitQueueClickListener(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.quitQueue();
    }
}
