/*
 * Stand-in for the publisher SDK core's server table (com.torritor.sy.sdk.core.http.ReqServer).
 * Each server's base URL is a setting: system property "sy.host.<NAME>", by default the stand-in
 * server on this machine.
 */
package com.torritor.sy.sdk.core.http;

public enum ReqServer {
    CLOUD_APP_SERVER("http://127.0.0.1:18090/");

    private final String local;

    ReqServer(String local) {
        this.local = local;
    }

    public String url() {
        return System.getProperty("sy.host." + name(), local);
    }
}
