/*
 * Background job queued by PlayerLauncher.uploadStatusTrace that uploads a status string together
 * with its trace JSON through the request layer. It keeps both values until run and prints any
 * exception instead of passing it on.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class StatusTraceTask implements Runnable {
    final PlayerLauncher launcher;
    final String status;
    final JSONObject traceJson;

    StatusTraceTask(PlayerLauncher launcher, String status, JSONObject traceJson) {
        super();
        this.launcher = launcher;
        this.status = status;
        this.traceJson = traceJson;
    }

    public void run() {
        try {
            CloudAppRequestManager.getRequest().uploadStatusTrace(AppContext.getContext(), this.status, this.traceJson);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
