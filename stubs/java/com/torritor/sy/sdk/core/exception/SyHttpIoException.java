/* Stand-in for the publisher SDK core's I/O exception, thrown from OkHttp interceptors. */
package com.torritor.sy.sdk.core.exception;

import java.io.IOException;

public class SyHttpIoException extends IOException {
    public SyHttpIoException(String message) {
        super(message);
    }
}
