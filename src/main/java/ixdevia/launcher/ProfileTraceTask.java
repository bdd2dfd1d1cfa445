/*
 * Background job queued by PlayerLauncher.uploadProfileTrace; it sends the profile JSON through
 * the request layer on TaskExecutor and only prints an exception, so a failed upload is not
 * reported to the caller.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class ProfileTraceTask implements Runnable {
    final PlayerLauncher launcher;
    final JSONObject profileJson;

    ProfileTraceTask(PlayerLauncher launcher, JSONObject profileJson) {
        super();
        this.launcher = launcher;
        this.profileJson = profileJson;
    }

    public void run() {
        try {
            CloudAppRequestManager.getRequest().uploadProfileTrace(AppContext.getContext(), this.profileJson);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
