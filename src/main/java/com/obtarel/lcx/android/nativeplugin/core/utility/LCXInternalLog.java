package com.obtarel.lcx.android.nativeplugin.core.utility;

import com.obtarel.lcx.android.nativeplugin.core.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports SDK-internal events (e.g. purchase errors) to the game, which may store them with
 * LCXSDK.storeSDKInternalLog and send them on.
 */
public class LCXInternalLog {

    private static final String TAG = "LCXInternalLog";
    private static final String METHOD_ON_SDK_INTERNAL_LOG = "OnSDKInternalLog";

    private LCXInternalLog() {
    }

    /**
     * Sends {"category": category, "payload": message} to the game's OnSDKInternalLog.
     */
    public static void reportEvent(String category, String message) {
        JSONObject jsonObject = new JSONObject();
        // put only fails for a null name, and both names here are constants.
        try {
            jsonObject.put("category", category);
            jsonObject.put("payload", message);
        } catch (JSONException e) {
            LCXLog.e(TAG, "reportEvent: " + e.getMessage());
            return;
        }
        // A null category or message leaves its key out of the JSON.
        MessageManager.sendMessage(METHOD_ON_SDK_INTERNAL_LOG, jsonObject.toString());
    }
}
