package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/idCard/ping: whether the player may go on playing.
 */
public class DurationBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public boolean enter_game;
    }
}
