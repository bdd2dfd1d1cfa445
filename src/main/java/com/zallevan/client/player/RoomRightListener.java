/*
 * Request listener for a room-right refresh that only logs its outcome. Neither onSuccess nor
 * onError changes the player service it holds. The response or error text is written to the log
 * unchanged.
 */
package com.zallevan.client.player;

import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.LogFacade;

class RoomRightListener implements IRequestListener {
    final PlayerService playerService;

    RoomRightListener(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void onError(String str) {
        LogFacade.logInfo("AcsPlayerService", " ===== roomRightRefresh onError=====" + str);
    }

    @Override
    public void onSuccess(String str) {
        LogFacade.logInfo("AcsPlayerService", " ===== roomRightRefresh onSuccess=====" + str);
    }
}
