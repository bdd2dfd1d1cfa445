/*
 * Revokes a token's permissions through the request layer. It reports the outcome to PlayerService
 * as a JSON message with action, params, result and message fields.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class RightsCancelTask implements Runnable {
    final PlayerService playerService;
    final String token;
    final String permissions;

    RightsCancelTask(PlayerService playerService, String token, String permissions) {
        this.playerService = playerService;
        this.token = token;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "rightsCancel");
            JSONObject params = new JSONObject();
            params.putOpt("token", this.token);
            params.putOpt("permissions", this.permissions);
            json.putOpt("params", params);
            // Params are filled in before the call, so a failure report still names the token and
            // the permissions.
            boolean countermandCtrl = CloudAppRequestManager.getRequest().countermandCtrl(AppContext.getContext(), this.token, this.permissions);
            json.putOpt("result", countermandCtrl);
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
            // This runs in finally, so a message is forwarded on both success and failure; on
            // failure, result is false and message holds the exception text.
            this.playerService.forwardMessage(json.toString());
        }
    }
}
