package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The answer of every LCXSDK entry point, handed to the game as JSON. On success value holds the
 * answer and the error fields are null; on failure value is null. Null fields are left out of the
 * JSON, as Gson does by default.
 */
public class Result implements Serializable {

    private String value;
    private String errorMessage;
    /**
     * {@link com.obtarel.lcx.android.nativeplugin.core.error.ErrorType#name()}
     */
    private String errorType;
    /**
     * An ErrorCode name of the core or of a store plugin.
     */
    private String errorCode;

    public Result(String value, String errorMessage, String errorType, String errorCode) {
        this.value = value;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public String getValue() {
        return value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Null fields are omitted. A success therefore carries only value, and a failure only the
     * error fields it was given.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * The error message of a failed call: the method name followed by the exception's message.
     */
    public static String getErrorMessage(Exception exception, String methodName) {
        // getMessage() may be null; the text then reads e.g. "init: null".
        return getErrorMessage(exception.getMessage(), methodName);
    }

    /**
     * The error message of a failed call, e.g. "init: lcx.json isn't loaded yet.".
     */
    public static String getErrorMessage(String message, String methodName) {
        // Plain concatenation, so a null message or method name appears as the word "null".
        return methodName + ": " + message;
    }
}
