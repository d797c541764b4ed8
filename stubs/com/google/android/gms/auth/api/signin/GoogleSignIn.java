// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, which
// signs in through Google Play services on a device). Not the real library. GoogleSignInOptions,
// GoogleSignInAccount and Scope come from the served play-services-base AAR and are not stood in.
// The app only builds a client to sign out (SettingsScreenActivity, WorkSpaceMenuScreenActivity),
// so only that is offered; the sign-in half (sign-in intent, account from the result) has no
// caller in the code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/**
 * Entry point for Google sign-in clients.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /**
     * Returns a client for these options. The stand-in client keeps neither: it only signs out.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
