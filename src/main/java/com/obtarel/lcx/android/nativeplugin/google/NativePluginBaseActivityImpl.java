/*
 * Static lifecycle hooks that an activity forwards its callbacks to. Most are empty: onDestroy
 * closes the billing connection, onNewIntent sends notification extras as an OnReceiveMessage
 * message, and onActivityResult turns a Google sign-in result into an LCXSDK result holding either
 * the ID token or an error. Notification extras are converted to JSON with delivery metadata keys
 * removed.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.MessageManager;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.obtarel.lcx.android.nativeplugin.google.error.ErrorCode;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NativePluginBaseActivityImpl {

    private static final String TAG = NativePluginBaseActivityImpl.class.getSimpleName();
    /**
     * Request code that onActivityResult treats as a sign-in response; every other code is
     * reported as a sign-in error.
     */
    private final static int RC_SIGN_IN = 1111;

    /**
     * Sign-in status codes that get their own error results in onActivityResult.
     */
    private static final int GOOGLE_DEVELOPER_ERROR = 10;

    private static final int GOOGLE_SIGN_IN_CANCEL = 12501;

    public static void onCreate(Activity _this, Bundle savedInstanceState) {

    }

    public static void onStart(Activity _this) {

    }

    public static void onRestart(Activity _this) {

    }

    public static void onResume(Activity _this) {

    }

    public static void onPause(Activity _this) {

    }

    public static void onStop(Activity _this) {

    }

    /**
     * Ends the shared billing client together with the activity.
     */
    public static void onDestroy(Activity _this) {
        BillingManager.endConnection();
    }

    /**
     * Reads the extras of the activity's current intent through getIntent, not the extras of the
     * intent passed here.
     */
    public static void onNewIntent(Activity _this, Intent intent) {
        getNotificationMessage(_this);
    }

    public static void onConfigurationChanged(Activity _this, Configuration newConfig) {

    }

    public static void onRequestPermissionsResult(Activity _this, int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * response information is defined in {@link com.obtarel.lcx.android.nativeplugin.core.model.Result}
     *
     * @param requestCode {@link Activity#onActivityResult(int, int, Intent)}'s requestCode
     * @param resultCode {@link Activity#onActivityResult(int, int, Intent)}'s resultCode
     * @param data {@link Activity#onActivityResult(int, int, Intent)}'s data
     */
    public static void onActivityResult(Activity _this, int requestCode, int resultCode, Intent data) {
        LCXLog.d(TAG, "onActivityResult: ");
        // Every activity result routed here produces a result, except a successful task with a
        // null account, which sets none.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // The token is passed on as is, null included.
                    String idToken = account.getIdToken();
                    LCXSDK.setResult(new Result(idToken, null, null, null));
                }
            } catch (ApiException e) {
                if (e.getStatusCode() == GOOGLE_SIGN_IN_CANCEL) {
                    LCXSDK.setResult(new Result(null, "google sign in canceled.",
                            ErrorType.CANCEL.name(), ErrorCode.USER_CANCEL.name()));
                } else if (e.getStatusCode() == GOOGLE_DEVELOPER_ERROR) {
                    LCXSDK.setResult(new Result(null, "google sign in failed. The application is misconfigured.",
                            ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_SIGN_IN_DEVELOPER_ERROR.name()));
                } else {
                    LCXSDK.setResult(new Result(null, "google sign in failed. statusCode: " + e.getStatusCode(),
                            ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_SIGN_IN_FAILED_ERROR.name()));
                }
            }
        } else {
            LCXSDK.setResult(new Result(null, "google sign in failed. requestCode = " + requestCode + ", resultCode = " + resultCode,
                    ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_SIGN_IN_ERROR.name()));
        }
    }

    /**
     * Bundle keys that are left out of the forwarded notification data.
     */
    private enum NotificationDataKey {
        NOTIFICATION_KEY_DELIVERED_PRIORITY("google.delivered_priority"),
        NOTIFICATION_KEY_SENT_TIME("google.sent_time"),
        NOTIFICATION_KEY_TTL("google.ttl"),

        NOTIFICATION_KEY_ORIGINAL_PRIORITY("google.original_priority"),
        NOTIFICATION_KEY_MESSAGE_ID("google.message_id"),

        NOTIFICATION_KEY_FROM("from"),

        NOTIFICATION_KEY_COLLAPSE_KEY("collapse_key");

        /**
         * getJsonFromBundle compares against this field, not the inherited name(), e.g.
         * "google.ttl" rather than "NOTIFICATION_KEY_TTL".
         */
        private final String name;

        NotificationDataKey(String name) {
            this.name = name;
        }
    }

    /**
     * Sends nothing when the extras produce null, but an empty JSON object "{}" is still sent.
     */
    private static void getNotificationMessage(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        String extrasString = NativePluginBaseActivityImpl.getJsonFromBundle(extras);
        if (extrasString != null) {
            MessageManager.sendMessage("OnReceiveMessage", new Result(extrasString, null, null, null).toJsonString());
        }
    }

    /**
     * Returns null for a null bundle, an empty bundle, or one whose only key is "profile". The
     * size checks also count keys that are filtered out later, so a bundle holding only "from"
     * yields "{}", and {from, title=Hi} yields {"title":"Hi"}.
     */
    private static String getJsonFromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();

        if (bundle == null) {
            return null;
        }
        Set<String> keys = bundle.keySet();
        if (keys.size() == 0) {
            return null;
        }
        if (keys.size() == 1 && keys.contains("profile")) {
            return null;
        }
        for (String key : keys) {
            try {
                // JSONObject.wrap converts nested collections, arrays and primitives. Values it
                // cannot wrap come back null and are dropped, like the filtered keys.
                Object value = JSONObject.wrap(bundle.get(key));
                for (NotificationDataKey notificationDataKey : NotificationDataKey.values()) {
                    if (notificationDataKey.name.equals(key)) value = null;
                }
                if (value != null) {
                    json.put(key, value);
                }
            } catch (JSONException e) {
                // A failing entry is lost on its own; the rest of the JSON is still returned.
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
