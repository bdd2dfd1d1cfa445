package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/ball: the float ball's images and panel url.
 */
public class BallBean extends BaseBean {
    public LoginBean.DataBean.BallBean data;
}
