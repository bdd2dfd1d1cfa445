/* Stand-in for the publisher's marker of a CPS (ad attribution) plugin and its report channels. */
package com.torritor.auto.service.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cps {
    int sdkLogChannelType();

    int checkReportChannel();
}
