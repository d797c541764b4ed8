/*
 * Runs a sign-up screen: it validates the form as the user types, asks the server whether a
 * username is free, and registers either from the e-mail form or through a Microsoft sign-in whose
 * Graph profile goes to the social login API. The field watchers set the isValid* flags, and the
 * register button is enabled only while all of them and the terms box hold. isUChanged and
 * isRegisterPending make registration wait for a fresh username check when the name was edited.
 * Server replies are stored through Pref. The screen then moves to sign-in, or down the profile,
 * workspace-launch, community and home chain, which shares responseData and the stored workspace
 * id.
 */
package com.dallalin.app.controller.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dallalin.app.R;
import com.dallalin.app.fcm.FirebaseAnalyticsConst;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.LaunchWorkspaceModel;
import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.RegistrationResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.SocialLoginAPIResponseModel;
import com.dallalin.app.network.responseModel.StartSessionResponseModel;
import com.dallalin.app.network.responseModel.UserNameValidityResponseModel;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SignUpScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.SocialMediaLoginActivity;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ValidationManager;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.graph.requests.extensions.IGraphServiceClient;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * This is SignUpScreenController Class of Activity.
 */
public class SignUpScreenController extends SocialMediaLoginActivity {

    /**
     * The log tag is taken from SignUpScreenActivity's simple name, so log lines from this
     * controller appear under that activity's name.
     */
    private static final String TAG = SignUpScreenActivity.class.getSimpleName();
    static final String AUTHORITY = "https://login.microsoftonline.com/common";
    /**
     * The single permission scope requested by the interactive sign-in in microsoftSignIn;
     * callGraphAPI then sends the access token obtained for it as its bearer token.
     */
    private static final String[] SCOPES = {"Files.Read"};
    /**
     * Set to true by every edit of the username field. It is reset to false after an Enter press,
     * or when a pending registration goes ahead. While it is true, validData checks the name with
     * the server before registering.
     */
    public boolean isUChanged = false;
    public ImageView ivBack;
    public ImageView ivGoogle;
    public ImageView ivFacebook;
    public ImageView ivTwitter;
    public ImageView ivMicrosoft;
    public TextInputEditText etFullName, etUserName, etEmail, etMobile, etPassword;
    public TextInputLayout tilFullName, tilUserName, tilEmail, tilMobile, tilPassword;
    /**
     * While this is null, microsoftSignIn and loadAccount both return at once, with no callback
     * and no message.
     */
    public ISingleAccountPublicClientApplication mSingleAccountApp;
    public Button btnRegister;
    public CheckBox chkTerms;
    public TextView tvTerms;
    /**
     * Profile attributes from the last successful profile reply.
     * setLaunchWorkSpacesAPIResponseData reads its first default workspace, so
     * setGetUserProfileResponseData must have filled it in before a workspace is launched.
     */
    public StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel responseData;
    public UserDetails userDetails = new UserDetails();
    /**
     * Stays empty unless the screen was opened with an invitation. When set, the profile and
     * social login requests send it as workspace_id, and invitationBundle passes it on to sign-in.
     */
    public String workSpaceId = "";
    /**
     * Per-field results that the shared text watcher combines to enable the register button. The
     * phone flag starts true because the mobile number is optional; the others start false until
     * their field has been checked.
     */
    public boolean isValidFullName = false, isValidEmail = false, isValidPhoneNo = true, isValidPassword = false, isValidUserName = false;
    /**
     * Set by validData when registration has to wait for a username check. The check's response
     * handler clears it on every reply, and registers only when it was set and the name came back
     * free and valid.
     */
    private boolean isRegisterPending = false;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs this
     * object. The username watcher uses it to delay the availability check.
     */
    final Handler handler = new Handler();
    // Checks the username availability once typing has paused
    Runnable runnable = () -> {
        // Each keystroke in the username field cancels and re-posts this runnable with a 1000 ms
        // delay, so a one-second pause is needed before it runs. Example: "jo" is skipped (2
        // characters), while "joe" sends one request.
        if (etUserName.getText().toString().trim().length() >= 3)
            callvalidateUsername(etUserName.getText().toString().trim());
    };

