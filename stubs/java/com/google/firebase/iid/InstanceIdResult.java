// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID). Only the members
// the plugin calls.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    /**
     * The push token of this app instance.
     */
    public String getToken() {
        return token;
    }
}
