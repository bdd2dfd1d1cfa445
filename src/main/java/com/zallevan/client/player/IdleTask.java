/*
 * Runnable that holds a PlayerService reference; its run method performs no work.
 */
package com.zallevan.client.player;

class IdleTask implements Runnable {
    final PlayerService playerService;

    IdleTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void run() {
    }
}
