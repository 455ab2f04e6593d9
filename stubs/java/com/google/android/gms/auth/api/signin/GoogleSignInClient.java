// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In for
// Android, play-services-auth). Only the members the plugin calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Made by {@link GoogleSignIn#getClient}. The sign-in Intent opens the device's account picker,
 * whose result Intent (with {@link AccountManager#KEY_ACCOUNT_NAME}) can be handed to
 * {@link GoogleSignIn#getSignedInAccountFromIntent(Intent)}; the client id requested is kept
 * here meanwhile, as Play services keeps the sign-in in progress.
 */
public class GoogleSignInClient {

    /**
     * The server client id of the last sign-in Intent handed out.
     */
    static volatile String requestedClientId;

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
        requestedClientId = serverClientId;
        return intent;
    }
}
