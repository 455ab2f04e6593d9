package com.obtarel.lcx.android.nativeplugin.core.utility;

/**
 * A purchase's state as reported to the game, mapped from the store's own purchase state.
 */
public enum LCXPurchaseState {
    PURCHASED,
    PENDING,
    UNKNOWN
}
