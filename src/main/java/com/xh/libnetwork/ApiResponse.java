package com.xh.libnetwork;

/**
 * Result of one request: success, HTTP status (0 when no response came), the parsed body or
 * an error message.
 */
public class ApiResponse<T> {
    public boolean success;
    public int status;
    public String message;
    public T body;
}
