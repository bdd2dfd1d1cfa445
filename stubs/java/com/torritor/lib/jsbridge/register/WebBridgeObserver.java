/* Stand-in for the publisher's JS bridge: marks an object whose @SyHandler methods a page may call. */
package com.torritor.lib.jsbridge.register;

public interface WebBridgeObserver {
}
