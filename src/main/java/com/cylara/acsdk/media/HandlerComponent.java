/*
 * Runs a component's work on its own HandlerThread, with the component itself as the
 * Handler.Callback for messages keyed only by their what code. configure creates the thread and
 * its Handler once, and the send methods post onto that thread. stop interrupts the thread, while
 * release quits and joins it and drops both references so that a later configure starts a fresh
 * one.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cylara.acsdk.core.Clock;
import com.cylara.utils.LogFacade;

/**
 * 使用HandlerThread
 */


public abstract class HandlerComponent extends BaseComponent implements Handler.Callback {
    private Handler handler;
    private HandlerThread handlerThread;

    public HandlerComponent(String name, int type, Filter owner) {
        super(name, type, owner);
    }

    protected final Handler getHandler() {
        return handler;
    }

    protected abstract void onThreadStart();

    protected abstract void onThreadStop();

    public final void sendWhat(int what) {
        enqueue(Message.obtain(null, what), 0);
    }

    protected final void sendWhatDelayed(int what, long delay) {
        enqueue(Message.obtain(null, what), delay);
    }

    @Override
    public void release() {
        if (handlerThread != null) {
            try {
                stopRequested = true;
                long t = Clock.now();
                LogFacade.logInfo(name, logTag + "[HandlerThread] quit.");
                // Pending messages are cleared before quitting and again after join, so none
                // queued during the wait stays behind. Failures are swallowed, and the finally
                // block still nulls both fields.
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                handlerThread.interrupt();
                handlerThread.join();
                handler.removeCallbacksAndMessages(null);
                LogFacade.logInfo(name, logTag + "[HandlerThread] exit. t=" + (Clock.now() - t));
            } catch (Exception e) {
            } finally {
                handlerThread = null;
                handler = null;
            }
        }
    }

    @Override
    public void configure(Bundle cfg) {
        super.configure(cfg);
        if (handlerThread == null) {
            handlerThread = new LoopThread(this, name);
            handlerThread.start();
            // getLooper() waits until the new thread has prepared its looper, so the Handler is
            // bound only after the thread is running.
            handler = new Handler(handlerThread.getLooper(), this);

        }
    }

    protected final boolean hasPendingMessage(int what) {
        return handler != null && handlerThread.isAlive() && handler.hasMessages(what);
    }

    @Override
    public void stop() {
        super.stop();
        if (handlerThread != null) {
            LogFacade.logInfo(name, logTag + "[HandlerThread] interrupt.");
            handlerThread.interrupt();
        }
    }

    protected final void enqueue(Message xMsg, long delay) {
        if (handler != null && handlerThread.isAlive()) {
            // Any pending message with the same what is removed first, so only the latest one
            // survives: two sendWhat(5) calls before handling deliver one message. Sends made
            // after release, or after the thread has died, are dropped without notice.
            handler.removeMessages(xMsg.what);
            handler.sendMessageDelayed(xMsg, delay);
        }
    }

    public final void send(Message msg) {
        enqueue(msg, 0);
    }

}
