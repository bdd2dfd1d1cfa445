/* Stand-in for the publisher SDK core's cloud-app token listener. */
package com.torritor.sy.sdk.core.plugin.cloudapp;

public interface TokenUpdateListener {
    void result(String token, String key, String sdkUserId);
}
