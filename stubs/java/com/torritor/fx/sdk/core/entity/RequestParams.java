/* Stand-in for the publisher's fx SDK core: data the fx controller only hands on to the platform. */
package com.torritor.fx.sdk.core.entity;

public class RequestParams {
}
