/*
 * Runnable that creates the service's MessageDispatcher, built from the app context and the
 * service itself. It does so only while dataListener is still null, so a second run keeps the
 * first instance.
 */
package com.zallevan.client.player;

import com.cylara.utils.AppContext;

import cloudsdk.link.core.data.MessageDispatcher;

 class PlayerInitTask implements Runnable {

    final PlayerService playerService;

    PlayerInitTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.playerService.dataListener == null) {
            this.playerService.dataListener = new MessageDispatcher(AppContext.getContext(), this.playerService);
        }
    }
}
