/* Stand-in for the publisher SDK core's checked exception (com.torritor.sy.sdk.core.exception). */
package com.torritor.sy.sdk.core.exception;

public class SyException extends Exception {
    public SyException(String message) {
        super(message);
    }
}
