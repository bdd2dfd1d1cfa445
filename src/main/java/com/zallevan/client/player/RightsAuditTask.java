/*
 * Runnable that submits an audit decision, auditStatus, for a rights request identified by the
 * apply token, permissions and right owner. It forwards the outcome to the player service as a
 * rightsAudit JSON made of the params, including auditStatus, the boolean result and an empty
 * message. If the call or the JSON building throws, result becomes false and message holds the
 * exception text. The finally block forwards the JSON in every case, so each run yields exactly
 * one reply.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class RightsAuditTask implements Runnable {
    final int auditStatus;
    final String applyToken;
    final String permissions;
    final String rightOwner;
    final PlayerService playerService;

    RightsAuditTask(PlayerService playerService, String str, String str2, int i, String str3) {
        this.playerService = playerService;
        this.applyToken = str;
        this.permissions = str2;
        this.auditStatus = i;
        this.rightOwner = str3;
    }

    @Override
    public void run() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("action", "rightsAudit");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.putOpt("applyToken", this.applyToken);
            jSONObject2.putOpt("rightOwner", this.rightOwner);
            jSONObject2.putOpt("permissions", this.permissions);
            jSONObject2.putOpt("auditStatus", Integer.valueOf(this.auditStatus));
            jSONObject.putOpt("params", jSONObject2);
            boolean auditCtrl = CloudAppRequestManager.getRequest().auditCtrl(AppContext.getContext(), this.applyToken, this.permissions, this.auditStatus, this.rightOwner);
            jSONObject.putOpt("result", Boolean.valueOf(auditCtrl));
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
