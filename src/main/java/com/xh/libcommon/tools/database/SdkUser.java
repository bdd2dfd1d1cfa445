package com.xh.libcommon.tools.database;

/**
 * 本地保存的登录账号 (table sdk_user)
 */
public class SdkUser {
    public String loginName;
    public String password;
    public String phone;
    public String token;
}
