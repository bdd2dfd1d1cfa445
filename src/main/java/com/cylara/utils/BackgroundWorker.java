package com.cylara.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Work done on its own looper thread: start2 starts it with its arguments, onStartWork runs
 * first on that thread, messages posted with postNow/postDelayed reach handleMessage, and
 * onStopWork runs when the thread ends (quit).
 */
public abstract class BackgroundWorker implements Handler.Callback {
    protected final String tag;
    public volatile boolean stopped;
    protected Bundle arguments;
    private OwnedHandlerThread thread;
    private Handler handler;

    protected BackgroundWorker(String tag) {
        this.tag = tag;
    }

    protected abstract void onStartWork();

    protected abstract void onStopWork();

    public synchronized void start2(Bundle args) {
        arguments = args;
        thread = new OwnedHandlerThread(this, tag);
        thread.start();
    }

    /**
     * Called by the starter once start2 returns; nothing is left to do then.
     */
    public void onFinish() {
    }

    /**
     * The handler of the worker thread, or null before start2.
     */
    public synchronized Handler getHandler() {
        if (handler == null && thread != null && thread.getLooper() != null) {
            handler = new Handler(thread.getLooper(), this);
        }
        return handler;
    }

    public void postNow(int what) {
        postDelayed(what, 0);
    }

    public void postDelayed(int what, long delayMs) {
        Handler h = getHandler();
        if (h != null) {
            h.sendMessageDelayed(Message.obtain(h, what), delayMs);
        }
    }

    public void interrupt() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void quit() {
        if (thread != null) {
            thread.quit();
        }
    }
}
