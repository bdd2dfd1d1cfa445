package com.zallevan.client.queue;

import android.os.Handler;
import android.os.HandlerThread;

class QueueThread extends HandlerThread {
    final AcsQueueManager owner;

    QueueThread(AcsQueueManager owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Runs on the new thread once its looper exists. Until then the manager's threadHandler is
        // null.
        owner.threadHandler = new Handler(this.getLooper(), owner);
    }
}
