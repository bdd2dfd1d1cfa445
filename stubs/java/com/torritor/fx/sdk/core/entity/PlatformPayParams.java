/* Stand-in for the publisher's fx SDK core: the pay order handed to the platform. */
package com.torritor.fx.sdk.core.entity;

public class PlatformPayParams {
    private String cpTradeNo;
    private String serverId;
    private String serverName;
    private String appRoleId;
    private String appRoleLevel;
    private String appRoleVipLevel;
    private String appRoleName;
    private int totalFee;
    private int exchangeRate;
    private String body;
    private String productId;
    private String product;
    private int productNumber;
    private String notifyUrl;
    private String tp;
    private String nonceStr;
    private String sign;

    public void setCpTradeNo(String cpTradeNo) {
        this.cpTradeNo = cpTradeNo;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
    }

    public void setAppRoleLevel(String appRoleLevel) {
        this.appRoleLevel = appRoleLevel;
    }

    public void setAppRoleVipLevel(String appRoleVipLevel) {
        this.appRoleVipLevel = appRoleVipLevel;
    }

    public void setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCpTradeNo() {
        return cpTradeNo;
    }

    public String getSign() {
        return sign;
    }
}
