/*
 * Token reply payload, which Gson fills from the JSON keys rtcAccessToken, rtcSecretKey and
 * sdkUserId, mapped to the fields token, key and sdkUserId.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

import com.google.gson.annotations.SerializedName;

public class UserTokenResp {

    /**
     * rtcAccessToken : wwwwwwwwwwwwwwwwwwwww
     * rtcSecretKey: wwwwwwww
     * sdkUserId : xxxxxxxxx
     */

    @SerializedName("rtcAccessToken")
    private String token;
    /**
     * The Java names token and key differ from the JSON keys. The annotation value, not the field
     * name, is what must match the server's key, or the field stays null after parsing.
     */
    @SerializedName("rtcSecretKey")
    private String key;

    @SerializedName("sdkUserId")
    private String sdkUserId;

    public String getToken() {
        return token;
    }

    public UserTokenResp setToken(String token) {
        this.token = token;
        return this;
    }

    public String getKey() {
        return key;
    }

    public UserTokenResp setKey(String key) {
        this.key = key;
        return this;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public UserTokenResp setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
        return this;
    }
}
