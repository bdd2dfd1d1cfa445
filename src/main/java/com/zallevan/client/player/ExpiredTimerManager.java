/*
 * Tracks a trial time limit read from a Bundle, counts it down, and tells PlayerService when the
 * time runs out or is cleared. updateExpiredTime is the entry point: it creates a KeepAliveHandler
 * if needed, restarts that handler's 60-second message 5010, and passes the bundle to
 * initExpiredTimer, which starts or replaces the countdown. release clears the limit and drops the
 * handler.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

import com.cylara.utils.LogFacade;

public final class ExpiredTimerManager {
    private CountDownTimer expiredTimer;
    Handler handler;
    /**
     * -1 means no limit is active, and reset restores this value.
     */
    int maxTrialTime = -1;
    long elapsedTime = 0;


    private ExpiredTimerManager() {
    }


    private void ensureHandler() {
        if (null != handler) {
            return;
        }
        handler = new KeepAliveHandler(this);
    }

    private void reset() {
        this.maxTrialTime = -1;
        elapsedTime = 0;
        PlayerService.getInstance().notifyEnded();
        if (null != expiredTimer) {
            expiredTimer.cancel();
            expiredTimer = null;
        }
    }

    private volatile static ExpiredTimerManager instance = null;

    public static ExpiredTimerManager getInstance() {
        if (instance == null) {
            synchronized (ExpiredTimerManager.class) {
                if (instance == null) {
                    instance = new ExpiredTimerManager();
                }
            }
        }
        return instance;
    }


    private void initExpiredTimer(Bundle bundle) {
        LogFacade.logInfo("AcsExpiredTimer", "initExpiredTimer");
        if (bundle == null) {
            return;
        }
        int expiredTime = bundle.getInt("maxTrialTime", -1);
        LogFacade.logInfo("AcsExpiredTimer", "expiredTime == " + expiredTime);
        // A negative or missing maxTrialTime clears the limit. Zero means the time is already used
        // up, so the service is told at once.
        if (expiredTime < 0) {
            reset();
            return;
        }
        if (0 == expiredTime) {
            release();
            PlayerService.getInstance().handleExpired();
            return;
        }
        // An incoming limit no larger than the current positive one is ignored, so the running
        // timer continues; for example, current 300 and incoming 200 changes nothing.
        if (this.maxTrialTime > 0 && this.maxTrialTime >= expiredTime) {
            return;
        }
        this.maxTrialTime = expiredTime;
        if (null != expiredTimer) {
            expiredTimer.cancel();
        }
        // Remaining milliseconds are the limit in seconds minus the time already used; for
        // example, 300 with elapsedTime 60000 gives 240000.
        long interval = expiredTime * 1000 - elapsedTime;
        LogFacade.logInfo("AcsExpiredTimer", "receive expired time is " + interval + " start timer");
        expiredTimer = new ExpiredCountDownTimer(this, interval, 1000L);
        expiredTimer.start();
    }


    void release() {
        reset();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    public void updateExpiredTime(Bundle bundle) {
        ensureHandler();
        if (null != handler) {
            handler.removeMessages(5010);
        }
        initExpiredTimer(bundle);
        if (null != handler) {
            handler.sendEmptyMessageDelayed(5010, 60000L);
        }
    }
}
