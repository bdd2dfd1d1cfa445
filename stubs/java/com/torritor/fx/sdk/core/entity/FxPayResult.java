/* Stand-in for the publisher's fx SDK core: pay results. */
package com.torritor.fx.sdk.core.entity;

public enum FxPayResult {
    FAILURE
}
