/*
 * Broad failure categories, reported by their name() string alongside an ErrorCode name.
 */
package com.obtarel.lcx.android.nativeplugin.core.error;

public enum ErrorType {
    SYSTEM_ERROR,
    CANCEL,
    NETWORK_ERROR
}
