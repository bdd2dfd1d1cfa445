/*
 * Sends the quit-queue request for the bundle captured at construction. quitQueueAsync posts it to
 * the worker, and the switch case runs it inline. Exceptions are printed and swallowed, so a
 * failed quit does not stop the switch's restart.
 */
package com.zallevan.client.queue;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.request.CloudAppRequestManager;

class QuitQueueTask implements Runnable {
    final AcsQueueManager owner;
    final Context context;
    final Bundle bundle;

    QuitQueueTask(AcsQueueManager owner, Context context, Bundle bundle) {
        this.owner = owner;
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        try {
            CloudAppRequestManager.getRequest().quitQueue(this.context, this.bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
