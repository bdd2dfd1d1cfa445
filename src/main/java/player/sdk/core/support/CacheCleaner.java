package player.sdk.core.support;

import cloudsdk.core.player.license.PlayerLicenseCache;

/**
 * One-time cleanup when data of an older version is found: cached launches made by it are dropped.
 */
public final class CacheCleaner {
    private static final CacheCleaner instance = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return instance;
    }

    public void clearOldData() {
        PlayerLicenseCache.getInstance().clearAll();
    }
}
