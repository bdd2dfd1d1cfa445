/*
 * Base for filters that do their work on their own thread, which calls onThreadStart, then loops
 * on loopOnce until the stop flag is set or the thread is interrupted, then calls onThreadExit.
 * configure creates and starts the thread once. stop interrupts it. release sets the stop flag,
 * interrupts, joins and drops the thread. process always returns false, so frames pushed to such a
 * filter are not taken.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.utils.LogFacade;

public abstract class ThreadedFilter extends BaseComponent implements Runnable {
    private Thread thread;

    public ThreadedFilter(String tag, int id, Filter next) {
        super(tag, id, next);
    }

    @Override
    public boolean process(Object item) {
        return false;
    }

    @Override
    public void release() {
        // join waits until run has finished, including onThreadExit, before this returns.
        // Exceptions during the join are swallowed, and thread is cleared in every case.
        if (thread != null) {
            try {
                stopRequested = true;
                final long quitTime = Clock.now();
                LogFacade.logInfo(name, logTag + "[Thread] quit.");
                thread.interrupt();
                thread.join();
                LogFacade.logInfo(name, logTag + "[Thread] exit. t=" + (Clock.now() - quitTime));
            } catch (Exception e) {
            } finally {
                thread = null;
            }
        }
    }

    @Override
    public void run() {
        AcsStatistic.nativeThreadCheckerUpdate(name + "-" + logTag, 1);
        onThreadStart();
        // Exceptions from loopOnce are logged and the loop goes on. A caught
        // InterruptedException clears the interrupt flag, leaving stopRequested to end the loop.
        while (!stopRequested && !Thread.currentThread().isInterrupted()) {
            try {
                loopOnce();
            } catch (Exception e) {
                LogFacade.logInfo(name, logTag + "[Thread] loop error: " + e);
            }
        }
        onThreadExit();
        AcsStatistic.nativeThreadCheckerUpdate(name + "-" + logTag, 2);
    }

    @Override
    public void configure(Bundle bundle) {
        // The thread starts only after the base configuration, so its first loopOnce sees that
        // configuration. Later configure calls reuse the existing thread.
        super.configure(bundle);
        if (thread == null) {
            thread = new Thread(this, name);
            thread.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Only an interrupt is sent here; the thread reference is kept so release can still join
        // it.
        if (thread != null) {
            LogFacade.logInfo(name, logTag + "[Thread] interrupt.");
            thread.interrupt();
        }
    }

    protected abstract void onThreadStart();

    protected abstract void onThreadExit();

    protected abstract void loopOnce();
}
