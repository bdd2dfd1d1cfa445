package cloud.app.core.util;

import android.os.Bundle;

import cloudsdk.core.player.license.PlayerLicenseCache;

/**
 * Called when the player type of a user changes: the cached launch was made for the other type,
 * so the next start goes the regular way.
 */
public final class LaunchInfoUpdater {
    private static final LaunchInfoUpdater instance = new LaunchInfoUpdater();

    public static LaunchInfoUpdater getInstance() {
        return instance;
    }

    public void update(Bundle bundle) {
        PlayerLicenseCache.getInstance().clearCache(bundle);
    }
}
