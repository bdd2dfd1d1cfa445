/*
 * On message 65280, releases PlayerService resources and schedules the next round with the current
 * interval bounds, so renewal repeats until it is cancelled.
 */
package com.zallevan.client.player;

import android.os.Handler;
import android.os.Message;

class TokenRenewalHandler extends Handler {
    TokenRenewalHandler() {
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 65280) {
            PlayerService.getInstance().releaseResources();
            RenewalTokenScheduler.scheduleRenewal(RenewalTokenScheduler.minInterval, RenewalTokenScheduler.maxInterval);
        }
    }
}
