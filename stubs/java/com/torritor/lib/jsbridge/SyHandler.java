/* Stand-in for the publisher's JS bridge: names a Java method the web page can call. */
package com.torritor.lib.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyHandler {
    String value();
}
