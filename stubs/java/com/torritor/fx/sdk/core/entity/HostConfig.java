/* Stand-in for the publisher's fx SDK core: the publisher server's base URL (ends with '/'). */
package com.torritor.fx.sdk.core.entity;

public class HostConfig {
    private final String host;

    public HostConfig(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
