/* Stand-in for the publisher SDK core's hook: true takes the channel id from the channel plugin. */
package com.torritor.sy.sdk.core.listener;

public interface ChannelIntercept {
    boolean interceptChannelGet();
}
