/*
 * Background job queued by PlayerLauncher.downloadI18Config that downloads the named I18
 * configuration through the request layer; unlike the trace tasks, it catches nothing, so a
 * failure propagates out of run.
 */
package ixdevia.launcher;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

class I18ConfigTask implements Runnable {
    final PlayerLauncher launcher;
    final String configName;

    I18ConfigTask(PlayerLauncher launcher, String configName) {
        super();
        this.launcher = launcher;
        this.configName = configName;
    }

    public void run() {
        CloudAppRequestManager.getRequest().downloadI18Config(AppContext.getContext(), this.configName);
    }
}
