/*
 * Confirm in the position state closes the dialog. When the manager's listener is the default UI
 * listener, it also calls onQueuingBackground; a null or other listener fails the instanceof check
 * and gets nothing.
 */
package com.zallevan.client.queue;

import android.view.View;

import com.zallevan.client.api.CloudAppDefaultQueueUiListener;
import com.zallevan.client.api.CloudAppQueueListener;

class BackgroundQueueClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    BackgroundQueueClickListener(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        final AcsQueueManager instance = AcsQueueManager.getInstance();
        final CloudAppQueueListener listener = instance.getListener();
        if (listener instanceof CloudAppDefaultQueueUiListener) {
            ((CloudAppDefaultQueueUiListener) listener).onQueuingBackground();
        }
    }
}
