/* Stand-in for the publisher SDK core's cloud device request (JSON from the web page). */
package com.torritor.sy.sdk.core.plugin.cloudapp;

public class DeviceMsgReq {
    private String token;
    private String key;
    private String cloudUserId;
    private String userPhoneId;
    private Integer index;

    public void setToken(String token) {
        this.token = token;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public String getUserPhoneId() {
        return userPhoneId;
    }

    public void setUserPhoneId(String userPhoneId) {
        this.userPhoneId = userPhoneId;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "DeviceMsgReq{userPhoneId=" + userPhoneId + ", index=" + index + ", cloudUserId=" + cloudUserId + "}";
    }
}
