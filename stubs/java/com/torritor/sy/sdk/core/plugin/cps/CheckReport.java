/* Stand-in for the publisher SDK core's marker of CPS events it checks before reporting. */
package com.torritor.sy.sdk.core.plugin.cps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CheckReport {
    ReportType value() default ReportType.ALL;

    enum ReportType {
        ALL, ACTIVE, REGISTER, PAY_MONEY
    }
}
