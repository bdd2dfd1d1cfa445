/*
 * Rejects a null or empty host name before handing the check to HttpsURLConnection's default
 * verifier.
 */
package com.cylara.utils;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名不为空且通过系统默认校验时，才进行连接。
 */
final class NonEmptyHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Short-circuit evaluation means the default verifier is never consulted for an empty
        // name.
        return !TextUtils.isEmpty(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
