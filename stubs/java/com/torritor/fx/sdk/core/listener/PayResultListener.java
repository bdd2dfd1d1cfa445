/* Stand-in for the publisher's fx SDK core: pay result listener. */
package com.torritor.fx.sdk.core.listener;

import com.torritor.fx.sdk.core.entity.FxPayResult;

public interface PayResultListener {
    void finish(FxPayResult result, String msg);
}
