package com.calrira.android.server;

/**
 * Envelope of every answer of the server: the result, an error or message to show, and the
 * session token after a log-in or state request.
 */
public class ApiResult<T> {

    private T result;
    private String error;
    private String message;
    private String token;

    public T getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
