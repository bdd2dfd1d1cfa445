/*
 * Asks the request layer to remove all users. It forwards a JSON report to PlayerService with
 * action roomClose, empty params, the boolean result and a message.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class RoomCloseTask implements Runnable {
    final PlayerService playerService;

    RoomCloseTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "roomClose");
            json.putOpt("params", new JSONObject());
            boolean kickAllUsers = CloudAppRequestManager.getRequest().kickAllUsers(AppContext.getContext());
            json.putOpt("result", kickAllUsers);
            json.putOpt("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json.putOpt("result", false);
                json.putOpt("message", e.getMessage());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            this.playerService.forwardMessage(json.toString());
        }
    }
}
