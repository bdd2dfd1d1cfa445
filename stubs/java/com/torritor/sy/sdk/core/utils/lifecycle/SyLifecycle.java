/* Stand-in for the publisher SDK core's marker: the core calls the method on this activity event. */
package com.torritor.sy.sdk.core.utils.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyLifecycle {
    SyLifeType value();
}
