/*
 * Applies the local user's control permission from a roomUpdateInfo message. It finds the member
 * whose userId, or uid when userId is absent, equals the slot user known to the backend. The input
 * control is then enabled or disabled from that member's permissions.control value.
 */
package player.sdk.cloud.helper;

import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.media.Callback;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

class MemberPermissionListener implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    MemberPermissionListener(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    /**
     * getJSONArray throws when "members" is missing. SneakyThrows lets that exception escape
     * undeclared, and dispatch's catch then logs it.
     */
    @SneakyThrows
    @Override
    public void execute(JSONObject json) {
        Slot slot = AcsBackend.getInstance().getSlotInfo();
        JSONArray members = json.getJSONArray("members");
        for (int i = 0, c = members.length(); i < c; i++) {
            JSONObject item = members.getJSONObject(i);
            // userId takes priority over uid. When both are missing the id is empty and the entry
            // is skipped.
            String userId = item.optString("userId", item.optString("uid"));
            if (TextUtils.isEmpty(userId) || !userId.equals(slot.userId)) {
                continue;
            }
            JSONObject permissions = item.optJSONObject("permissions");
            if (permissions == null) {
                // The loop stops at the first matching entry even when it has no permissions, so
                // later entries for the same user are never examined.
                break;
            }
            // Only 1 and 0 change the state. A missing control key (which defaults to -1) or any
            // other value leaves the current controllability as it is.
            int canControl = permissions.optInt("control", -1);
            if (canControl == 1) {
                AcsInputEx.setControllable(true);
            } else if (canControl == 0) {
                AcsInputEx.setControllable(false);
            }
            break;
        }
    }
}
