package com.xh.sdk.bean;

/**
 * Answer of /api/sdk/com/user/info; only code and msg are read.
 */
public class UserInfoBean extends BaseBean {
}
