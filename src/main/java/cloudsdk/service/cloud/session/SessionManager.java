package cloudsdk.service.cloud.session;

import ixdevia.launcher.PlayerLauncher;

/**
 * Ends the launch side of a session that is being left: a launch still in flight is cancelled.
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void finish() {
        PlayerLauncher.getInstance().cancelLaunch();
    }
}
