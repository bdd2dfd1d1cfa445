/*
 * Callback that logs a room permission response and passes the JSON's string form to the player
 * service's onRelayMessage.
 */
package com.zallevan.client.player;

import com.cylara.acsdk.media.Callback;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

class RoomPermCallback implements Callback<JSONObject> {
    final PlayerService playerService;

    RoomPermCallback(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void execute(JSONObject jSONObject) {
        LogFacade.logInfo("AcsPlayerService", "roomRspPerm=" + jSONObject.toString());
        this.playerService.onRelayMessage(jSONObject.toString());
    }
}
