/*
 * Background job that PlayerLauncher.recordNewCodec hands to TaskExecutor; it asks the request
 * layer to record codec information and only prints any exception.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

class CodecRecordTask implements Runnable {
    final PlayerLauncher launcher;

    CodecRecordTask(PlayerLauncher launcher) {
        super();
        this.launcher = launcher;
    }

    public void run() {
        try {
            CloudAppRequestManager.getRequest().recordNewCodec(AppContext.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
