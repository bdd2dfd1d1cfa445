/* Stand-in for the ad-attribution SDK's start settings (vendor SDK, not on Maven Central). */
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
