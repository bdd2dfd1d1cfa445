/*
 * Switch button: hands the switch broadcast's bundle to the manager, which quits the current queue
 * and restarts with that bundle.
 */
package com.zallevan.client.queue;

import android.os.Bundle;
import android.view.View;

class RetryBundleClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;
    final Bundle bundle;

    RetryBundleClickListener(AcsQueueDialogActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View v) {
        AcsQueueManager.getInstance().retryWithBundle(bundle);
    }
}
