/*
 * Drives the ready-state countdown. Each message's obj holds the seconds left. Each tick subtracts
 * one, writes the count into the confirm text through the enter_game format and re-sends itself
 * one second later. At 0 it clears pending messages, finishes the dialog, then refuses and quits.
 */
package com.zallevan.client.queue;

import android.os.Handler;
import android.os.Message;

import com.sq.sdk.zennorio.R;

class CountdownHandler extends Handler {
    final AcsQueueDialogActivity activity;

    CountdownHandler(AcsQueueDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int left = (int) msg.obj - 1;
        if (left == 0) {
            removeCallbacksAndMessages(null);
            activity.finish();
            activity.refuseQueue();
            activity.quitQueue();
        } else {
            final Message message = obtainMessage(0, left);
            final long delayMillis = 1000L;
            sendMessageDelayed(message, delayMillis);
        }
        activity.dialogConfirm.setText(String.format(activity.getString(R.string.enter_game), Integer.valueOf(left)));
    }
}
