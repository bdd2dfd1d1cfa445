package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/idCard/bind and /api/sdk/com/idAuth/info. auth_result 1/3 = verified,
 * 0/2 = refused; heartbeat.step is the report interval in minutes.
 */
public class RealnameInfoBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public boolean is_auth;
        public boolean enter_game;
        public int auth_result;
        public String access_token;
        public String error_msg;
        public HeartbeatBean heartbeat;

        public static class HeartbeatBean {
            public String step;
        }
    }
}
