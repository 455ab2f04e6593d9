// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In for Android,
// play-services-auth). Only the members the plugin calls; no Google server is contacted.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {

    /**
     * Status of a sign-in the user left without choosing an account.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Status of a sign-in whose app is misconfigured (here: no client id was requested).
     */
    private static final int DEVELOPER_ERROR = 10;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options.serverClientId);
    }

    /**
     * Reads the account picker's result: the chosen account is the extra
     * {@link AccountManager#KEY_ACCOUNT_NAME}, the client id the one the last sign-in Intent requested.
     * No account (or no Intent) fails with ApiException 12501, an empty client id with 10;
     * otherwise the account's ID token is an unsigned JWT whose payload is
     * {"aud": client id, "email": account, "sub": SHA-1 hex of the account}.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (TextUtils.isEmpty(account)) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        String clientId = GoogleSignInClient.requestedClientId;
        if (TextUtils.isEmpty(clientId)) {
            return Tasks.forException(new ApiException(DEVELOPER_ERROR));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken(clientId, account)));
    }

    private static String idToken(String clientId, String account) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            // sub is Google's numeric account id in real tokens; here it is 40 lowercase hex
            // digits of the SHA-1 of the account name.
            JSONObject payload = new JSONObject()
                    .put("aud", clientId)
                    .put("email", account)
                    .put("sub", sha1Hex(account));
            // Empty signature part, where Google's tokens are RS256-signed.
            return base64Url(header.toString()) + "." + base64Url(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
