/* Stand-in for the publisher's fx SDK core: the publisher server's pre-order. */
package com.torritor.fx.sdk.core.api;

public class PayResponse {
    private String notifyUrl;
    private String nonceStr;
    private String sign;

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getSign() {
        return sign;
    }
}
