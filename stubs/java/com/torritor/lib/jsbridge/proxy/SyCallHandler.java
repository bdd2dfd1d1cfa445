/* Stand-in for the publisher's JS bridge: names the page's JS handler a proxy method calls. */
package com.torritor.lib.jsbridge.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyCallHandler {
    String value();
}
