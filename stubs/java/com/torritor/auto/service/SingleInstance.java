/*
 * Stand-in for the publisher's annotation processor marker: a holder class named `name` in
 * `packageName` keeps the one instance of the annotated class as implPackageName.implSimpleName
 * (com/torritor/sy/sdk/plugin/CloudAppPluginInstance.java is such a holder, written by hand).
 */
package com.torritor.auto.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SingleInstance {
    String name();

    String implPackageName();

    String implSimpleName();

    String packageName();
}
