/*
 * Runnable that stops the service's dataListener when one is set. The field is not cleared, so a
 * later PlayerInitTask keeps the stopped instance instead of creating a new one.
 */
package com.zallevan.client.player;

  class ShutdownTask implements Runnable {
    final PlayerService playerService;

    ShutdownTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void run() {
        if (this.playerService.dataListener != null) {
            this.playerService.dataListener.stop();
        }
    }
}
