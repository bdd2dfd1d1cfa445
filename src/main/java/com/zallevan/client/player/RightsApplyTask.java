/*
 * Runnable that requests control rights using the apply token, permissions and right owner. It
 * forwards the outcome to the player service as a rightsApply JSON made of the request params, the
 * boolean result and an empty message. If the request or the JSON building throws, result becomes
 * false and message holds the exception text. Because the finally block forwards the JSON in every
 * case, the service receives one reply per run.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class RightsApplyTask implements Runnable {
    final String applyToken;
    final String permissions;
    final String rightOwner;
    final PlayerService playerService;

    RightsApplyTask(PlayerService playerService, String str, String str2, String str3) {
        this.playerService = playerService;
        this.applyToken = str;
        this.permissions = str2;
        this.rightOwner = str3;
    }

    @Override
    public void run() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("action", "rightsApply");
            JSONObject jSONObject2 = new JSONObject();
            // The apply token is sent under the auditToken key.
            jSONObject2.putOpt("auditToken", this.applyToken);
            jSONObject2.putOpt("rightOwner", this.rightOwner);
            jSONObject2.putOpt("permissions", this.permissions);
            jSONObject.putOpt("params", jSONObject2);
            boolean acquireCtrl = CloudAppRequestManager.getRequest().acquireCtrl(AppContext.getContext(), this.applyToken, this.permissions, this.rightOwner);
            jSONObject.putOpt("result", Boolean.valueOf(acquireCtrl));
            jSONObject.putOpt("message", "");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jSONObject.putOpt("result", false);
                jSONObject.putOpt("message", e.getMessage());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            this.playerService.forwardMessage(jSONObject.toString());
        }
    }
}
