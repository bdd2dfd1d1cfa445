/* Stand-in for the publisher SDK core's login event handed to CPS plugins. */
package com.torritor.sy.sdk.core.plugin.cps;

public class CpsLoginSuccess {
    private final Integer userId;

    public CpsLoginSuccess(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
