// Stand-in for com.google.android.gms.common.api.ApiException (Google Play services base).
package com.google.android.gms.common.api;

/**
 * A failed Play services call, carrying the service's status code (e.g. 10 developer error,
 * 12501 sign-in cancelled).
 */
public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Play services takes a Status here, not a bare code.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
