/*
 * Schedules message 65280 on a shared TokenRenewalHandler after a random delay of minInterval to
 * maxInterval minutes. The handler reschedules after each firing, so renewal repeats until
 * cancelRenewal clears the queue.
 */
package com.zallevan.client.player;

import android.os.Handler;

import com.cylara.utils.LogFacade;

import java.security.SecureRandom;

public class RenewalTokenScheduler {
    static int maxInterval = 60;
    static int minInterval = 45;

    private static Handler handler = new TokenRenewalHandler();

    // random number of minutes between minInterval and maxInterval
    private static int randomInterval() {
        return new SecureRandom().nextInt((maxInterval - minInterval) + 1) + minInterval;
    }

    public static void scheduleRenewal(int min, int max) {
        // Non-positive arguments keep the previous bounds. Accepted bounds stay in the static
        // fields for later rounds.
        if (minInterval != min && min > 0) {
            minInterval = min;
        }
        if (maxInterval != max && max > 0) {
            maxInterval = max;
        }
        LogFacade.logInfo("RenewalTokenHandler", String.format("***** start  min is %s  max is %s  ******", minInterval, maxInterval));
        int nextInterval = randomInterval();
        LogFacade.logInfo("RenewalTokenHandler", String.format("***** start  nextInterval  %s ******", nextInterval));
        // Any pending message is removed first, so only one renewal is queued at a time.
        handler.removeMessages(65280);
        handler.sendEmptyMessageDelayed(65280, nextInterval * 60 * 1000);
    }

    public static void cancelRenewal() {
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
    }
}
