package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/topMsg: state 1 shows content as a marquee that opens url on click.
 */
public class TopMsg extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public int state;
        public String url;
        public String content;
    }
}
