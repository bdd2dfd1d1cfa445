/*
 * Wraps AcsPlayerActivity.setupPlayer in a Runnable, so it runs wherever the Runnable is executed.
 */
package com.zallevan.client.player;

class SetupPlayerRunnable implements Runnable {
    final AcsPlayerActivity activity;

    SetupPlayerRunnable(AcsPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setupPlayer();
    }
}
