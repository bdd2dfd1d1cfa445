/* Stand-in for the publisher SDK core's role data sent with role events. */
package com.torritor.sy.sdk.core.entity;

public class RoleMessage {
    private final String roleId;
    private final int level;

    public RoleMessage(String roleId, int level) {
        this.roleId = roleId;
        this.level = level;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getLevel() {
        return level;
    }
}
