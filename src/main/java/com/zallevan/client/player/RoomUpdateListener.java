/*
 * Handles room update JSON. It finds the member whose uid matches the current slot's userId and
 * applies that member's permissions.control flag to AcsInputEx's controllable state. Afterwards it
 * forwards the whole JSON string to PlayerService.onSlotsInfo.
 */
package com.zallevan.client.player;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.media.Callback;
import com.cylara.utils.LogFacade;

import org.json.JSONArray;
import org.json.JSONObject;

class RoomUpdateListener implements Callback<JSONObject> {

    final PlayerService handler;

    RoomUpdateListener(PlayerService handler){
        this.handler = handler;
    }

    @Override
    public void execute(JSONObject roomUpdateInfo) {
        LogFacade.logInfo("AcsPlayerService" , "roomUpdateInfo="+roomUpdateInfo.toString());

        // A missing "members" array or member "uid" throws JSONException, which stops the scan of
        // the remaining members. onSlotsInfo still runs because it sits after the catch.
        try {
            Slot slot = AcsBackend.getInstance().getSlotInfo();

            JSONArray array = roomUpdateInfo.getJSONArray("members");
            for(int i =0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                boolean isAdmin = obj.optBoolean("admin");
                if(isAdmin) {
                    String adminToken = obj.optString("token");
                }

                String userId = obj.getString("uid");
                if(userId.equals(slot.userId)) {
                    JSONObject perm;
                    perm = obj.optJSONObject("permissions");
                    if(perm != null) {
                        // The -1 default means a missing "control" key leaves controllability
                        // unchanged; only 1 or 0 change it.
                        int enableControl = perm.optInt("control", -1);
                        if(enableControl == 1) {
                            AcsInputEx.setControllable(true);
                        }else if(enableControl == 0) {
                            AcsInputEx.setControllable(false);
                        }
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        handler.onSlotsInfo(roomUpdateInfo.toString());
    }
}
