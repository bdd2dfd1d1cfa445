/*
 * Removes the user identified by a token through the request layer. It forwards a JSON report to
 * PlayerService with action visitorExit, the token in params, the boolean result and a message.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class VisitorExitTask implements Runnable {
    final PlayerService playerService;
    final String token;

    VisitorExitTask(PlayerService playerService, String token) {
        this.playerService = playerService;
        this.token = token;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "visitorExit");
            JSONObject params = new JSONObject();
            params.putOpt("token", this.token);
            json.putOpt("params", params);
            boolean kickUser = CloudAppRequestManager.getRequest().kickUser(AppContext.getContext(), this.token);
            json.putOpt("result", kickUser);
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
