package com.xh.libcommon.model;

/**
 * 登录成功后交给游戏的用户信息
 */
public class UserInfo {
    public String token;
    public String uid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
