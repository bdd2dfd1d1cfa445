/*
 * Stand-in for the publisher's fx SDK core: the sign-in/pay platform. A plain stand-in: pay answers unpaid (FAILURE, "unpaid");
 * every other call is only logged.
 */
package com.torritor.fx.sdk.core.plugin;

import android.util.Log;

import com.torritor.fx.sdk.core.entity.FxPayResult;
import com.torritor.fx.sdk.core.listener.PayResultListener;

import java.lang.reflect.Proxy;

public final class ThirdPlatform {
    private static final PlatformInterface INSTANCE = (PlatformInterface) Proxy.newProxyInstance(
            PlatformInterface.class.getClassLoader(), new Class<?>[]{PlatformInterface.class}, (proxy, method, args) -> {
                Log.d("fx-platform", method.getName());
                if (method.getName().equals("pay")) {
                    ((PayResultListener) args[2]).finish(FxPayResult.FAILURE, "unpaid");
                }
                return method.getDeclaringClass() == Object.class ? method.invoke(ThirdPlatform.class, args) : null;
            });

    private ThirdPlatform() {
    }

    public static PlatformInterface instance() {
        return INSTANCE;
    }
}
