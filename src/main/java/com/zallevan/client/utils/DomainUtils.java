package com.zallevan.client.utils;

import com.zallevan.client.api.CloudAppEnv;

/**
 * Fail-over domain for the request host. An empty answer keeps the host from the resources;
 * this client has no alternative domains configured.
 */
public final class DomainUtils {
    private DomainUtils() {
    }

    public static String getAvailableDomain(CloudAppEnv env, String host) {
        return "";
    }
}
