/*
 * "Wait again" in the switch state keeps the current queue by asking the helper to poll again.
 */
package com.zallevan.client.queue;

import android.view.View;

class PollingClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    PollingClickListener(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pollQueue();
    }
}
