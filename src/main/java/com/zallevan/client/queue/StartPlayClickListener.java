/*
 * Enter-game button: closes the dialog, then calls the helper's startPlay with a null argument.
 */
package com.zallevan.client.queue;

import android.view.View;

class StartPlayClickListener implements View.OnClickListener {
    final AcsQueueDialogActivity activity;

    StartPlayClickListener(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.startPlay();
    }
}
