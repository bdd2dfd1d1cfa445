/*
 * Runnable that applies the immersive full-screen setting from Utils to the player activity's
 * window each time it runs.
 */
package com.zallevan.client.player;

import com.zallevan.client.utils.Utils;

class FullscreenTask implements Runnable {
    final AcsPlayerActivity activity;

    FullscreenTask(AcsPlayerActivity acsPlayerActivity) {
        this.activity = acsPlayerActivity;
    }

    @Override
    public void run() {
        Utils.setFullScreenImmersive(this.activity.getWindow());
    }
}
