/* Stand-in for the publisher SDK core's CPS (ad attribution) plugin contract; only its OAID hook. */
package com.torritor.sy.sdk.core.plugin;

public interface CpsFactory {

    /** Hands the OAID an attribution SDK found back to the core. */
    interface OaidIntercept {
        void invokeOiad(String oaid);
    }
}