    /**
     * Reads the optional invitation from the "bundle_data" extra, and both keys must be present;
     * with only one of them nothing is taken. It writes into etEmail, so the views must already be
     * bound. validateEmail may then show an error and move focus to the email field.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                if (bundle.containsKey("workSpaceId") && bundle.containsKey("invitedUserEmail")) {
                    String invitedUserEmail = bundle.getString("invitedUserEmail");
                    etEmail.setText(invitedUserEmail);
                    isValidEmail = validateEmail();
                    workSpaceId = bundle.getString("workSpaceId");
                }
            }
        }
    }

    /**
     * The invitation the screen was opened with, as sign-in reads it (its workspace and the
     * e-mail just registered), or null without one.
     */
    private Bundle invitationBundle() {
        if (TextUtils.isEmpty(workSpaceId)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("workSpaceId", workSpaceId);
        // The e-mail is read from Pref rather than from the form. It is the address the server
        // returned, which the registration handlers store just before they show the alert whose
        // click calls this method.
        bundle.putString("invitedUserEmail", Pref.getValue(context, "email", ""));
        return bundle;
    }

    /**
     * Builds one watcher per field. Each instance branches on the id of the field it was made for,
     * updates that field's flag, and then re-evaluates the register button from all the flags. The
     * email, name, phone and password validators also set the field error and request focus, so an
     * invalid entry shows its message right away.
     */
    public TextWatcher editTextWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == R.id.et_register_full_name) {
                    if (validateFullname()) {
                        isValidFullName = true;
                    } else
                        isValidFullName = false;
                } else if (editText.getId() == R.id.et_register_email_address) {
                    // validateEmail both returns the result and shows or clears the field error,
                    // so the flag and the visible error come from the same check.
                    isValidEmail = validateEmail();
                } else if (editText.getId() == R.id.et_register_user_name) {
                    if (!validateUsername()) {
                        isValidUserName = false;
                    } else
                        isValidUserName = true;
                    // Removing the pending runnable before posting it again restarts the
                    // one-second wait on every keystroke. Without this, each keystroke would send
                    // its own availability request.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                } else if (editText.getId() == R.id.et_register_mobile) {
                    // An emptied mobile field counts as valid because the number is optional. Only
                    // non-empty text reaches validatePhonenumber's format check and its error
                    // message.
                    if (TextUtils.isEmpty(s.toString())) {
                        isValidPhoneNo = true;
                    } else if (!TextUtils.isEmpty(s.toString())) {
                        if (validatePhonenumber()) {
                            isValidPhoneNo = true;
                        } else isValidPhoneNo = false;
                    }

                } else if (editText.getId() == R.id.et_register_password) {
                    if (validatePassword()) {
                        isValidPassword = true;
                    } else
                        isValidPassword = false;
                }
                // Email is read from isValidEmail, which only the email field updates, so typing in
                // another field leaves the email field alone.
                // The button is enabled only when all six conditions hold together, the terms box
                // included.
                if (isValidEmail && isValidPhoneNo && isValidFullName && isValidUserName
                        && isValidPassword && chkTerms.isChecked()) {
                    btnRegister.setEnabled(true);
                    btnRegister.setAlpha(1);
                } else {
                    btnRegister.setEnabled(false);
                    btnRegister.setAlpha((float) 0.5);
                }
            }
        };
    }

    //User Name Check Listener Start
    public View.OnFocusChangeListener userNameFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Runs only when the username field loses focus. The flag is set to true first, but
            // validateUsername sets it again from the text, so the format check decides it. The
            // server is asked only for a non-empty, well-formed name, and only when
            // InternetUtils.checkAndShowAlert returns true.
            if (!b) {
                isValidUserName = true;
                String userName = etUserName.getText().toString();

                if (!userName.equals("") && validateUsername()) {
                    if (InternetUtils.checkAndShowAlert(context))
                        callvalidateUsername(userName);
                }
            }
        }
    };

    public TextWatcher userNameTextChangeListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spaces are removed as they are typed or pasted; for example, "jo hn" becomes "john".
            // setText fires the watchers again, but the new text holds no space, so the second
            // pass changes nothing. setSelection moves the cursor back to the end.
            String value = etUserName.getText().toString();
            if (value.contains(" ")) {
                value = value.replace(" ", "");
                etUserName.setText(value);
                etUserName.setSelection(value.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Marks the name as edited since the last server check, and removes all four compound
            // drawables from the field. The availability icon itself is shown through
            // tilUserName's end icon by setUserNameValidityResponseData.
            isUChanged = true;
            etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    };

    public void validData() {
        // Entry point for registering from the form. Nothing is sent unless validateData passes
        // and InternetUtils.checkAndShowAlert returns true. An edited username is checked with the
        // server first, and setUserNameValidityResponseData goes on to setAPIData(null) only if
        // the name is free. An unedited name registers at once.
        if (validateData()) {
            if (InternetUtils.checkAndShowAlert(context)) {
                if (isUChanged) {
                    isRegisterPending = true;
                    callvalidateUsername(etUserName.getText().toString());
                } else
                    setAPIData(null);
            }
        }
    }

    public View.OnKeyListener userNameKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only the key-down of Enter is handled, and it is consumed by returning true. Every
            // other key, and the Enter key-up, fall through to the default handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                // Checks an edited name the same way as losing focus does. isUChanged is then
                // cleared even when no request was sent, so a later validData registers without
                // another check.
                if (isUChanged) {
                    isValidUserName = true;
                    String userName = etUserName.getText().toString();

                    if (!userName.equals("") && validateUsername()) {
                        if (InternetUtils.checkAndShowAlert(context))
                            callvalidateUsername(userName);
                    }
                }
                isUChanged = false;
                return true;
            }
            return false;
        }
    };

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error is
     * shown: email, phone, full name, full name length, username, username length, then password.
     * Example: the full name "Al" passes validateFullname, which only needs non-empty text, but
     * fails the length rule at 2 < 3 and gets focus.
     */
    public boolean validateData() {
        if (validateEmail() == false) {
            return false;
        } else if (!validatePhonenumber()) {
            return false;
        } else if (!validateFullname()) {
            return false;
        }
        if (etFullName.getText().length() < 3) {
            etFullName.setError(getString(R.string.err_msg_name));
            etFullName.requestFocus();
            return false;
        } else if (!validateUsername()) {
            return false;
        } else if (etUserName.getText().length() < 3) {
            etUserName.setError(getString(R.string.err_msg_name));
            etUserName.requestFocus();
            return false;
        } else if (!validatePassword()) {
            return false;
        }

        return true;
    }

    /**
     * The empty check runs before the format check, so blank input gets the empty-email message
     * rather than the invalid-format one. On success the error on the surrounding TextInputLayout
     * is turned off.
     */
    private boolean validateEmail() {
        if (!ValidationManager.isEditTextValid(etEmail)) {
            etEmail.setError(getString(R.string.err_msg_empty_email));
            etEmail.requestFocus();
            return false;
        } else if (!ValidationManager.isValidEmail(etEmail)) {
            etEmail.setError(getString(R.string.err_msg_valid_email));
            etEmail.requestFocus();
            return false;
        } else {
            tilEmail.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateFullname() {
        if (!ValidationManager.isEditTextValid(etFullName)) {
            etFullName.setError(getString(R.string.err_msg_fullname));
            etFullName.requestFocus();
            return false;
        } else {
            tilFullName.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Public, and also called from the listeners. Unlike the other validators it sets
     * isValidUserName itself and never requests focus, so it can run while another field is being
     * edited. The checks run in this order: empty, fewer than 3 characters, then
     * ValidationManager's username format. Example: "ab" fails on length, which also removes the
     * end icon.
     */
    public boolean validateUsername() {
        if (!ValidationManager.isEditTextValid(etUserName)) {
            etUserName.setError(getString(R.string.err_msg_username));
            isValidUserName = false;
            return false;
        }
        if (etUserName.getText().length() < 3) {
            etUserName.setError(getString(R.string.err_msg_name));
            isValidUserName = false;
            tilUserName.setEndIconMode(TextInputLayout.END_ICON_NONE);
            return false;
        } else if (!ValidationManager.isValidUserName(etUserName)) {
            etUserName.setError(getString(R.string.username_dialog_error));
            isValidUserName = false;
            return false;
        } else {
            tilUserName.setErrorEnabled(false);
            isValidUserName = true;
            return true;
        }
    }

    /**
     * The mobile number is optional: empty text passes and clears any earlier error. Only
     * non-empty text must pass ValidationManager.isValidMobile.
     */
    private boolean validatePhonenumber() {
        if (ValidationManager.isEditTextValid(etMobile)) {
            if (!ValidationManager.isValidMobile(etMobile)) {
                etMobile.setError(getString(R.string.err_msg_valid_mobile));
                etMobile.requestFocus();
                return false;
            } else {
                tilMobile.setErrorEnabled(false);
                return true;
            }
        } else {
            tilMobile.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Uses the non-trimming emptiness check, unlike the other fields. When the format check fails,
     * this method sets no error text, only focus. setAPIData later sends the password trimmed.
     */
    private boolean validatePassword() {
        if (!ValidationManager.isEditTextValidWithoutTrim(etPassword)) {
            etPassword.setError(getString(R.string.err_msg_empty_password));
            etPassword.requestFocus();
            return false;
        }
        if (!ValidationManager.isValidPassWord(etPassword)) {
            etPassword.requestFocus();
            return false;
        } else {
            tilPassword.setErrorEnabled(false);
            return true;
        }
    }


    // Call back method of microsoft account response
    public void loadAccount() {

        // Loads the current account asynchronously. When it is found, only its username is logged;
        // nothing on screen changes.
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(@Nullable IAccount activeAccount) {
                // You can use the account data to update your UI or your app database.
                if (activeAccount != null) {
                    Log.d(TAG, activeAccount.getUsername());
                }
            }

            @Override
            public void onAccountChanged(@Nullable IAccount priorAccount, @Nullable IAccount currentAccount) {
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                displayError(exception);
            }
        });
    }

    /**
     * Logs the error message
     */
    public void displayError(@NonNull final MsalException exception) {
        // Errors from account loading are only logged, so the user sees nothing for them.
        Log.d(TAG, exception.getMessage());
    }

    //For Microsoft Login
    public void microsoftSignIn() {
        if (mSingleAccountApp == null) {
            return;
        }

        // Starts the interactive MSAL sign-in with no login hint and the SCOPES list. The result
        // arrives in the callback from getAuthInteractiveCallback, not as a return value.
        mSingleAccountApp.signIn(context, null, SCOPES, getAuthInteractiveCallback());
    }

    //callback method
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {

                Log.d(TAG, "Successfully authenticated");

                /* Successfully got a token, use it to call a protected resource - MSGraph */
                IAccount account = authenticationResult.getAccount();

                // The progress dialog started here stays up through the Graph request, until
                // setSocialLoginResponseData dismisses it on success or on error.
                progressUtils.showProgressDialog();
                String profilePic = "";
                UserDetails accountDetails = new UserDetails();
                accountDetails.setProvider("microsoft");
                accountDetails.setUid(account.getId());
                accountDetails.setProfilePhoto(profilePic);
                accountDetails.setFull_name(account.getUsername());
                // The MSAL username goes into the email slot or the username slot depending on its
                // form. A value shaped like name@domain matches the email pattern, so email is set
                // and username is "". A plain word such as "ann" sets username "ann" and email "".
                // callGraphAPI later replaces the name and email with Graph values.
                if (Patterns.EMAIL_ADDRESS.matcher(account.getUsername()).matches()) {
                    accountDetails.setEmail(account.getUsername());
                    accountDetails.setUsername("");
                } else {
                    accountDetails.setEmail("");
                    accountDetails.setUsername(account.getUsername());
                }
                callGraphAPI(authenticationResult, accountDetails);

            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());

                // Only a short toast is shown. This callback opens the progress dialog only in
                // onSuccess, so there is nothing to dismiss here.
                Toast.makeText(SignUpScreenController.this, "Authentication failed. Please try again later.", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
            }
        };
    }

    /**
     * Builds a Graph client whose authentication provider adds the MSAL access token as a bearer
     * header to each request, then fetches the signed-in user by account id. Both outcomes end in
     * socialSignInAPIData. On success, name, email, id and photo are first overwritten with Graph
     * values; on failure, the details taken from the MSAL account are sent unchanged.
     */
    private void callGraphAPI(final IAuthenticationResult authenticationResult, final UserDetails userDetails) {
        IGraphServiceClient graphClient =
                GraphServiceClient
                        .builder()
                        .authenticationProvider(new IAuthenticationProvider() {
                            @Override
                            public void authenticateRequest(IHttpRequest request) {
                                // Add the access token in the Authorization header
                                request.addHeader("Authorization", "Bearer " + authenticationResult.getAccessToken());
                            }
                        })
                        .buildClient();
        graphClient
                .users()
                .byId(authenticationResult.getAccount().getId())
                .buildRequest()
                .get(new ICallback<User>() {
                    @Override
                    public void success(User result) {
                        if (result.photo != null) {
                            Log.d(TAG, (new Gson()).toJson(result.photo.getRawObject()));
                        }
                        JsonObject jsonObject = result.getRawObject();

                        // These fields are read with get(...).getAsString(), which throws when a
                        // field is missing or JSON null. A missing givenName is read as "".
                        String displayName = jsonObject.get("displayName").getAsString();
                        String givenName = jsonObject.has("givenName") && !jsonObject.get("givenName").isJsonNull() ? jsonObject.get("givenName").getAsString() : "";
                        String id = jsonObject.get("id").getAsString();
                        String userPrincipalName = jsonObject.get("userPrincipalName").getAsString();

                        userDetails.setFull_name(displayName);
                        // The Graph given name is used only when the username is empty, which is
                        // the case when the MSAL username looked like an e-mail. A null username
                        // is left as it is. Example: an e-mail-shaped login with given name "Ann"
                        // is sent with username "Ann".
                        if (userDetails.getUsername() != null) {
                            if (userDetails.getUsername().isEmpty())
                                userDetails.setUsername(givenName);
                        }
                        // The user principal name replaces the email chosen in onSuccess, even
                        // when the MSAL username was not shaped like an e-mail.
                        userDetails.setEmail(userPrincipalName);
                        userDetails.setUid(id);
                        userDetails.setProfilePhoto("");
                        socialSignInAPIData(userDetails);
                    }

                    @Override
                    public void failure(ClientException ex) {
                        socialSignInAPIData(userDetails);
                    }
                });
    }

    private void displayGraphResult(@NonNull final JsonObject graphResponse) {
        Log.d(TAG, "Graph result: " + graphResponse.toString());
    }

    //SetAPIData
    public void setAPIData(UserDetails userDetails) {
        // Builds two request maps from the same values. hashMapFB is for the e-mail registration;
        // hashMap also carries firebase_uid, provider, secret and is_tester. A null userDetails
        // means the e-mail form; otherwise the values come from the given details, with an empty
        // password and phone.
        final HashMap<String, String> hashMap = new HashMap<>();
        final HashMap<String, String> hashMapFB = new HashMap<>();

        String phoneNo;

        String email, username, full_name, password, uid, provider, secret;
        if (userDetails == null) {
            // Form text is trimmed, the password included, so leading and trailing spaces in any
            // field are not sent.
            email = etEmail.getText().toString().trim().trim();
            phoneNo = etMobile.getText().toString().trim().trim();
//          create new user
            full_name = etFullName.getText().toString().trim();
            username = etUserName.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            uid = "";
            provider = "";
            secret = "";
        } else {
            email = userDetails.getEmail();
            full_name = userDetails.getFull_name();
            username = userDetails.getUsername();
            uid = userDetails.getUid();
            provider = userDetails.getProvider();
            secret = userDetails.secret;
            password = "";
            phoneNo = "";
        }


        // Strips formatting from the number; for example, "(12) 345-678" becomes "12345678". An
        // empty number, or the "" used for provider details, stays "".
        String phonenumber = phoneNo.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");

        hashMapFB.put("email", email);
        hashMapFB.put("password", password);
        hashMapFB.put("full_name", full_name);
        hashMapFB.put("username", username);

        // Both branches store the stripped number, so an empty number is sent as an empty
        // mobile_number field rather than left out.
        if (phonenumber.equals(""))
            hashMapFB.put("mobile_number", "");
        else {
            hashMapFB.put("mobile_number", phonenumber);
        }
        // The device token is whatever Pref holds at this moment, which is "" if none has been
        // stored yet.
        hashMapFB.put("device_token", Pref.getValue(context, "device_token", ""));
        hashMapFB.put("device_type", "android");

        hashMap.put("email", email);
        hashMap.put("password", password);
        hashMap.put("full_name", full_name);
        hashMap.put("username", username);
        hashMap.put("firebase_uid", uid);
        hashMap.put("provider", provider);
        hashMap.put("secret", secret);
        if (phonenumber.equals(""))
            hashMap.put("mobile_number", "");
        else
            hashMap.put("mobile_number", phonenumber);
        hashMap.put("device_token", Pref.getValue(context, "device_token", ""));
        hashMap.put("device_type", "android");
        hashMap.put("is_tester", "false");

        // The e-mail form goes through callRegisterFirebaseAPI, which also hands hashMap to its
        // response handler. Provider details go through callRegisterAPI.
        if (userDetails == null) {
            callRegisterFirebaseAPI(hashMapFB, hashMap);
        } else {
            callRegisterAPI(hashMap);
        }
    }

    /**
     * Sends only the username. setUserNameValidityResponseData handles the answer and also decides
     * whether a pending registration continues.
     */
    public void callvalidateUsername(String username) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("username", username);
        new APICalls(context).callUserNameValidationAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setUserNameValidityResponseData((Response<UserNameValidityResponseModel>) apiResponse);
            }
        });
    }


    private void setUserNameValidityResponseData(Response<UserNameValidityResponseModel> response) {
        // The pending flag is read and cleared before anything else, so every reply, errors
        // included, ends the wait. After a failed check nothing registers on its own; validData
        // has to be called again.
        boolean register = isRegisterPending;
        isRegisterPending = false;
        if (response.code() == 200) {
            // A 200 reply switches the layout to a custom end icon, which the branches below fill
            // with the right or wrong image.
            tilUserName.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            if (response.body().getData().isAvailable()) {
                // isValidUserName is read now, not when the request was sent. If the text was
                // edited into an invalid form in the meantime, it gets the wrong icon and no
                // registration follows, even though the server reported the old name free.
                if (isValidUserName) {
                    tilUserName.setEndIconDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_editext_right));
                    if (register) {
                        isUChanged = false;
                        setAPIData(null);
                    }
                } else {
                    tilUserName.setEndIconDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_edittext_wrong));
                }
            } else {
                // A taken name clears the flag, which keeps the register button disabled on the
                // next watcher pass, and an alert tells the user.
                isValidUserName = false;
                tilUserName.setEndIconDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_edittext_wrong));
                AlertUtils.showSimpleAlert(context, false, "", getString(R.string.edit_profile_username_error));
            }
        } else {
            // For error replies, a parsed body's message comes first. Otherwise a 400 with an
            // error body shows that JSON's "message" field. Anything else, or an error body that
            // cannot be read, falls back to the generic response_error text.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        //error message
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
    }

    //register api call
    public void callRegisterAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callRegistrationAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setRegistrationResponseData((Response<RegistrationResponseModel>) apiResponse);
            }
        });
    }

    //register api call
    public void callRegisterFirebaseAPI(HashMap<String, String> hashMapFB, final HashMap<String, String> hashMap) {
        // Only hashMapFB is sent; hashMap is passed to the response handler as it is.
        new APICalls(context).callRegistrationFirebaseAPI(context, hashMapFB, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setRegistrationFirebaseResponseData((Response<RegistrationResponseModel>) apiResponse, hashMap);
            }
        });
    }

    //registration api response
    private void setRegistrationFirebaseResponseData(Response<RegistrationResponseModel> response, HashMap<String, String> hashMap) {

        // A 200 reply stores the new profile through Pref before showing the server's message, so
        // invitationBundle can read the registered e-mail when the alert is clicked. first_name is
        // the text before the first space: "Ann Lee" gives "Ann", and a single word is kept whole.
        if (response.code() == 200) {
            RegistrationResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel attributes = response.body().getData().getAttributes();

            Pref.setValue(context, "user_id", String.valueOf(attributes.getId()));
            Pref.setValue(context, "full_name", attributes.getFullName());
            Pref.setValue(context, "first_name", attributes.getFullName().contains(" ") ? attributes.getFullName().split(" ")[0] : attributes.getFullName());
            Pref.setValue(context, "username", attributes.getUsername());
            Pref.setValue(context, "email", attributes.getEmail());
            Pref.setValue(context, "device_type", attributes.getDeviceType());
            Pref.setValue(context, "mobile_number", attributes.getMobileNumber());
            Pref.setValue(context, "isProfileUpdated", "1");

            AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-up only stores the profile here. The user is sent to the sign-in
                    // screen, which is started as a new activity, after dismissing the server's
                    // message; an invitation the user came with goes along.
                    Navigator.startNewActivity(context, new SignInScreenActivity(), invitationBundle(), true, true);
                }
            });
        } else {
            // For errors, a body message comes first. A 400 shows the error body's message. A 401
            // with an error body calls refreshToken, whose handler reruns the e-mail registration.
            // Other codes try to parse the error body's message, and fall back to response_error.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        //error message
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else if (response.code() == 401) {
                    if (response.errorBody() != null) {
                        refreshToken();
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                }
                else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //get user profile data
    public void callGetUserProfileAPILogin() {
        // Requests the user's profile for the new session. When Pref has no device token, a
        // Firebase instance-id fetch is started. That fetch finishes asynchronously, so the map
        // below is built from what Pref holds now, and the fetched token is only stored for later
        // requests.
        HashMap<String, String> hashMap = new HashMap<>();
        String device_token = Pref.getValue(context, "device_token", "");
        Log.d("device_token: ", ("-------" + device_token));
        if (device_token.equals("")) {
            FirebaseApp.initializeApp(context);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // An empty token is never stored, so an empty result leaves the
                            // device_token check above true for the next call.
                            if (!TextUtils.isEmpty(instanceIdResult.getToken())) {
                                Pref.setValue(context, "device_token", instanceIdResult.getToken());
                            }
                            Log.v("DallaLin", "deviceToken:" + instanceIdResult.getToken());
                        }
                    });
        }
        hashMap.put("device_token", Pref.getValue(context, "device_token", ""));
        hashMap.put("device_type", "android");
        // workspace_id is added only for an invitation; without one, the key is left out rather
        // than sent empty.
        if (!TextUtils.isEmpty(workSpaceId)) {
            hashMap.put("workspace_id", workSpaceId);
        }

        new APICalls(context).callGetUserProfileAPILogin(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setGetUserProfileResponseData((Response<StartSessionResponseModel>) apiResponse);
            }
        });
    }

    //get user profile data
    private void setGetUserProfileResponseData(Response<StartSessionResponseModel> response) {
        // Holds the single workspace id that is launched directly when the first default workspace
        // has an enterprise id.
        ArrayList<String> seletedWorkSpaces = new ArrayList<>();
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (response.body() != null) {

                if (progressUtils.isLoading()) progressUtils.dismissProgressDialog();

                // Kept in the responseData field because the workspace-launch reply, which arrives
                // later, reads the default workspace from it.
                responseData = response.body().getData().getAttributes();

                Pref.setValue(context, "user_id", String.valueOf(responseData.getId()));
                // firebase_userId receives the same server id as user_id.
                Pref.setValue(context, "firebase_userId", String.valueOf(responseData.getId()));
                Pref.setValue(context, "full_name", responseData.getFullName());
                Pref.setValue(context, "first_name", responseData.getFullName().contains(" ") ? responseData.getFullName().split(" ")[0] : responseData.getFullName());
                Pref.setValue(context, "username", responseData.getUsername());
                Pref.setValue(context, "email", responseData.getEmail());
                Pref.setValue(context, "device_type", responseData.getDeviceType());
                // Overwrites the stored device token with the one the server returns.
                Pref.setValue(context, "device_token", responseData.getDeviceToken());
                Pref.setValue(context, "mobile_number", responseData.getMobileNumber());
                Pref.setValue(context, "banner_image", responseData.getCoverPic());
                Pref.setValue(context, "profile_image", responseData.getProfilePic());
                Pref.setValue(context, "isProfileUpdated", "1");
                Pref.setValue(context, "website", responseData.getWebsite());
                Pref.setValue(context, "bio_text", responseData.getBioText());
                Pref.setValueboolean(context, "push_notification", responseData.isPushNotification());
                Pref.setValueboolean(context, "email_sms_notification", responseData.isEmailSmsNotification());
                Pref.setValueboolean(context, "isLogin", true);
                Pref.setValueboolean(context, "isSocialLogin", false);

                //event track
                Bundle params = new Bundle();
                // The event carries the e-mail as its user-id parameter, while the analytics user
                // id is set to the username. The profile, registration and social login handlers
                // all log the same FA_SIGNUP_NEW_BY_NORMAL event and property.
                params.putString(FirebaseAnalyticsConst.FA_USER_ID, Pref.getValue(context, "email", ""));
                mFirebaseAnalytics.setUserId(Pref.getValue(context, "username", ""));
                mFirebaseAnalytics.setUserProperty(FirebaseAnalyticsConst.FA_SIGNUP_NEW, FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL);
                mFirebaseAnalytics.logEvent(FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL, params);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                Pref.setValue(context, "isProfileUpdated", "1");


                // Navigation follows a fixed priority: an invitation wins over being an existing
                // user, and a user who is neither goes on to create a workspace.
                // isWorkSpacesSelected starts false here and is set to true only after a workspace
                // launch succeeds.
                boolean isExistingUser = responseData.isExistingUser();
                boolean isInvited = responseData.isIsInvited();
                Pref.setValueboolean(context, "isExistingUser", isExistingUser);
                Pref.setValueboolean(context, "isInvited", isInvited);
                Pref.setValueboolean(context, "isWorkSpacesSelected", false);

                if (isInvited) {
                    Navigator.startNewActivity(context, new InvitedToWorkspaceListScreenActivity(), null, false, true);
                } else if (isExistingUser) {
                    if (responseData.getDefault_workspaces() != null && !responseData.getDefault_workspaces().isEmpty()) {
                        // Only the first default workspace is looked at. An empty enterprise id
                        // sends the user to pick a workspace by hand; otherwise that workspace is
                        // launched directly. An empty list is treated like a missing one.
                        if (responseData.getDefault_workspaces().get(0).getEnterprise_id().equals("")) {

                            // The select screen receives the account e-mail and the justLoggedIn
                            // flag. The same bundle is built below for an existing user with no
                            // default workspaces.
                            Bundle bundle = new Bundle();
                            bundle.putString("workSpaceEmail", responseData.getEmail());
                            bundle.putBoolean("justLoggedIn", true);
                            Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle, false, true);
                        } else {
                            // Example: a first default workspace with id "w1" and a non-empty
                            // enterprise id launches ["w1"] for the e-mail from the response.
                            seletedWorkSpaces.add(responseData.getDefault_workspaces().get(0).getId());
                            setLaunchWorkSpaceData(seletedWorkSpaces, responseData.getEmail());
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("workSpaceEmail", responseData.getEmail());
                        bundle.putBoolean("justLoggedIn", true);
                        Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle, false, true);
                    }
                } else {
                    Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null, false, true);
                }

            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        //error message
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else if (response.code() == 401) {
                    if (response.errorBody() != null) {
                        refreshToken();
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            // A 410 shows the server's message and logs the user out only when that alert is
            // clicked. An error body that cannot be read shows response_error and does not log
            // out.
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut(null);
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                //error message
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // Any other code shows the error body's message, or the generic text; no navigation
            // happens.
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                //error message
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Wraps the ids and the e-mail into the request model. The id list is also passed on
     * separately so that the response handler receives it.
     */
    private void setLaunchWorkSpaceData(ArrayList<String> selectedWorkSpacesId, String emailId) {
        LaunchWorkspaceModel launchWorkspaceModel = new LaunchWorkspaceModel();
        launchWorkspaceModel.setWorkspace_ids(selectedWorkSpacesId);
        launchWorkspaceModel.setEmail(emailId);

        callLaunchWorkspacesListAPI(selectedWorkSpacesId, launchWorkspaceModel);
    }

    public void callLaunchWorkspacesListAPI(final ArrayList<String> selectedWorkSpacesId, LaunchWorkspaceModel launchWorkspaceModel) {
        new APICalls(context).callLaunchWorkSpacesListAPI(context, launchWorkspaceModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setLaunchWorkSpacesAPIResponseData(selectedWorkSpacesId, (Response<LaunchedWorkSpacesAPIResponseModel>) apiResponse);
            }
        });
    }

    private void setLaunchWorkSpacesAPIResponseData(ArrayList<String> selectedWorkSpacesId, Response<LaunchedWorkSpacesAPIResponseModel> response) {
        // On success, the workspace stored is the first default workspace from responseData, not
        // anything from the launch reply. This needs setGetUserProfileResponseData to have run
        // first on the same instance.
        if (response.code() == 200) {

            progressUtils.dismissProgressDialog();

            if (response.body() != null) {
                Pref.setValueboolean(context, "isExistingUser", true);
                Pref.setValueboolean(context, "isWorkSpacesSelected", true);

                StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel.DefaultWorkspaceBean defaultWorkspace = responseData.getDefault_workspaces().get(0);

                // The workspace id has to be written before callMandatoryCommunityAPI below, which
                // reads it back from Pref.
                Pref.setValue(context, "workSpaceId", defaultWorkspace.getId());
                Pref.setValue(context, "workSpaceImage", defaultWorkspace.getWorkspace_logo());
                Pref.setValue(context, "account_type", defaultWorkspace.getAccount_type());
                // Besides the separate id, logo, type and admin values, the whole workspace object
                // is stored as Gson JSON.
                Pref.setValue(context, "workSpaceDetails", new Gson().toJson(defaultWorkspace));
                Pref.setValueboolean(context, "isWorkspaceAdmin", defaultWorkspace.isIs_admin());

                // Continues the chain: the mandatory community comes next, and its handler opens
                // the home screen.
                callMandatoryCommunityAPI();

            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    //error message
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut(null);
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                //error message
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                //error message
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }


    public void callMandatoryCommunityAPI() {
        // Reads the id written by setLaunchWorkSpacesAPIResponseData; when none is stored, an
        // empty string is sent.
        final String workspaceId = Pref.getValue(context, "workSpaceId", "");
        new APICalls(context).callGetMandatoryCommunityAPI(context, workspaceId, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setMandatoryCommunityResponseData((Response<MandatoryCommunityResponseModel>) apiResponse);
            }
        });
    }

    private void setMandatoryCommunityResponseData(Response<MandatoryCommunityResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // The community uid is stored before the home screen is opened.
            final String uid = response.body().getData().getUid();
            Pref.setValue(context, "community_id", uid);
            Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
        } else if (response.code() == 401) {
            // A 401 starts a token refresh without dismissing the progress dialog;
            // setTokenResponseData then decides what runs next.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            // A 404 message is shown only to non-admin users. For a workspace admin, the dialog is
            // dismissed, no message appears, and the screen stays where it is.
            if (response.code() == 404) {
                if (!Pref.getValueboolean(context, "isWorkspaceAdmin", false)) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Method to refresh token
     */
    @Override
    public void refreshToken() {
        // Sends the stored refresh token, or an empty string when none is stored.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) apiResponse);
            }
        });
    }

    //Token Success Response
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            // The new JWT and refresh tokens replace the stored ones. Then setAPIData(null) runs,
            // which builds an e-mail registration from the current form fields, whichever request
            // had answered 401.
            final ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokenData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", tokenData.getJwtToken());
            Pref.setValue(context, "refresh_token", tokenData.getRefreshToken());
            setAPIData(null);
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        //error message
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
    }

    //registration api response
    private void setRegistrationResponseData(Response<RegistrationResponseModel> response) {

        // Dismisses the dialog for every reply before branching.
        progressUtils.dismissProgressDialog();

        // Stores a fuller profile than the e-mail registration does, including the device token,
        // images, website, bio and notification settings, and marks the session as logged in. The
        // user is still sent to sign-in after the alert.
        if (response.code() == 200) {
            RegistrationResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel attributes = response.body().getData().getAttributes();

            Pref.setValue(context, "user_id", String.valueOf(attributes.getId()));
            Pref.setValue(context, "full_name", attributes.getFullName());
            Pref.setValue(context, "first_name", attributes.getFullName().contains(" ") ? attributes.getFullName().split(" ")[0] : attributes.getFullName());
            Pref.setValue(context, "username", attributes.getUsername());
            Pref.setValue(context, "email", attributes.getEmail());
            Pref.setValue(context, "device_type", attributes.getDeviceType());
            Pref.setValue(context, "device_token", attributes.getDeviceToken());
            Pref.setValue(context, "mobile_number", attributes.getMobileNumber());
            Pref.setValue(context, "banner_image", attributes.getCoverPic());
            Pref.setValue(context, "profile_image", attributes.getProfilePic());
            Pref.setValue(context, "isProfileUpdated", "1");
            Pref.setValue(context, "website", attributes.getWebsite());
            Pref.setValue(context, "bio_text", attributes.getBioText());
            Pref.setValueboolean(context, "push_notification", attributes.isPushNotification());
            Pref.setValueboolean(context, "email_sms_notification", attributes.isEmailSmsNotification());
            Pref.setValueboolean(context, "isLogin", true);
            Pref.setValueboolean(context, "isSocialLogin", false);

            //event track
            Bundle params = new Bundle();
            params.putString(FirebaseAnalyticsConst.FA_USER_ID, Pref.getValue(context, "email", ""));
            mFirebaseAnalytics.setUserId(Pref.getValue(context, "username", ""));
            mFirebaseAnalytics.setUserProperty(FirebaseAnalyticsConst.FA_SIGNUP_NEW, FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL);
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL, params);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            Pref.setValue(context, "isProfileUpdated", "1");

            // isExistingUser and isInvited are stored but do not change navigation here: this
            // handler goes to sign-in whatever their values.
            boolean isExistingUser = attributes.isExistingUser();
            boolean isInvited = attributes.isIsInvited();
            Pref.setValueboolean(context, "isExistingUser", isExistingUser);
            Pref.setValueboolean(context, "isInvited", isInvited);
            Pref.setValueboolean(context, "isWorkSpacesSelected", false);

            // As after the e-mail sign-up, the user goes on to sign in once the message is closed.
            AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startNewActivity(context, new SignInScreenActivity(), invitationBundle(), true, true);
                }
            });
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        //error message
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else if (response.code() == 401) {
                    if (response.errorBody() != null) {
                        refreshToken();
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //social sign in api call
    public void socialSignInAPIData(UserDetails userDetails) {
        // Builds the social login request. A null profile photo is sent as "", and cover_pic is
        // always empty. The app version name is added only when PackageManager finds this package,
        // and workspace_id only when the screen came from an invitation.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("email", userDetails.getEmail());
        hashMap.put("full_name", userDetails.getFull_name());
        hashMap.put("username", userDetails.getUsername());
        hashMap.put("provider", userDetails.getProvider());
        hashMap.put("uid", userDetails.getUid());
        hashMap.put("device_token", Pref.getValue(context, "device_token", ""));
        hashMap.put("device_type", "android");
        hashMap.put("profile_pic", userDetails.getProfilePhoto() != null ? userDetails.getProfilePhoto() : "");
        hashMap.put("cover_pic", "");

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            hashMap.put("current_app_version", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        if (!TextUtils.isEmpty(workSpaceId)) {
            hashMap.put("workspace_id", workSpaceId);
        }
        new APICalls(context).callSocialLoginAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object apiResponse) {
                setSocialLoginResponseData((Response<SocialLoginAPIResponseModel>) apiResponse);
            }
        });
    }

    //social login response
    private void setSocialLoginResponseData(Response<SocialLoginAPIResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            final SocialLoginAPIResponseModel.DataEntity.AttributesEntity attributes =
                    response.body().getData().getAttributes();

            // Unlike the registration handlers, this reply carries an auth token, which is stored
            // along with the profile.
            Pref.setValue(context, "auth_token", attributes.getAuth_token());
            Pref.setValue(context, "user_id", String.valueOf(attributes.getId()));
            Pref.setValue(context, "firebase_userId", String.valueOf(attributes.getId()));
            Pref.setValue(context, "full_name", attributes.getFull_name());
            Pref.setValue(context, "first_name", attributes.getFull_name().contains(" ") ? attributes.getFull_name().split(" ")[0] : attributes.getFull_name());
            Pref.setValue(context, "username", attributes.getUsername());
            Pref.setValue(context, "email", attributes.getEmail());
            Pref.setValue(context, "device_type", attributes.getDevice_type());
            Pref.setValue(context, "mobile_number", attributes.getMobile_number());
            Pref.setValue(context, "isProfileUpdated", "1");
            Pref.setValueboolean(context, "isLogin", true);
            Pref.setValueboolean(context, "isSocialLogin", false);

            //event track
            Bundle params = new Bundle();
            params.putString(FirebaseAnalyticsConst.FA_USER_ID, Pref.getValue(context, "email", ""));
            mFirebaseAnalytics.setUserId(Pref.getValue(context, "username", ""));
            mFirebaseAnalytics.setUserProperty(FirebaseAnalyticsConst.FA_SIGNUP_NEW, FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL);
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL, params);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            boolean isExistingUser = attributes.isExisting_user();
            boolean isInvited = attributes.isIs_invited();
            Pref.setValueboolean(context, "isExistingUser", isExistingUser);
            Pref.setValueboolean(context, "isInvited", isInvited);
            Pref.setValueboolean(context, "isWorkSpacesSelected", false);

            // Uses the same priority as the profile path: invited, then existing, then new. An
            // existing user goes to workspace selection without the e-mail and justLoggedIn
            // extras, and no default workspace is tried.
            if (isInvited) {
                Navigator.startNewActivity(context, new InvitedToWorkspaceListScreenActivity(), null, false, true);
            } else if (isExistingUser) {
                Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), null, false, true);
            } else {
                Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null, false, true);
            }
        } else {
            // Errors show the body message, the 400 error-body message, or response_error. This
            // path does not refresh the token.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        //error message
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
    }
}
