package com.obtarel.lcx.android.nativeplugin.core.utility;

/**
 * The kinds of records {@link EventCache} keeps, each in its own table.
 */
public enum LCXEventType {
    USER_EVENT,
    /**
     * EventCache treats any value other than USER_EVENT as this one.
     */
    SDK_INTERNAL_LOG
}
