/* Stand-in for the publisher SDK core's marker of CPS events it logs, with their log types. */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.entity.Report;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkLog {
    int value() default 0;

    boolean active() default false;

    ReportType[] reportType() default {};

    @interface ReportType {
        Report report();

        int type();
    }
}
