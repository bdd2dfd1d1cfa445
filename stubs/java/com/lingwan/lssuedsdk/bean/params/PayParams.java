/*
 * Stand-in for the vendor channel SDK's payment request (no registry serves it): the order the
 * game asks WXinSDK.pay to collect.
 */
package com.lingwan.lssuedsdk.bean.params;

public class PayParams {
    private String gorder, serverID, serverName, roleID, accessToken, roleLevel, roleVipLevel, roleName,
            rate, productDesc, productId, productName, extension, notifyUrl;
    private float money;
    private int productNumber;

    public String getGorder() {
        return gorder;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public float getMoney() {
        return money;
    }

    public void setGorder(String gorder) {
        this.gorder = gorder;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    @Override
    public String toString() {
        return "order=" + gorder + " product=" + productId + "/" + productName + " x" + productNumber
                + " money=" + money + " role=" + roleID + "/" + roleName + " server=" + serverID;
    }
}
