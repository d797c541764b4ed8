// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
// Not the real library: no Google Play services here, so no Google account is ever signed in
// through this client, and signing out has nothing to undo.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A Google sign-in client made by GoogleSignIn.getClient.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * Signs the Google account out of this app. No account is signed in through the stand-in, so
     * the returned task has already succeeded.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
