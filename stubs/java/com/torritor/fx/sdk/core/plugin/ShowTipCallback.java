/* Stand-in for the publisher's fx SDK core: marks a platform that shows the core's tips. */
package com.torritor.fx.sdk.core.plugin;

public interface ShowTipCallback {
}
