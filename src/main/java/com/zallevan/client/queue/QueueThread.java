package com.zallevan.client.queue;

import android.os.HandlerThread;

/** The queue's own worker thread; AcsQueueManager makes its handler once the looper exists. */
class QueueThread extends HandlerThread {
    QueueThread(String name) {
        super(name);
    }
}
