/*
 * Runs a HandlerThread for its owner component. The owner's onThreadStart is called once the
 * looper is ready and onThreadStop after the loop ends, and thread start (1) and stop (2) are
 * reported to the native thread checker.
 */
package com.cylara.acsdk.media;

import android.os.HandlerThread;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.utils.LogFacade;

class LoopThread extends HandlerThread {

    final HandlerComponent owner;

    LoopThread(HandlerComponent owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void onLooperPrepared() {
        owner.onThreadStart();
    }

    @Override
    public void run() {
        AcsStatistic.nativeThreadCheckerUpdate(owner.name + "-" + owner.logTag, 1);
        LogFacade.logInfo(owner.name, owner.logTag + "[HandlerThread] run.");
        super.run();
        owner.onThreadStop();
        AcsStatistic.nativeThreadCheckerUpdate(owner.name + "-" + owner.logTag, 2);
    }
}
