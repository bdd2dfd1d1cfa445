package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/loginDialog. Read through Integer getCode(), so it does not extend
 * BaseBean. interval is in minutes.
 */
public class LoginDialogBean {
    public Integer code;
    public String msg;
    public DataBean data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
        public int state;
        public String url;
        public int back;
        public int interval;
    }
}
