// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
// Not the real library: no Google Play services here, so no Google sign-in page runs. The sign-in
// intent already carries the outcome the page would return: the account that a setting or a test
// names, or a cancelled sign-in when none is named. Signing out has nothing to undo.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.UUID;

/**
 * A Google sign-in client made by GoogleSignIn.getClient.
 *
 * <p>Which account a sign-in signs in:
 * <ul>
 * <li>the account given to {@link GoogleSignIn#setStandInAccount(String)} by a test, once it has
 * been called (null there means none);</li>
 * <li>otherwise the Java system property {@code standin.google.account} (for example
 * {@code -Dstandin.google.account="Ada Lovelace <ada@example.com>"} or just the e-mail
 * address);</li>
 * <li>with neither, no account: the result reports status 12501 (sign-in cancelled), as when the
 * user closes the account chooser.</li>
 * </ul>
 * The account's id is derived from the e-mail address, so the same address always gets the same
 * id. The display name is split into given and family name at its first space. Each sign-in gets
 * a new server auth code (when the options request one) and a new ID token (when requested). The
 * ID token is shaped like Google's, a JWT whose payload carries the account's claims ("iss",
 * "aud" (the server client id), "sub" (the id), "email", "email_verified", "name", "given_name",
 * "family_name", "iat", "exp", "jti"), but unsigned (header {"alg":"none","typ":"JWT"}, empty
 * signature), so a server stand-in can read whose token it is. The server auth code is "4/" (as
 * Google's begin) and the base64url JSON of "iss", "aud", "sub", "email", "iat" and "jti", for the
 * same reason.
 *
 * <p>Nothing shows the sign-in page, so nothing returns to onActivityResult by itself: whoever
 * plays the user (a test) hands the started intent back as the result data, for example
 * {@code shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent)} under Robolectric.
 */
public class GoogleSignInClient {

    static final String ACCOUNT_PROPERTY = "standin.google.account";

    /**
     * The action of the real sign-in intent.
     */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final int SIGN_IN_CANCELLED = 12501;

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * Returns the intent to start for a result; its data is read with
     * GoogleSignIn.getSignedInAccountFromIntent. The account is chosen when this is called.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(activity.getPackageName());
        // The outcome is fixed here, when the intent is built, instead of on the sign-in screen
        // that the library's intent opens once the activity starts it.
        String account = GoogleSignIn.accountToSignIn();
        if (account == null) {
            intent.putExtra(GoogleSignIn.EXTRA_STATUS, new Status(SIGN_IN_CANCELLED));
        } else {
            intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT, signIn(account));
        }
        return intent;
    }

    /**
     * Signs the Google account out of this app. The stand-in keeps no signed-in account, so the
     * returned task has already succeeded.
     */
    public Task<Void> signOut() {
        // Already completed in this stub; the library's signOut clears the signed-in account
        // through Google Play services and completes later.
        return Tasks.forResult(null);
    }

    /**
     * Makes the account for "Name <email>" or "email".
     */
    private GoogleSignInAccount signIn(String account) {
        String email = account;
        String displayName = null;
        int open = account.lastIndexOf('<');
        if (open >= 0 && account.endsWith(">")) {
            email = account.substring(open + 1, account.length() - 1).trim();
            displayName = account.substring(0, open).trim();
            if (displayName.isEmpty()) {
                displayName = null;
            }
        }
        String givenName = null;
        String familyName = null;
        if (displayName != null) {
            int space = displayName.indexOf(' ');
            givenName = space < 0 ? displayName : displayName.substring(0, space);
            familyName = space < 0 ? null : displayName.substring(space + 1).trim();
        }
        // A name-based (MD5, version 3) UUID of the e-mail, so the same address always gets the
        // same id, whereas the library returns the account's numeric Google id.
        String id = UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8)).toString();
        long issuedAtSecs = System.currentTimeMillis() / 1000;
        long expirationTimeSecs = issuedAtSecs + 3600;
        String idToken = options.isIdTokenRequested()
                ? idToken(id, email, displayName, givenName, familyName, issuedAtSecs, expirationTimeSecs)
                : null;
        String serverAuthCode = options.isServerAuthCodeRequested() ? serverAuthCode(id, email, issuedAtSecs) : null;
        ArrayList<Scope> grantedScopes = options.getScopes();
        // Always no photo here, whereas the library gives the profile photo's Uri when the profile
        // is requested and the account has one.
        Uri photoUrl = null;
        // The library's own constructor (same package): version 3, id, ID token, e-mail, display
        // name, photo, server auth code, expiry, obfuscated identifier, scopes, given and family
        // name.
        return new GoogleSignInAccount(3, id, idToken, email, displayName, photoUrl, serverAuthCode,
                expirationTimeSecs, id, grantedScopes, givenName, familyName);
    }

    /**
     * The unsigned JWT described in the class comment.
     */
    private String idToken(String id, String email, String displayName, String givenName, String familyName,
                           long issuedAtSecs, long expirationTimeSecs) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", options.getServerClientId())
                    .put("sub", id)
                    .put("email", email)
                    .put("email_verified", true)
                    .put("name", displayName)
                    .put("given_name", givenName)
                    .put("family_name", familyName)
                    .put("iat", issuedAtSecs)
                    .put("exp", expirationTimeSecs)
                    .put("jti", UUID.randomUUID().toString());
            return base64Url(header.toString()) + "." + base64Url(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server auth code described in the class comment.
     */
    private String serverAuthCode(String id, String email, long issuedAtSecs) {
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", options.getServerClientId())
                    .put("sub", id)
                    .put("email", email)
                    .put("iat", issuedAtSecs)
                    .put("jti", UUID.randomUUID().toString());
            // Readable JSON after "4/", which Google's token endpoint would not accept, unlike the
            // library's one-time code that is meant to be exchanged there.
            return "4/" + base64Url(claims.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
