package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.content.Context;

/**
 * Keeps the signed-in LCX user id in the app's SharedPreferences.
 */
public class LCXUserId {

    private static final String PREFERENCES_NAME = "LCXUserId";
    private static final String KEY_LCX_USER_ID = "LCXUserId";

    private LCXUserId() {
    }

    /**
     * Overwrites any id stored before.
     */
    public static void setLCXUserId(Context context, String lcxUserId) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LCX_USER_ID, lcxUserId)
                .apply();
    }
}
