/* Stand-in for the publisher's fx SDK core: a listener the fx controller only hands on to the platform. */
package com.torritor.fx.sdk.core.listener;

public interface LogoutCallback {
}
