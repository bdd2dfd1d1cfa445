package cloudsdk.link.core.data;

import android.content.Context;

import org.json.JSONObject;

/**
 * Hands data messages from the host app to the callback until stop() is called.
 */
public class MessageDispatcher {

    public interface Callback2 {
        void onMessage(JSONObject json);
    }

    private final Callback2 callback;
    private volatile boolean stopped;

    public MessageDispatcher(Context context, Callback2 callback) {
        this.callback = callback;
    }

    public void dispatch(JSONObject json) {
        if (!stopped && json != null) {
            callback.onMessage(json);
        }
    }

    public void stop() {
        stopped = true;
    }
}
