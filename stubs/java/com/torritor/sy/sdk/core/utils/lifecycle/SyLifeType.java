/* Stand-in for the publisher SDK core's activity events named by @SyLifecycle. */
package com.torritor.sy.sdk.core.utils.lifecycle;

public enum SyLifeType {
    onResume,
    onDestroy
}
