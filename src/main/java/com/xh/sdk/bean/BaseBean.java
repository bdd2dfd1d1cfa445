package com.xh.sdk.bean;

/**
 * Common part of every server answer: code 200 is success, msg the server's message.
 */
public class BaseBean {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
