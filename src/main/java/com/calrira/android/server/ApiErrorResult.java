package com.calrira.android.server;

/**
 * Body of an error answer of the server. error is null when the answer carried no readable
 * message.
 */
public class ApiErrorResult {

    private String error;

    public String getError() {
        return error;
    }
}
