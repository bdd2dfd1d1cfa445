package com.xh.sdk.bean;

/**
 * Answer of /api/query/order: data.play 1 = paid, 0 = not paid.
 */
public class CheckOrderBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public int play;
    }
}
