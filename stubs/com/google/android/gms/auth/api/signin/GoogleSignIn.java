// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, which
// signs in through Google Play services on a device). Not the real library. GoogleSignInOptions,
// GoogleSignInAccount and Scope come from the served play-services-base AAR and are not stood in.
// The app builds a client to sign out (SettingsScreenActivity, WorkSpaceMenuScreenActivity) and,
// in SocialMediaLoginActivity, to sign in: the sign-in intent and the account read back from the
// result are offered too. No Google sign-in page runs here: the account is the one a setting or a
// test names (see GoogleSignInClient).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Entry point for Google sign-in clients.
 */
public final class GoogleSignIn {

    /**
     * Extra of the sign-in result holding the signed-in GoogleSignInAccount.
     */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    /**
     * Extra of the sign-in result holding the Status of a sign-in that signed no one in.
     */
    static final String EXTRA_STATUS = "googleSignInStatus";

    private static boolean accountSetByTest;
    private static String testAccount;

    private GoogleSignIn() {
    }

    /**
     * Returns a client for these options, started from activity.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Reads the outcome of a sign-in from the data intent that came back to onActivityResult.
     * The task has the account when one was signed in; otherwise it fails with an ApiException
     * whose status code says why (12501, GoogleSignInStatusCodes.SIGN_IN_CANCELLED, when no
     * account was chosen). Without a data intent it fails with an internal error, as the real
     * library does.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            return Tasks.forResult(account);
        }
        Status status = data.getParcelableExtra(EXTRA_STATUS);
        return Tasks.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
    }

    /**
     * For tests: names the Google account that the next sign-ins sign in, taking precedence over
     * the system property {@code standin.google.account} (null: none, so sign-in is cancelled).
     * The value is an e-mail address, optionally with the display name before it in the form
     * {@code Ada Lovelace <ada@example.com>}.
     */
    public static synchronized void setStandInAccount(String account) {
        accountSetByTest = true;
        testAccount = account;
    }

    /**
     * The account that a sign-in starting now signs in, or null for none.
     */
    static synchronized String accountToSignIn() {
        // The account comes from setStandInAccount or the system property, not from the account
        // chooser that the library shows through Google Play services, where the user picks one.
        String account = accountSetByTest ? testAccount : System.getProperty(GoogleSignInClient.ACCOUNT_PROPERTY);
        return account == null || account.trim().isEmpty() ? null : account.trim();
    }
}
