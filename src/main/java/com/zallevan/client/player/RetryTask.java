/*
 * Carries out one scheduled retry for PlayerService. It stops if retries are paused, no code is
 * pending, or the service is stopped. Otherwise it copies the current request bundle into
 * lastBundle, releases and restarts the player, then sends event 5014 and posts the converted
 * error code.
 */
package com.zallevan.client.player;

import android.os.Bundle;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.LogFacade;

class RetryTask implements Runnable {
    final PlayerService playerService;

    RetryTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.playerService.isRetryPaused()) {
            LogFacade.logInfo("AcsPlayerService", " retry paused ");
            return;
        }
        int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
        if (-1 == lastRetryCode) {
            LogFacade.logInfo("AcsPlayerService", " lastRetryCode  is -1 , no handle  ");
            return;
        }
        // When the service is stopped, it is fully released instead of retried.
        if (PlayerService.stopped.get()) {
            LogFacade.logInfo("AcsPlayerService", " stop , no handle  ");
            this.playerService.doRelease();
            return;
        }
        Bundle bundle = CloudAppRequestManager.getRequest().getBundle();
        LogFacade.logInfo("AcsPlayerService", " RetryRunnable begin lastBundle " + bundle);
        // lastBundle is reused across retries; clearing it first drops keys that the new bundle
        // lacks.
        if (this.playerService.lastBundle == null) {
            this.playerService.lastBundle = new Bundle();
        }
        this.playerService.lastBundle.clear();
        this.playerService.lastBundle.putAll(bundle);
        LogFacade.logInfo("AcsPlayerService", " RetryRunnable  lastRetryCode " + lastRetryCode);
        // The conversion combines the latest error with the pending retry code, and its result is
        // what gets posted after the retry starts.
        int convertErrorCode = Rtsa2StreamHelper.getInstance().resolveRetryAction(RetryHelper.getInstance().getErrorCode(), lastRetryCode);
        PlayerService.getInstance().release(true);
        this.playerService.doRetry();
        this.playerService.sendEvent(5014, null);
        CloudAppClientInternal.postIntEvent(convertErrorCode);
    }
}
