/*
 * Runs a HandlerThread that reports its lifecycle to its BackgroundWorker owner. onStartWork runs
 * on the new thread once its Looper is ready, and onStopWork runs on the same thread after the
 * loop has quit.
 */
package com.cylara.utils;

import android.os.HandlerThread;

class OwnedHandlerThread extends HandlerThread {
    final BackgroundWorker owner;

    OwnedHandlerThread(BackgroundWorker owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override // android.os.HandlerThread
    protected void onLooperPrepared() {
        this.owner.onStartWork();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        LogFacade.logInfo(this.owner.tag, "[HandlerThread] run.");
        super.run();
        this.owner.onStopWork();
    }
}
