/*
 * Runs the sign-in screen. Typing in the email and password fields is validated after a short
 * pause, and the result switches the login button on or off. Submitting posts the credentials,
 * stores the returned tokens and fetches the profile. The profile's server flags send the user to
 * an invitation list, a workspace picker or workspace creation, or launch a default workspace and
 * then go home. A Microsoft path signs in interactively, reads the user from Microsoft Graph and
 * sends a social-login request that routes the same way. Each request goes through APICalls with a
 * callback that passes a Retrofit Response to a private handler, so control moves as a chain of
 * callbacks. Those handlers share state through Pref keys, where one handler writes what the next
 * one reads.
 */
package com.dallalin.app.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.dallalin.app.network.responseModel.LoginAPIResponseNewModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.RegistrationResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.SocialLoginAPIResponseModel;
import com.dallalin.app.network.responseModel.StartSessionResponseModel;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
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
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.User;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * No method here returns a result to its caller. Each handler either starts the next request,
 * opens the next screen or shows an alert, so the flow can only be followed by reading the
 * callbacks in order.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SignInScreenController extends SocialMediaLoginActivity {

    // Constants used throughout
    final static String AUTHORITY = "https://login.microsoftonline.com/common";
    /**
     * The scope array requested by microsoftSignIn when the interactive MSAL sign-in starts.
     */
    private static final String[] SCOPES = {"Files.Read"};
    /**
     * The log tag is the simple name of SignInScreenActivity, so log lines from this class appear
     * under that name.
     */
    private static final String TAG = SignInScreenActivity.class.getSimpleName();
    public TextInputEditText etEmail;
    public TextInputEditText etPassword;
    public TextView tvForgotPassword;
    public TextView tvLoginButton, tvRegister;
    public LinearLayout llLoginButton;
    public ImageView ivGoogle, ivFacebook, ivTwitter, ivMicrosoft;
    public TextInputLayout tilEmail, tilPassword;
    /**
     * Stays null until setGetUserProfileResponseData receives a 200 with a body.
     * setLaunchWorkSpacesAPIResponseData later reads the default workspace from this field rather
     * than from its own response.
     */
    public StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel responseData;
    public UserDetails userDetails = new UserDetails();
    /**
     * Both microsoftSignIn and loadAccount return without doing anything while this is null, so it
     * must be assigned before the Microsoft button can work.
     */
    public ISingleAccountPublicClientApplication mSingleAccountApp;
    /**
     * An empty string means there is no invited workspace. When getBundleData fills it, it is
     * added as workspace_id to the profile request and to the social login request.
     */
    public String workSpaceId = "";
    /**
     * The debounced runnable writes these flags, but the button state is computed from fresh
     * validator calls and not from these values.
     */
    public boolean isValidEmail = false, isValidPassword = false;
    private TextInputEditText mEditText;
    /**
     * Built with the no-argument constructor while the activity object is constructed, so it posts
     * to the main thread's looper and the runnable is allowed to change views.
     */
    final Handler handler = new Handler();

    /**
     * Runs one second after the last edit. It records the validity of the field that changed last,
     * then enables or disables the button from new checks of both fields. Each validator sets an
     * error on its own field as a side effect, so editing only the email can also show an error
     * under an empty password field. The disabled look is alpha 0.5 with enabled and clickable set
     * to false.
     */
    Runnable runnable = () -> {
        // mEditText cannot be null here, because the runnable is only posted from afterTextChanged
        // right after that method assigns the field.
        if (mEditText.getId() == R.id.et_login_email_address) {
            isValidEmail = validateEmail();
        } else if (mEditText.getId() == R.id.et_login_password) {
            isValidPassword = validatePassword();
        }
        if (validateEmail() && validatePassword()) {
            llLoginButton.setAlpha(1.0f);
            llLoginButton.setEnabled(true);
            llLoginButton.setClickable(true);
        } else {
            llLoginButton.setAlpha(0.5f);
            llLoginButton.setEnabled(false);
            llLoginButton.setClickable(false);
            llLoginButton.setFocusable(false);
        }
    };

    /**
     * Fills in the invited email and keeps the workspace id only when both keys are in the
     * "bundle_data" extra. A bundle holding only one of the keys changes nothing and leaves
     * workSpaceId empty. It writes into etEmail, so it must run after the views are bound.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                if (bundle.containsKey("workSpaceId") && bundle.containsKey("invitedUserEmail")) {
                    String email = bundle.getString("invitedUserEmail");
                    etEmail.setText(email);
                    workSpaceId = bundle.getString("workSpaceId");
                }
            }
        }
    }

    /**
     * Builds a separate watcher for each field. Pass in the field the watcher is attached to, so
     * the shared runnable knows which field changed last.
     */
    public TextWatcher TextChangeListener(final TextInputEditText editText) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEditText = editText;
                // Removing the pending callback before posting makes this a trailing debounce.
                // Five keystrokes within one second lead to a single validation one second after
                // the last key. Because handler, runnable and mEditText are shared by both fields,
                // a quick switch from email to password drops the pending email run, and only the
                // password edit is recorded.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
        };
    }

    /**
     * The submit entry point. It stops at the first invalid field, so the user sees one new error
     * at a time. The login request is sent only when InternetUtils.checkAndShowAlert returns true.
     */
    public void validateData() {
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (InternetUtils.checkAndShowAlert(context)) {
            setAPIData();
        }
    }

    /**
     * An empty field is tested before the format, so an empty box gets the empty-email message and
     * not the format message. A failure sets the error on the inner EditText, while a success
     * turns off the TextInputLayout error.
     */
    public boolean validateEmail() {
        if (!ValidationManager.isEditTextValid((etEmail))) {
            etEmail.setError(getString(R.string.err_msg_empty_email));
            return false;
        } else if (!ValidationManager.isValidEmail((etEmail))) {
            etEmail.setError(getString(R.string.err_msg_valid_email));
            return false;
        } else {
            tilEmail.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Uses the same two steps as validateEmail, with the password rules from
     * ValidationManager.isValidPassWord. An empty field always reports the empty-password message
     * first.
     */
    public boolean validatePassword() {
        if (!ValidationManager.isEditTextValid((etPassword))) {
            etPassword.setError(getString(R.string.err_msg_empty_password));
            return false;
        } else if (!ValidationManager.isValidPassWord((etPassword))) {
            etPassword.setError(getString(R.string.err_msg_valid_password));
            return false;
        } else {
            tilPassword.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Asks MSAL for the cached account without blocking and only logs its username. Errors go to
     * displayError, which also only logs them.
     */
    public void loadAccount() {
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(@Nullable IAccount activeAccount) {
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
     * Writes the exception message to the debug log and shows the user nothing.
     */
    public void displayError(@NonNull final MsalException exception) {
        Log.d(TAG, exception.getMessage());
    }

    /**
     * Starts the interactive MSAL flow with no login hint and the SCOPES array. The outcome
     * arrives on the callback from getAuthInteractiveCallback, not as a return value.
     */
    public void microsoftSignIn() {
        if (mSingleAccountApp == null) {
            return;
        }
        mSingleAccountApp.signIn(context, null, SCOPES, getAuthInteractiveCallback());
    }

    /**
     * A new callback is built for each sign-in attempt. Only onSuccess continues the flow, by
     * passing the token result and the built details to callGraphAPI.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                /* Successfully got a token, use it to call a protected resource - MSGraph */
                Log.d(TAG, "Successfully authenticated");
                // The progress dialog opened here is closed later. Both Graph outcomes end in
                // socialSignInAPIData, and that request's handler dismisses the dialog whether it
                // succeeds or fails.
                IAccount account = authenticationResult.getAccount();
                progressUtils.showProgressDialog();

                // This local UserDetails is filled from the MSAL account, so there is still
                // something to send if the Graph request fails.
                UserDetails userDetails = new UserDetails();
                userDetails.setProvider("microsoft");
                userDetails.setUid(account.getId());
                userDetails.setProfilePhoto("");
                userDetails.setFull_name(account.getUsername());

                // The account username goes into exactly one of the two fields. A name shaped like
                // user@domain becomes the email and leaves username as "". A plain name such as
                // "jane" becomes the username and leaves email as "".
                if (Patterns.EMAIL_ADDRESS.matcher(account.getUsername()).matches()) {
                    userDetails.setEmail(account.getUsername());
                    userDetails.setUsername("");
                } else {
                    userDetails.setEmail("");
                    userDetails.setUsername(account.getUsername());
                }

                callGraphAPI(authenticationResult, userDetails);
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());
                // Only failures reach the user, through a short toast. A cancelled sign-in is just
                // logged in onCancel.
                Toast.makeText(SignInScreenController.this, "Authentication failed. Please try again later.",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
            }
        };
    }

    /**
     * Call the Microsoft Graph API with the token granted by the interactive sign-in,
     * then continue with the social sign-in using the fetched user details.
     *
     * @param authenticationResult the result object which contains our token
     */
    private void callGraphAPI(final IAuthenticationResult authenticationResult, UserDetails userDetails) {
        // The provider adds a bearer header carrying this sign-in's access token to every request
        // the client builds. Nothing here renews the token, so every call made with this client
        // uses that one token.
        final IGraphServiceClient graphClient =
                GraphServiceClient
                        .builder()
                        .authenticationProvider(new IAuthenticationProvider() {
                            @Override
                            public void authenticateRequest(IHttpRequest request) {
                                // Add the OAuth 2.0 access token to the HTTP request
                                request.addHeader("Authorization", "Bearer " + authenticationResult.getAccessToken());
                            }
                        })
                        .buildClient();

        // Fetches the user whose id matches the signed-in account. The reply comes back on the
        // ICallback, and both success and failure continue to socialSignInAPIData, so sign-in goes
        // ahead whether or not Graph answers.
        graphClient
                .users()
                .byId(authenticationResult.getAccount().getId())
                .buildRequest()
                .get(new ICallback<User>() {
                    @Override
                    public void success(final User user) {
                        if (user.photo != null) {
                            Log.d(TAG, new Gson().toJson(user.photo.getRawObject()));
                        }
                        // The Graph values replace the name, email and uid set in onSuccess. The
                        // photo member, when present, is only logged.
                        JsonObject pObject = user.getRawObject();
                        String fullName = pObject.get("displayName").toString();
                        // A profile without a givenName is read as "".
                        String firstName = pObject.get("givenName") != null ? pObject.get("givenName").toString() : "";
                        String id = pObject.get("id").toString();
                        String userPrincipalName = pObject.get("userPrincipalName").toString();

                        userDetails.setFull_name(fullName);
                        // The username is replaced only when onSuccess left it as "", which
                        // happens when the account name looked like an email. In that case it
                        // becomes givenName, or "" if the profile has none. A plain account name
                        // such as "jane" is kept.
                        if (userDetails.getUsername() != null && userDetails.getUsername().isEmpty())
                            userDetails.setUsername(firstName);
                        // userPrincipalName overwrites the email in every case, including when
                        // onSuccess had found no email in the account name.
                        userDetails.setEmail(userPrincipalName);
                        userDetails.setUid(id);
                        userDetails.setProfilePhoto("");
                        socialSignInAPIData(userDetails);
                    }

                    @Override
                    public void failure(ClientException ex) {
                        // continue with the details taken from the account
                        socialSignInAPIData(userDetails);
                    }
                });
    }

    /**
     * Writes the given Graph JSON to the debug log and does nothing else.
     */
    private void displayGraphResult(@NonNull final JsonObject graphResponse) {
        Log.d(TAG, "Graph result: " + graphResponse.toString());
    }

    /**
     * Builds the registration form from details. It sends an empty password and an empty mobile
     * number, takes provider and secret from details, adds the stored device token and always sets
     * is_tester to "false". HashMap accepts null values, so a null field in details is put into
     * the form as null.
     */
    public void setRegisterAPIData(UserDetails details) {
        HashMap<String, String> imageHashMap = new HashMap<>();
        String email = details.email;
        String full_name = details.full_name;
        String username = details.username;
        String uid = details.uid;
        imageHashMap.put("email", email);
        imageHashMap.put("password", "");
        imageHashMap.put("full_name", full_name);
        imageHashMap.put("username", username);
        imageHashMap.put("firebase_uid", uid);
        imageHashMap.put("mobile_number", "");
        imageHashMap.put("provider", details.provider);
        imageHashMap.put("secret", details.secret);
        /** send device platform as Android. **/
        imageHashMap.put("device_token", Pref.getValue(context, "device_token", ""));
        imageHashMap.put("device_type", "android");
        imageHashMap.put("is_tester", "false");
        callRegisterAPI(imageHashMap);
    }

    /**
     * calling Registration API
     */
    public void callRegisterAPI(HashMap<String, String> hashMap) {
        // The callback casts the response object. This assumes APICalls delivers a Response of
        // RegistrationResponseModel for this call.
        APICalls registerAPIs = new APICalls(context);
        registerAPIs.callRegistrationAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setRegistrationResponseData((Response<RegistrationResponseModel>) responseObject);
            }
        });
    }

    /**
     * SettingLogin Response Data. here we are storing User's  details and other information in SharePreference
     */
    private void setRegistrationResponseData(Response<RegistrationResponseModel> response) {

        // Dismissed first so the dialog closes whatever the status turns out to be.
        progressUtils.dismissProgressDialog();
        if (response.code() == HttpsURLConnection.HTTP_OK) {
            // Every profile field is copied into Pref, so later screens can read the session
            // without this response.
            RegistrationResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel responseData = response.body().getData().getAttributes();
            Pref.setValue(context, "user_id", String.valueOf(responseData.getId()));
            Pref.setValue(context, "firebase_userId", String.valueOf(responseData.getId()));
            Pref.setValue(context, "full_name", responseData.getFullName());
            // first_name is the text before the first space. "Jane Doe" gives "Jane", "Mary Ann
            // Lee" gives "Mary", and "Cher", which has no space, is stored whole.
            Pref.setValue(context, "first_name", responseData.getFullName().contains(" ") ? responseData.getFullName().split(" ")[0] : responseData.getFullName());
            Pref.setValue(context, "username", responseData.getUsername());
            Pref.setValue(context, "email", responseData.getEmail());
            Pref.setValue(context, "device_type", responseData.getDeviceType());
            Pref.setValue(context, "device_token", responseData.getDeviceToken());
            Pref.setValue(context, "mobile_number", responseData.getMobileNumber());
            Pref.setValue(context, "banner_image", responseData.getCoverPic());
            Pref.setValue(context, "profile_image", responseData.getProfilePic());
            Pref.setValue(context, "isProfileUpdated", "1");
            Pref.setValue(context, "website", responseData.getWebsite());
            Pref.setValue(context, "bio_text", responseData.getBioText());
            Pref.setValueboolean(context, "push_notification", responseData.isPushNotification());
            Pref.setValueboolean(context, "email_sms_notification", responseData.isEmailSmsNotification());

            // isLogin marks the session as open for other screens that read Pref.
            Pref.setValueboolean(context, "isLogin", true);
            Pref.setValueboolean(context, "isSocialLogin", false);
            // tracking User id and name for firebase Analytics
            Bundle bundle = new Bundle();
            // One bundle holding the stored email is logged twice, under the custom signup event
            // and under the standard select_content event. The analytics user id is set to the
            // stored username.
            bundle.putString(FirebaseAnalyticsConst.FA_USER_ID, Pref.getValue(context, "email", ""));
            mFirebaseAnalytics.setUserId(Pref.getValue(context, "username", ""));
            mFirebaseAnalytics.setUserProperty(FirebaseAnalyticsConst.FA_SIGNUP_NEW, FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL);
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL, bundle);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            Pref.setValue(context, "isProfileUpdated", "1");
            //get server flag for further operations...
            boolean isExisting = responseData.isExistingUser();
            // The server flags are saved to Pref before navigating, so the next screen can read
            // isExistingUser and isInvited.
            boolean isInvited = responseData.isIsInvited();

            Pref.setValueboolean(context, "isExistingUser", isExisting);
            Pref.setValueboolean(context, "isInvited", isInvited);
            // no workspace has been selected yet
            Pref.setValueboolean(context, "isWorkSpacesSelected", false);
            // An invitation takes priority. When isInvited is true, the invitation list opens
            // whatever isExisting says. Otherwise an existing user goes to the workspace picker
            // with their email and justLoggedIn, and a new user goes to workspace creation.
            if (isInvited) {
                //Navigate user to list of workspace user is invited into
                Navigator.startNewActivity(context,
                        new InvitedToWorkspaceListScreenActivity(), null, false, true);
            } else {
                if (isExisting) {
                    //Navigate user to the workspaces list
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("workSpaceEmail", responseData.getEmail());
                    bundle1.putBoolean("justLoggedIn", true);
                    Navigator.startNewActivity(context,
                            new SelectWorkSpaceScreenActivity(), bundle1, false, true);
                } else {
                    //Navigate user to create work space screen
                    Navigator.startNewActivity(context,
                            new CreateNewWorkspaceScreenActivity(), null, false, true);
                }
            }
        } else {
            progressUtils.dismissProgressDialog();
            // Retrofit returns a body only for 2xx codes, so for an error status this test fails
            // and the message comes from the error body. A success code other than 200, such as
            // 201, would show the body's message here.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST) {
                if (response.errorBody() != null) {
                    try {
                        // The error body is parsed as JSON with a "message" member. If the body
                        // cannot be read, is not JSON or has no "message" member, the generic
                        // response_error text is shown.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String messageData = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", messageData);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 with an error body calls refreshToken. On success that calls setAPIData,
                // so the retry is an email and password login built from the current field text,
                // not a repeat of this registration.
                if (response.errorBody() != null) {
                    refreshToken();
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                // Any other status shows the server's "message" when the error body parses, and
                // the generic text otherwise.
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String messageData = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", messageData);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * calling Login API
     */
    public void callGetUserProfileAPILogin() {
        // Builds the session request sent right after a successful login. It carries the device
        // token and platform, plus the invited workspace when there is one.
        HashMap<String, String> hashMap = new HashMap<>();

        String token = Pref.getValue(context, "device_token", "");
        Log.d("device_token: ", "-------" + token);
        // With no stored token, Firebase is initialised and a token fetch starts, but its listener
        // runs later. The map below reads the preference at once, so this request carries "" and
        // the fetched token is only saved for later requests.
        if (token.equals("")) {
            // initialize firebase
            FirebaseApp.initializeApp(context);
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(final InstanceIdResult instanceIdResult) {
                    // An empty token is not saved, so the stored value stays "" and the next call
                    // starts another fetch.
                    if (!TextUtils.isEmpty(instanceIdResult.getToken())) {
                        // save firebase token as app-preference - for global use
                        Pref.setValue(context, "device_token", instanceIdResult.getToken());
                    }
                    Log.v("DallaLin", "deviceToken:" + instanceIdResult.getToken());
                }
            });
        }

        hashMap.put("device_token", Pref.getValue(context, "device_token", ""));

        hashMap.put("device_type", "android");
        // workspace_id is sent only when getBundleData found an invitation. Otherwise the key is
        // left out of the form rather than sent empty.
        if (!TextUtils.isEmpty(workSpaceId)) {
            hashMap.put("workspace_id", workSpaceId);
        }

        APICalls getCategoryAPIs = new APICalls(context);
        getCategoryAPIs.callGetUserProfileAPILogin(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setGetUserProfileResponseData((Response<StartSessionResponseModel>) responseObject);
            }
        });
    }

    /**
     * Setting API Data
     */
    private void setGetUserProfileResponseData(Response<StartSessionResponseModel> response) {
        // A 200 with a body stores the profile and routes the user. A 410 shows the server's
        // message with an action that logs out. Any other status shows the server's message or the
        // generic one.
        if (response.code() == HttpsURLConnection.HTTP_OK) {

            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }
                // Kept in the field because setLaunchWorkSpacesAPIResponseData reads the default
                // workspace from it. The launch request is sent only after this assignment, so the
                // field is filled by the time that handler runs.
                responseData = response.body().getData().getAttributes();
                Pref.setValue(context, "user_id", String.valueOf(responseData.getId()));
                Pref.setValue(context, "firebase_userId", String.valueOf(responseData.getId()));
                Pref.setValue(context, "full_name", responseData.getFullName());
                Pref.setValue(context, "first_name", responseData.getFullName().contains(" ") ? responseData.getFullName().split(" ")[0] : responseData.getFullName());
                Pref.setValue(context, "username", responseData.getUsername());
                Pref.setValue(context, "email", responseData.getEmail());
                Pref.setValue(context, "device_type", responseData.getDeviceType());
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
                // tracking User id and name for firebase Analytics
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalyticsConst.FA_USER_ID, Pref.getValue(context, "email", ""));
                mFirebaseAnalytics.setUserId(Pref.getValue(context, "username", ""));
                mFirebaseAnalytics.setUserProperty(FirebaseAnalyticsConst.FA_SIGNUP_NEW, FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL);
                mFirebaseAnalytics.logEvent(FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL, bundle);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Pref.setValue(context, "isProfileUpdated", "1");
                //get server flag for further operations...
                boolean isExisting = responseData.isExistingUser();
                boolean isInvited = responseData.isIsInvited();

                Pref.setValueboolean(context, "isExistingUser", isExisting);
                Pref.setValueboolean(context, "isInvited", isInvited);
                // no workspace has been selected yet
                Pref.setValueboolean(context, "isWorkSpacesSelected", false);
                if (isInvited) {
                    //Navigate user to list of workspace user is invited into
                    Navigator.startNewActivity(context,
                            new InvitedToWorkspaceListScreenActivity(), null, false, true);
                } else {
                    if (isExisting) {
                        // For an existing user, a non-empty default list whose first entry has an
                        // enterprise id launches that workspace directly. An empty list, or an
                        // enterprise id of "", sends the user to the workspace picker instead.
                        // Only element 0 of the list is ever used.
                        if (responseData.getDefault_workspaces().size() != 0) {
                            if (!responseData.getDefault_workspaces().get(0).getEnterprise_id().equals("")) {
                                // Call default workspace selection api
                                Pref.setValue(context, "enterprise_id",
                                        responseData.getDefault_workspaces().get(0).getEnterprise_id());
                                Pref.setValue(context, "enterprise_role",
                                        responseData.getEnterprise_role());
                                // A list with one element, the first default workspace's id.
                                ArrayList<String> workSpaceIds = new ArrayList<>();
                                workSpaceIds.add(responseData.getDefault_workspaces().get(0).getId());
                                // setLaunchWorkSpaceData reads enterprise_id back from Pref, so
                                // the two Pref writes above must happen before this call.
                                setLaunchWorkSpaceData(workSpaceIds, responseData.getEmail());
                            } else {
                                //Navigate user to the workspaces list
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("workSpaceEmail", responseData.getEmail());
                                bundle1.putBoolean("justLoggedIn", true);
                                Navigator.startNewActivity(context,
                                        new SelectWorkSpaceScreenActivity(), bundle1, false, true);
                            }
                        } else {
                            //Navigate user to the workspaces list
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("workSpaceEmail", responseData.getEmail());
                            bundle1.putBoolean("justLoggedIn", true);
                            Navigator.startNewActivity(context,
                                    new SelectWorkSpaceScreenActivity(), bundle1, false, true);
                        }
                    } else {
                        //Navigate user to create work space screen
                        Navigator.startNewActivity(context,
                                new CreateNewWorkspaceScreenActivity(), null, false, true);
                    }
                }
            } else {
                // A 200 that arrives without a body ends with an alert and does not navigate.
                if (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String messageData = jsonObject.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", messageData);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    if (response.errorBody() != null) {
                        refreshToken();
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == HttpsURLConnection.HTTP_GONE) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String messageData = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", messageData, new View.OnClickListener() {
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
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // Every other status closes the dialog and shows either the server's "message" or the
            // generic response_error text.
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String messageData = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", messageData);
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
     * Packs the ids, the email and the stored enterprise_id into the launch model. The id list is
     * also passed along so the response handler receives it together with the response.
     */
    private void setLaunchWorkSpaceData(ArrayList<String> workSpaceIds, String email) {
        LaunchWorkspaceModel launchWorkspaceModel = new LaunchWorkspaceModel();
        launchWorkspaceModel.setWorkspace_ids(workSpaceIds);
        launchWorkspaceModel.setEmail(email);
        launchWorkspaceModel.setEnterprise_id(Pref.getValue(context, "enterprise_id", ""));
        callLaunchWorkspacesListAPI(workSpaceIds, launchWorkspaceModel);
    }

    /**
     * The callback captures selectedWorkSpaces and hands it to the handler along with the cast
     * response.
     */
    public void callLaunchWorkspacesListAPI(final ArrayList<String> selectedWorkSpaces, LaunchWorkspaceModel launchWorkspaceModel) {
        APICalls getCategoryAPIs = new APICalls(context);
        getCategoryAPIs.callLaunchWorkSpacesListAPI(context, launchWorkspaceModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setLaunchWorkSpacesAPIResponseData(selectedWorkSpaces, (Response<LaunchedWorkSpacesAPIResponseModel>) responseObject);
            }
        });
    }

    /**
     * On success it marks the user as existing with a workspace selected and copies the default
     * workspace into Pref. It then waits for the mandatory community call before going home.
     */
    private void setLaunchWorkSpacesAPIResponseData(ArrayList<String> workSpaceIds, Response<LaunchedWorkSpacesAPIResponseModel> response) {
        if (response.code() == HttpsURLConnection.HTTP_OK) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {

                Pref.setValueboolean(context, "isExistingUser", true);

                Pref.setValueboolean(context, "isWorkSpacesSelected", true);
                // save workSpaceId in preferences
                StartSessionResponseModel.DataEditAnswerResponseModel.AttributesEditAnswerResponseModel.DefaultWorkspaceBean defaultWorkspaceBean = responseData.getDefault_workspaces().get(0);
                Pref.setValue(context, "workSpaceId", defaultWorkspaceBean.getId());
                Pref.setValue(context, "workSpaceImage", defaultWorkspaceBean.getWorkspace_logo());
                Pref.setValue(context, "account_type", defaultWorkspaceBean.getAccount_type());
                // The whole workspace bean is also stored as JSON under workSpaceDetails, so it
                // can be read back with Gson.
                String workSpaceDetails = new Gson().toJson(defaultWorkspaceBean);
                Pref.setValue(context, "workSpaceDetails", workSpaceDetails);

                // setMandatoryCommunityResponseData reads this flag again to decide whether a 404
                // is shown to the user.
                Pref.setValueboolean(context, "isWorkspaceAdmin", defaultWorkspaceBean.isIs_admin());

                //Navigate to home screen after mandatory community API call
                callMandatoryCommunityAPI();

            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String messageData = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", messageData);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == HttpsURLConnection.HTTP_GONE) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String messageData = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", messageData, new View.OnClickListener() {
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
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String messageData = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", messageData);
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
     * This local workSpaceId comes from Pref, where setLaunchWorkSpacesAPIResponseData just wrote
     * it, and not from the field set by getBundleData. If nothing is stored, "" is sent.
     */
    public void callMandatoryCommunityAPI() {
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");
        APICalls getMandatoryCommunityAPIs = new APICalls(context);
        getMandatoryCommunityAPIs.callGetMandatoryCommunityAPI(context, workSpaceId, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setMandatoryCommunityResponseData((Response<MandatoryCommunityResponseModel>) responseObject);
            }
        });
    }

    private void setMandatoryCommunityResponseData(Response<MandatoryCommunityResponseModel> response) {
        // Success stores the community uid and opens the home screen. On a 401 the dialog is not
        // dismissed first, because refreshToken runs before any dismiss.
        if (response.code() == HttpsURLConnection.HTTP_OK) {
            progressUtils.dismissProgressDialog();
            String community_id = response.body().getData().getUid();
            Pref.setValue(context, "community_id", community_id);

            //Navigate user to home screen
            Navigator.startNewActivity(context,
                    new HomeScreenActivity(), null, false, true);

        } else if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            // A 401 here also refreshes the token. A successful refresh runs the email and
            // password login again, which restarts the whole chain from the login request.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            // For a 404, workspace admins get no alert and stay on this screen, while other users
            // see the server's message.
            if (response.code() == 404) {
                if (!Pref.getValueboolean(context, "isWorkspaceAdmin", false)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String messageData = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", messageData);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String messageData = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", messageData);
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
     * Sends the stored refresh token, or "" if none was stored. As an override of the parent's
     * method, this is the version every 401 branch in this class calls.
     */
    @Override
    public void refreshToken() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls resetTokenAPICalls = new APICalls(context);
        resetTokenAPICalls.callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) responseObject);
            }
        });

    }

    /**
     * On success it replaces both tokens and calls setAPIData, so every refresh ends in a new
     * email and password login from the current field contents. On failure it closes the dialog
     * and shows a message.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == HttpsURLConnection.HTTP_OK) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel responseData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", responseData.getJwtToken());
            Pref.setValue(context, "refresh_token", responseData.getRefreshToken());

            setAPIData();

        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String messageData = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", messageData);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Sends the email and password with surrounding spaces removed. It does no validation itself:
     * validateData checks the fields before calling it, but setTokenResponseData calls it
     * directly.
     */
    public void setAPIData() {
        HashMap<String, String> imageHashMap = new HashMap<>();
        imageHashMap.put("email", etEmail.getText().toString().trim());
        imageHashMap.put("password", etPassword.getText().toString().trim());

        APICalls loginAPICall = new APICalls(context);
        loginAPICall.callLoginFirebaseAPI(context, imageHashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setLoginResponseData((Response<LoginAPIResponseNewModel>) responseObject);
            }
        });
    }

    /**
     * SettingLogin Response Data. here we are storing User's  details and other information in SharePreference
     */
    private void setLoginResponseData(Response<LoginAPIResponseNewModel> response) {
        // refresh_token has to be in Pref before the profile request goes out, because a 401 on
        // that request calls refreshToken, which reads it from there.
        if (response.code() == HttpsURLConnection.HTTP_OK) {
            progressUtils.dismissProgressDialog();
            Pref.setValue(context, "auth_token", response.body().getAccessToken());
            Pref.setValue(context, "refresh_token", response.body().getRefreshToken());

            // firebase_userId holds the uid from the login response for now. A successful profile
            // response later overwrites it with the profile id.
            Pref.setValue(context, "firebase_userId", String.valueOf(response.body().getUid()));
            callGetUserProfileAPILogin();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String messageData = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", messageData);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                if (response.errorBody() != null) {
                    refreshToken();
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Maps UserDetails into the social login form. username is always sent as "", a null profile
     * photo becomes "", and cover_pic is always "". workspace_id is included only when
     * getBundleData set one.
     */
    public void socialSignInAPIData(UserDetails socialSignIn) {
        HashMap<String, String> imageHashMap = new HashMap<>();
        imageHashMap.put("email", socialSignIn.getEmail());
        imageHashMap.put("full_name", socialSignIn.getFull_name());
        imageHashMap.put("username", "");
        imageHashMap.put("provider", socialSignIn.getProvider());
        imageHashMap.put("uid", socialSignIn.getUid());
        imageHashMap.put("device_token", Pref.getValue(context, "device_token", ""));
        imageHashMap.put("device_type", "android");
        imageHashMap.put("profile_pic", socialSignIn.getProfilePhoto() != null ? socialSignIn.getProfilePhoto() : "");
        imageHashMap.put("cover_pic", "");

        if (!TextUtils.isEmpty(workSpaceId)) {
            imageHashMap.put("workspace_id", workSpaceId);
        }

        APICalls socialLoginAPICall = new APICalls(context);
        socialLoginAPICall.callSocialLoginAPI(context, imageHashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObject) {
                setSocialLoginResponseData((Response<SocialLoginAPIResponseModel>) responseObject);
            }
        });
    }

    /**
     * SettingLogin Response Data. here we are storing User's  details and other information in SharePreference
     */
    private void setSocialLoginResponseData(Response<SocialLoginAPIResponseModel> response) {
        // Stores the auth token, profile fields and flags and routes like the other success
        // handlers. The difference is that an existing user goes to the workspace picker with no
        // bundle, so no email or justLoggedIn extra is passed. Unlike setLoginResponseData, no
        // refresh token is stored here.
        if (response.code() == 200) {
            Log.d("socail sign in", "response:: " + response.body());
            progressUtils.dismissProgressDialog();
            SocialLoginAPIResponseModel.DataEntity.AttributesEntity responseData =
                    response.body().getData().getAttributes();
            Pref.setValue(context, "auth_token", responseData.getAuth_token());
            Pref.setValue(context, "user_id", String.valueOf(responseData.getId()));
            Pref.setValue(context, "firebase_userId", String.valueOf(responseData.getId()));
            Pref.setValue(context, "full_name",
                    responseData.getFull_name());
            // Uses the same first-word rule as the other handlers: the text before the first
            // space, or the whole name when there is no space.
            Pref.setValue(context, "first_name",
                    responseData.getFull_name().contains(" ") ? responseData.getFull_name().split(" ")[0] : responseData.getFull_name());
            Pref.setValue(context, "username", responseData.getUsername());
            Pref.setValue(context, "email", responseData.getEmail());
            Pref.setValue(context, "device_type", responseData.getDevice_type());
            Pref.setValue(context, "device_token", responseData.getDevice_token());
            Pref.setValue(context, "mobile_number", responseData.getMobile_number());
            Pref.setValue(context, "isProfileUpdated", "1");

            Pref.setValueboolean(context, "isLogin", true);
            Pref.setValueboolean(context, "isSocialLogin", false);

            // tracking User id and name for firebase Analytics
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalyticsConst.FA_USER_ID, Pref.getValue(context, "email", ""));
            mFirebaseAnalytics.setUserId(Pref.getValue(context, "username", ""));
            mFirebaseAnalytics.setUserProperty(FirebaseAnalyticsConst.FA_SIGNUP_NEW, FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL);
            mFirebaseAnalytics.logEvent(FirebaseAnalyticsConst.FA_SIGNUP_NEW_BY_NORMAL, bundle);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            //get server flag for further operations...
            boolean isExisting = responseData.isExisting_user();
            boolean isInvited = responseData.isIs_invited();

            Pref.setValueboolean(context, "isExistingUser", isExisting);
            Pref.setValueboolean(context, "isInvited", isInvited);
            // no workspace has been selected yet
            Pref.setValueboolean(context, "isWorkSpacesSelected", false);
            if (isInvited) {
                //Navigate user to list of workspace user is invited into
                Navigator.startNewActivity(context,
                        new InvitedToWorkspaceListScreenActivity(), null, false, true);
            } else {
                if (isExisting) {
                    //Navigate user to the workspaces list
                    Navigator.startNewActivity(context,
                            new SelectWorkSpaceScreenActivity(), null, false, true);
                } else {
                    //Navigate user to create work space screen
                    Navigator.startNewActivity(context,
                            new CreateNewWorkspaceScreenActivity(), null, false, true);
                }
            }
        } else {
            // There is no 401 branch here, so an expired token on this call ends with the generic
            // alert instead of a token refresh.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String messageData = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", messageData);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
}
