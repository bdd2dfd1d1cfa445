package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/initDialog: state 1 shows url in a web dialog; back 1 lets back close it.
 */
public class InitDialogBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public int state;
        public String url;
        public int back;
    }
}
