package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/logoutDialog: the link the exit dialog's image opens.
 */
public class ExitGameBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public String url;
    }
}
