/*
 * Request body for the device-list endpoint, whose fluent setters fill in filter values and return
 * this for chaining.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

import java.util.List;

public class DeviceListReq {


    /**
     * Unlike the other request beans, only os has a default here. type, status and showTypeList
     * stay null until their setters run, so none of them defaults to 2.
     */
    private String os = "android";

    private String userId;

    private Integer type;

    private Integer status;

    private List<Integer> showTypeList;

    public String getUserId() {
        return userId;
    }

    public DeviceListReq setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getOs() {
        return os;
    }

    public DeviceListReq setOs(String os) {
        this.os = os;
        return this;
    }

    public Integer getType() {
        return type;
    }

    public DeviceListReq setType(Integer type) {
        this.type = type;
        return this;
    }

    public Integer getStatus() {
        return status;
    }

    public DeviceListReq setStatus(Integer status) {
        this.status = status;
        return this;
    }

    public List<Integer> getShowTypeList() {
        return showTypeList;
    }

    public DeviceListReq setShowTypeList(List<Integer> showTypeList) {
        this.showTypeList = showTypeList;
        return this;
    }
}
