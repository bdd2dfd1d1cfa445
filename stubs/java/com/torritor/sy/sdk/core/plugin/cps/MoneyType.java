/* Stand-in for the publisher SDK core's marker of the money unit a CPS plugin reports in. */
package com.torritor.sy.sdk.core.plugin.cps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MoneyType {
    Type value();

    enum Type {
        RMB_YUAN
    }
}
