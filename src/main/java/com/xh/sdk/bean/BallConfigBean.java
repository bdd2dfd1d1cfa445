package com.xh.sdk.bean;

/**
 * Answer of HttpApi.ballConfig; only code and msg are read.
 */
public class BallConfigBean extends BaseBean {
}
