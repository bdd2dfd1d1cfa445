/*
 * Runnable that asks the request manager to renew the token using the app context. The player
 * service it holds is not used in run.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

class RenewTokenTask implements Runnable {

    final PlayerService playerService;

    RenewTokenTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override // java.lang.Runnable
    public void run() {
        CloudAppRequestManager.getRequest().renewalToken(AppContext.getContext());
    }
}
