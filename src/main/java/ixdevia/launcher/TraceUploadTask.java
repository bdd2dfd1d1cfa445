/*
 * Background job queued by PlayerLauncher.uploadTrace that sends the given trace JSON through the
 * request layer's general trace upload; exceptions are printed and dropped, leaving the caller no
 * sign of failure.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

class TraceUploadTask implements Runnable {
    final PlayerLauncher launcher;
    final JSONObject traceJson;

    TraceUploadTask(PlayerLauncher launcher, JSONObject traceJson) {
        super();
        this.launcher = launcher;
        this.traceJson = traceJson;
    }

    public void run() {
        try {
            CloudAppRequestManager.getRequest().uploadTrace(AppContext.getContext(), this.traceJson);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
