/*
 * Request body for the token endpoint, whose setters each return this so a request can be built in
 * one chain.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

public class UserTokenReq {

    private String userId;
    private String os = "android";
    private Integer type = 2;
    /**
     * refresh starts as false. The other defaults match the other request beans, os "android" and
     * type 2, while userId stays null until it is set.
     */
    private Boolean refresh = false;

    public String getUserId() {
        return userId;
    }

    public UserTokenReq setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getOs() {
        return os;
    }

    public UserTokenReq setOs(String os) {
        this.os = os;
        return this;
    }

    public Integer getType() {
        return type;
    }

    public UserTokenReq setType(Integer type) {
        this.type = type;
        return this;
    }

    public Boolean getRefresh() {
        return refresh;
    }

    public UserTokenReq setRefresh(Boolean refresh) {
        this.refresh = refresh;
        return this;
    }
}
