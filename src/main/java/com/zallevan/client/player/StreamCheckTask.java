package com.zallevan.client.player;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.utils.LogFacade;

/**
 * Runs 600 ms after the stream is up or resumed: if nothing has been rendered yet, asks the cloud
 * for a key frame so the picture can start.
 */
class StreamCheckTask implements Runnable {
    final PlayerService playerService;

    StreamCheckTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void run() {
        if (playerService.isPlaying() && !playerService.isReady()) {
            LogFacade.logInfo("AcsPlayerService", " no frame rendered yet, request iframe ");
            AcsBackend.getInstance().requestIframe();
        }
    }
}
