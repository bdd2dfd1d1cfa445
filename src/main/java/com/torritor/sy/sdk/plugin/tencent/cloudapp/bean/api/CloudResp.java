package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

/**
 * Answer of the cloud-app user server: code 0 is success, data holds the result.
 */
public class CloudResp<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
