package com.xh.sdk.bean;

/**
 * Answer of the heartbeat /api/sdk/com/idAuth/ping: enter_game false ends play with msg.
 */
public class IdAuthPping extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public boolean enter_game;
        public String msg;
    }
}
