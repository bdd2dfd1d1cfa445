/*
 * Request body for the upload-count endpoint, with the same shape and defaults as ConfigReq: os
 * "android" and type 2, userId unset until setUserId, and chained setters that return this.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

public class UploadNumReq {

    private String userId;
    private String os = "android";
    private Integer type = 2;

    public String getUserId() {
        return userId;
    }

    public UploadNumReq setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getOs() {
        return os;
    }

    public UploadNumReq setOs(String os) {
        this.os = os;
        return this;
    }

    public Integer getType() {
        return type;
    }

    public UploadNumReq setType(Integer type) {
        this.type = type;
        return this;
    }
}
