/* Stand-in for the ad-attribution SDK's game events (vendor SDK, not on Maven Central): each becomes an AppLog event. */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean success) {
        event("register", "method", method, "is_success", success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        event("purchase", "content_type", type, "content_name", name, "content_id", id, "content_num", num,
                "payment_channel", channel, "currency", currency, "is_success", success, "currency_amount", amount);
    }

    public static void onEventUpdateLevel(int level) {
        event("update_level", "level", level);
    }

    public static void onEventCreateGameRole(String roleId) {
        event("create_gamerole", "gamerole_id", roleId);
    }

    private static void event(String name, Object... pairs) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException ignored) {
            // keys are never null
        }
        AppLog.onEventV3(name, params);
    }
}
