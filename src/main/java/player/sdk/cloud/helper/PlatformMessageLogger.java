/*
 * Logs each message routed under the "platformMessage" action as its full JSON text at info level,
 * tagged ExtendHandler, and does nothing else.
 */
package player.sdk.cloud.helper;

import com.cylara.acsdk.media.Callback;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

class PlatformMessageLogger implements Callback<JSONObject> {

    final ExtendMessageHandler owner;

    PlatformMessageLogger(ExtendMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void execute(JSONObject json) {
        LogFacade.logInfo("ExtendHandler", json.toString());
    }
}
