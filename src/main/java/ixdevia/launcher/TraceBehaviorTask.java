/*
 * Background job queued by PlayerLauncher.uploadTraceBehavior that sends behavior trace JSON
 * through the request layer on TaskExecutor; any exception is printed and dropped, so the caller
 * gets no failure signal.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class TraceBehaviorTask implements Runnable {
    final PlayerLauncher launcher;
    final JSONObject traceJson;

    TraceBehaviorTask(PlayerLauncher launcher, JSONObject traceJson) {
        super();
        this.launcher = launcher;
        this.traceJson = traceJson;
    }

    public void run() {
        try {
            CloudAppRequestManager.getRequest().uploadTraceBehaviorInfo(AppContext.getContext(), this.traceJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
