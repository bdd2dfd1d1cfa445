/*
 * Receives the outcome of the hang-up time request that PlayerLauncher.setAfkTime sends. It logs
 * the outcome, forwards it to the caller's listener when one was given, and records success or
 * failure with AcsTracer.
 */
package ixdevia.launcher;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.trace.AcsTracer;
import com.cylara.utils.LogFacade;

class AfkTimeListener implements IRequestListener {
    final PlayerLauncher launcher;
    final IRequestListener listener;

    AfkTimeListener(PlayerLauncher launcher, IRequestListener listener) {
        super();
        this.launcher = launcher;
        this.listener = listener;
    }

    public void onError(String message) {
        LogFacade.logInfo("PlayerLauncher", "========setAFKTime onError  retry max callback fail========");
        // Without a caller listener, the error message goes to the client-wide failure
        // notification with code 5021015 instead.
        if(this.listener != null) {
            this.listener.onError(message);
        }
        else {
            CloudAppClientInternal.notifyFailure(5021015, message);
        }

        AcsTracer.getInstance().recordHangUpResult(false);
    }

    public void onSuccess(String response) {
        LogFacade.logInfo("PlayerLauncher", "========setAFKTime onSuccess========" + response);
        if(this.listener != null) {
            this.listener.onSuccess(response);
        }

        AcsTracer.getInstance().recordHangUpResult(true);
    }
}
