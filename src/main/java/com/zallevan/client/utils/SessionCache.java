package com.zallevan.client.utils;

/**
 * Session-scoped cache, re-armed at each start and first frame (CloudAppClientInternal.resetState).
 * This client keeps no per-session values beyond the request bundle, so there is nothing to drop.
 */
public final class SessionCache {
    private SessionCache() {
    }

    public static void init() {
    }
}
