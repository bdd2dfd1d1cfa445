/*
 * Stand-in for the vendor channel SDK's role report (no registry serves it): what the game tells
 * WXinSDK.submitRoleInfo about the player's role.
 */
package com.lingwan.lssuedsdk.bean.params;

public class GameRoleParams {
    private int reportType;
    private String roleId, roleName, roleLevel, roleUnionName, serverId, serverName, serverCreatedTime,
            roleVipLevel, professionName, professionId;
    private long roleCreateTime, roleUpLevelTime;
    private float roleBalance;
    private int totalRecharge;

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleUnionName(String roleUnionName) {
        this.roleUnionName = roleUnionName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerCreatedTime(String serverCreatedTime) {
        this.serverCreatedTime = serverCreatedTime;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleUpLevelTime(long roleUpLevelTime) {
        this.roleUpLevelTime = roleUpLevelTime;
    }

    public void setRoleBalance(float roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setTotal_recharge(int totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    @Override
    public String toString() {
        return "type=" + reportType + " role=" + roleId + "/" + roleName + " level=" + roleLevel
                + " server=" + serverId + "/" + serverName + " vip=" + roleVipLevel
                + " created=" + roleCreateTime + " levelled=" + roleUpLevelTime;
    }
}
