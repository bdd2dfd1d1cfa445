package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/uname: a free account name and a password for quick register.
 */
public class RandomAccounBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public String uname;
        public String password;
    }
}
