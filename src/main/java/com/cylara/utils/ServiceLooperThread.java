/*
 * HandlerThread that calls its ServiceEx back on the worker thread: onWorkerLooperPrepared before
 * the loop starts and onWorkerThreadFinished after the loop quits.
 */
package com.cylara.utils;

import android.os.HandlerThread;

class ServiceLooperThread extends HandlerThread {
    final ServiceEx owner;

    ServiceLooperThread(ServiceEx owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void onLooperPrepared() {
        owner.onWorkerLooperPrepared();
    }

    @Override
    public void run() {
        super.run();
        owner.onWorkerThreadFinished();
    }
}
