// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google Sign-In for
// Android, play-services-auth). Only the members the plugin calls.
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for; here only the server client id an ID token is requested for.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    /**
     * The client id given to {@link Builder#requestIdToken(String)}; null when no ID token was
     * requested.
     */
    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
