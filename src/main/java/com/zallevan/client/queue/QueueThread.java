package com.zallevan.client.queue;

import android.os.HandlerThread;

/** The queue's own worker thread; AcsQueueManager makes its handler once the looper exists. */
class QueueThread extends HandlerThread {
    final AcsQueueManager owner;

    QueueThread(AcsQueueManager owner, String name) {
        super(name);
        this.owner = owner;
    }
}
