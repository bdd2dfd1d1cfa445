package com.zallevan.client.exception;

/**
 * A failed request or launch step: a public error code, and where the server answered, its raw
 * body (originData) and its own code (originCode).
 */
public class AcsPlayerException extends Exception {
    private final int code;
    private final String originData;
    private final String originCode;

    public AcsPlayerException(String message) {
        this(5021000, message);
    }

    public AcsPlayerException(int code, String message) {
        this(code, message, "", "");
    }

    public AcsPlayerException(int code, String message, String originData) {
        this(code, message, originData, "");
    }

    public AcsPlayerException(int code, String message, String originData, String originCode) {
        super(message);
        this.code = code;
        this.originData = originData;
        this.originCode = originCode == null ? "" : originCode;
    }

    public int getCode() {
        return code;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getOriginData() {
        return originData;
    }
}
