package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/idAuth/config. delay is in minutes.
 */
public class RealnameConfigBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public boolean need_auth;
        public boolean enter_game;
        public boolean heartbeat;
        public long delay;
        public String msg;
    }
}
