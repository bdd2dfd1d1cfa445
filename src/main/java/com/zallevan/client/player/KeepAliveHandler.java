/*
 * On message 5010, calls PlayerService.postToMain and schedules another 5010 on the owner's
 * handler 60 seconds later.
 */
package com.zallevan.client.player;

import android.os.Handler;
import android.os.Message;

class KeepAliveHandler extends Handler {

    final ExpiredTimerManager owner;

    KeepAliveHandler(ExpiredTimerManager o) {
        this.owner = o;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 5010) {
            PlayerService.getInstance().postToMain();
            owner.handler.sendEmptyMessageDelayed(5010, 60000);
        }
    }
}
