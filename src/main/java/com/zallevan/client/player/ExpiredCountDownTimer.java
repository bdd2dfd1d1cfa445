/*
 * Counts down the trial time, keeping the owner's elapsed time current on each tick and handing
 * expiry to PlayerService when it finishes.
 */
package com.zallevan.client.player;

import android.os.CountDownTimer;

import com.cylara.utils.LogFacade;

class ExpiredCountDownTimer extends CountDownTimer {

    final ExpiredTimerManager owner;

    ExpiredCountDownTimer(ExpiredTimerManager timer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = timer;
    }

    @Override
    public void onFinish() {
        LogFacade.logInfo("AcsExpiredTimer", "ExpiredTimer: onFinish  ");
        cancel();
        PlayerService.getInstance().handleExpired();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // maxTrialTime is in seconds: with 600 and 540000 ms left, elapsedTime becomes 60000 ms.
        owner.elapsedTime = owner.maxTrialTime * 1000 - millisUntilFinished;
        PlayerService.getInstance().handleAfkTimeout(millisUntilFinished);
    }
}
