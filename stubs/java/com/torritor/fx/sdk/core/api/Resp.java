/* Stand-in for the publisher's fx SDK core: the publisher server's answer: ret 1 is success. */
package com.torritor.fx.sdk.core.api;

public class Resp<T> {
    private int ret;
    private String msg;
    private T content;

    public int getRet() {
        return ret;
    }

    public T getContent() {
        return content;
    }
}
