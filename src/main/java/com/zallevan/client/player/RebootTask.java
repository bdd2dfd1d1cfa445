/*
 * Asks the request layer to reboot using the app context. It posts the returned string to the UI,
 * then hands that string and the current request bundle to RebootHelper. Any exception is printed
 * and swallowed.
 */
package com.zallevan.client.player;

import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.AppContext;

class RebootTask implements Runnable {
    final PlayerService playerService;

    RebootTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void run() {
        try {
            String reboot = CloudAppRequestManager.getRequest().reboot(AppContext.getContext());
            CloudAppClientInternal.postRebootRequestToUi(reboot);
            RebootHelper.getInstance().onRebootResult(CloudAppRequestManager.getRequest().getBundle(), reboot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
