// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In for
// Android, play-services-auth). Only the members the plugin calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Made by {@link GoogleSignIn#getClient}. The sign-in Intent opens the device's account picker
 * and carries the requested client id, so the picker's result Intent (the same Intent with
 * {@link AccountManager#KEY_ACCOUNT_NAME} added) can be handed to
 * {@link GoogleSignIn#getSignedInAccountFromIntent(Intent)}.
 */
public class GoogleSignInClient {

    /**
     * Extra of the sign-in Intent holding the requested server client id.
     */
    static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";

    private final String serverClientId;

    GoogleSignInClient(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    /**
     * Nothing is kept signed in here, so this always succeeds.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                null, null, null, null);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
        return intent;
    }
}
