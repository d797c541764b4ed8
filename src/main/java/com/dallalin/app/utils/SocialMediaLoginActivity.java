/*
 * Drives social sign-in for the sign-in and sign-up screens. googleSignIn launches the Google
 * sign-in screen, and onActivityResult routes its result to handleGoogleSignInResult. That method
 * builds a UserDetails, stores the server auth code and calls checkEmailAvailability. The check
 * stores the ID token as auth_token, asks the server about the e-mail, and
 * setEmailAvailabilityResponseData reports the details with isAvailable set, or reports null.
 * Facebook and Twitter end at once with an alert and a null report. Because every path reports to
 * the listener, setOnSocialMediaListner must be called before any sign-in starts.
 */
package com.dallalin.app.utils;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.EmailResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.commons.AlertUtils;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Response;

/**
 * Base of the sign-in and sign-up screens: runs the Google, Facebook and Twitter sign-ins and
 * hands the account's details to the screen's OnSocialMediaListener (Microsoft sign-in lives in
 * the screens' controllers). The screen then logs the account in when its e-mail is already
 * registered, or registers it when the e-mail is still available.
 */
public abstract class SocialMediaLoginActivity extends BaseActivity {

    private static final String TAG = SocialMediaLoginActivity.class.getSimpleName();

    /**
     * Request code of the Google sign-in intent.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * Status code of a Google sign-in the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
     */
    private static final int GOOGLE_SIGN_IN_CANCELLED = 12501;

    /**
     * Called on every path, including cancelled, failed and not-available sign-ins.
     */
    private OnSocialMediaListener onSocialMediaListener;

    /**
     * Receives the details of the account a social sign-in signed in, or null when none was
     * signed in (cancelled, failed, or the provider is not available).
     */
    public interface OnSocialMediaListener {
        void onSocialMediaCallBack(UserDetails userDetails);
    }

    /**
     * Sets the screen that receives the social sign-in results.
     */
    public void setOnSocialMediaListner(OnSocialMediaListener onSocialMediaListener) {
        this.onSocialMediaListener = onSocialMediaListener;
    }

    /**
     * Refreshes the auth token after a 401; each screen then sends its own request again.
     */
    public abstract void refreshToken();

    /**
     * Starts Google sign-in with the same client id, Drive appdata scope and e-mail request that
     * the sign-out screens build their client with. The result comes back to onActivityResult.
     */
    public void googleSignIn() {
        // Requesting both the ID token and the server auth code for the web client id is what lets
        // account.getIdToken and getServerAuthCode return values later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /**
     * Facebook sign-in needs the Facebook SDK, which this build does not have, so it reports that
     * the sign-in is not available.
     */
    public void facebookSignIn() {
        reportNotAvailable("Facebook");
    }

    /**
     * Twitter sign-in needs the Twitter SDK, which this build does not have, so it reports that
     * the sign-in is not available.
     */
    public void twitterSignIn() {
        reportNotAvailable("Twitter");
    }

    private void reportNotAvailable(String provider) {
        AlertUtils.showSimpleAlert(context, "", provider + " sign-in is not available.");
        // The listener still gets null, the same report a cancelled Google sign-in gives.
        onSocialMediaListener.onSocialMediaCallBack(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to the superclass.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // The returned task is already complete, so getResult in handleGoogleSignInResult does
            // not wait.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    /**
     * A signed-in Google account is turned into UserDetails; its ID token is the secret the
     * server checks the account with. A cancelled sign-in reports null quietly, a failed one
     * after a message.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult returns the account on success and rethrows a failed sign-in as
            // ApiException, carrying the status code checked below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            UserDetails userDetails = new UserDetails();
            userDetails.setProvider("google");
            userDetails.setUid(account.getId());
            userDetails.setEmail(account.getEmail());
            // Profile fields can be null when the account does not share them; empty strings keep
            // these fields in line with UserDetails' own defaults.
            userDetails.setFull_name(account.getDisplayName() != null ? account.getDisplayName() : "");
            userDetails.setUsername(account.getGivenName() != null ? account.getGivenName() : "");
            userDetails.setProfilePhoto(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
            userDetails.secret = account.getIdToken() != null ? account.getIdToken() : "";
            // The server auth code is what the server trades for new tokens when the ID token
            // stops working.
            Pref.setValue(context, "refresh_token", account.getServerAuthCode());
            // Runs only after email and secret are set, because the check sends the e-mail and
            // stores the secret.
            checkEmailAvailability(userDetails);
        } catch (ApiException e) {
            Log.d(TAG, "Google sign-in failed, status " + e.getStatusCode());
            // A cancel passes without a message; every other status code shows the toast before
            // the null report.
            if (e.getStatusCode() != GOOGLE_SIGN_IN_CANCELLED) {
                Toast.makeText(context, "Authentication failed. Please try again later.", Toast.LENGTH_SHORT).show();
            }
            onSocialMediaListener.onSocialMediaCallBack(null);
        }
    }

    /**
     * Asks the server whether the account's e-mail is still available (HTTP 200) or already
     * registered (HTTP 409), and hands the details on with isAvailable set. The provider's token
     * is stored as the auth token first: it authorises this check and, for a registered account,
     * the session the screen starts next.
     */
    private void checkEmailAvailability(final UserDetails userDetails) {
        // Any earlier auth_token is overwritten here, whatever the check's outcome.
        Pref.setValue(context, "auth_token", userDetails.secret);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("email", userDetails.getEmail());

        APICalls apiCalls = new APICalls(context);
        apiCalls.callAvailableEmailAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                // The cast relies on callAvailableEmailAPI delivering a Response of
                // EmailResponseModel.
                setEmailAvailabilityResponseData(userDetails, (Response<EmailResponseModel>) responseObject);
            }
        });
    }

    private void setEmailAvailabilityResponseData(UserDetails userDetails, Response<EmailResponseModel> response) {
        // For example, 200 gives isAvailable true, 409 gives false, and a 500 shows the error
        // body's message and reports null.
        if (response.code() == HttpsURLConnection.HTTP_OK) {
            userDetails.isAvailable = true;
            onSocialMediaListener.onSocialMediaCallBack(userDetails);
        } else if (response.code() == HttpsURLConnection.HTTP_CONFLICT) {
            userDetails.isAvailable = false;
            onSocialMediaListener.onSocialMediaCallBack(userDetails);
        } else {
            // Reporting null after the alert makes this look to the screen like a failed sign-in.
            AlertUtils.showErrorMessage(context, response.errorBody());
            onSocialMediaListener.onSocialMediaCallBack(null);
        }
    }

    /**
     * The details of an account signed in through a social provider. isAvailable is true when the
     * account's e-mail is not registered yet, so the screen registers it; false when it is, so the
     * screen logs it in. secret is the provider's credential that the server checks.
     */
    public static class UserDetails {
        /**
         * Every field starts as an empty string, so a field no setter touched reports "" rather
         * than null.
         */
        public String email = "";
        public String full_name = "";
        public String username = "";
        public String uid = "";
        public String provider = "";
        public String profilePhoto = "";
        /**
         * Holds the Google ID token; it has no setter and is assigned directly.
         */
        public String secret = "";
        /**
         * Starts false and is set on both non-null paths before the listener sees the details.
         */
        public boolean isAvailable;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getProfilePhoto() {
            return profilePhoto;
        }

        public void setProfilePhoto(String profilePhoto) {
            this.profilePhoto = profilePhoto;
        }
    }
}
