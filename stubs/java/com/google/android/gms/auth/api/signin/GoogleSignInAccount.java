// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In for
// Android, play-services-auth). Only the members the plugin calls.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in account, as given by {@link GoogleSignIn#getSignedInAccountFromIntent}.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
