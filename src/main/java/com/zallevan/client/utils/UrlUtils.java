package com.zallevan.client.utils;

import com.cylara.utils.HttpHelper;

import java.util.HashMap;

/**
 * Signs a trace URL: appends t (time) and sign, as every request query carries them.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static String signUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + HttpHelper.buildQuery(new HashMap<String, String>(), null);
    }
}
