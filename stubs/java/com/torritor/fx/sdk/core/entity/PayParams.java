/* Stand-in for the publisher's fx SDK core: the game's pay request. */
package com.torritor.fx.sdk.core.entity;

public class PayParams {
    private String productID;
    private String productName;
    private String productDesc;
    private int productNumber = 1;
    private int money;
    private int rate;
    private String cpTradeNo;
    private String notifyUrl;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    private String extension;

    public PayParams(String cpTradeNo, String productID, String productName, int money) {
        this.cpTradeNo = cpTradeNo;
        this.productID = productID;
        this.productName = productName;
        this.money = money;
    }

    public PayParams setRole(String serverID, String roleID, String roleName) {
        this.serverID = serverID;
        this.roleID = roleID;
        this.roleName = roleName;
        return this;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public int getMoney() {
        return money;
    }

    public int getRate() {
        return rate;
    }

    public String getCpTradeNo() {
        return cpTradeNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getExtension() {
        return extension;
    }
}
