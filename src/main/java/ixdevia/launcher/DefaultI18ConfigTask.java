/*
 * Background job queued by PlayerLauncher.downloadDefaultI18Config at the start of each LaunchTask
 * run; it asks the request layer to download the default I18 configuration.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

class DefaultI18ConfigTask implements Runnable {
    final PlayerLauncher launcher;

    DefaultI18ConfigTask(PlayerLauncher launcher) {
        super();
        this.launcher = launcher;
    }

    public void run() {
        CloudAppRequestManager.getRequest().downloadDefaultI18Config(AppContext.getContext());
    }
}
