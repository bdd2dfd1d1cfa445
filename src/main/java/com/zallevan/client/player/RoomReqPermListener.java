package com.zallevan.client.player;

import com.cylara.acsdk.media.Callback;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

/**
 * Hands a room member's permission request to PlayerService.handleCustomEvent as JSON text.
 */
class RoomReqPermListener implements Callback<JSONObject> {
    final PlayerService playerService;

    RoomReqPermListener(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void execute(JSONObject jSONObject) {
        LogFacade.logInfo("AcsPlayerService", "roomReqPerm=" + jSONObject.toString());
        this.playerService.handleCustomEvent(jSONObject.toString());
    }
}
