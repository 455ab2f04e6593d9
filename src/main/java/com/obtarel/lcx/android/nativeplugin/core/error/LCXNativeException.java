/*
 * A checked exception carrying a message plus an ErrorCode name as a plain string, which
 * getErrorCodeName returns unchanged.
 */
package com.obtarel.lcx.android.nativeplugin.core.error;

public class LCXNativeException extends Exception {

    String errorCodeName;

    /**
     * @param errorCodeName {@link ErrorCode#name()}
     */
    public LCXNativeException(String message, String errorCodeName) {
        super(message);
        this.errorCodeName = errorCodeName;
    }

    public String getErrorCodeName() {
        return errorCodeName;
    }
}
