package com.zallevan.client.player;

import android.os.Bundle;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

/**
 * Renews the token of the given session bundle (CloudAppClient.requestRenewalToken).
 */
class RenewTokenTask2 implements Runnable {
    final PlayerService playerService;
    final Bundle bundle;

    RenewTokenTask2(PlayerService playerService, Bundle bundle) {
        this.playerService = playerService;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        CloudAppRequestManager.getRequest().renewalToken(AppContext.getContext(), bundle);
    }
}
