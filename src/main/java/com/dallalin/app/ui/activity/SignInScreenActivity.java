/*
 * Drives the sign-in screen. It binds the email and password fields and starts the login button
 * disabled and dimmed. It reads bundle data, creates an MSAL single-account client from a raw
 * config file, and registers itself for social login results. Login checks email and password and
 * then calls validateData. Register forwards workSpaceId when it has one. Each social icon starts
 * that provider's sign-in, and the result returns through onSocialMediaCallBack, which chooses
 * between a profile lookup and registration.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.SignInScreenController;
import com.dallalin.app.utils.SocialMediaLoginActivity;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public class SignInScreenActivity extends SignInScreenController implements View.OnClickListener, SocialMediaLoginActivity.OnSocialMediaListener {

    /**
     * The Firebase auth instance, fetched at the start of initView.
     */
    FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this);
        setContentView(R.layout.activity_sign_in_screen);
        initView();
    }

    private void initView() {
        firebaseAuth = FirebaseAuth.getInstance();

        etEmail = findViewById(R.id.et_login_email_address);
        etPassword = findViewById(R.id.et_login_password);
        tilEmail = findViewById(R.id.til_login_email);
        tilPassword = findViewById(R.id.til_login_password);
        tvForgotPassword = findViewById(R.id.txt_login_forgot_password);
        llLoginButton = findViewById(R.id.ll_login_btn_login);
        tvLoginButton = findViewById(R.id.txt_title_getting_started2);
        tvRegister = findViewById(R.id.txt_login_register_button);
        ivFacebook = findViewById(R.id.img_login_facebook);
        ivMicrosoft = findViewById(R.id.img_login_microsoft);
        ivGoogle = findViewById(R.id.img_login_google);
        ivTwitter = findViewById(R.id.img_login_twitter);

        // The button starts at alpha 0.5 and is not enabled, clickable or focusable, so taps on it
        // do nothing until its state is changed again.
        llLoginButton.setAlpha((float) 0.5);
        llLoginButton.setEnabled(false);
        llLoginButton.setClickable(false);
        llLoginButton.setFocusable(false);

        getBundleData();

        // Creates a PublicClientApplication object with res/raw/auth_config_single_account
        PublicClientApplication.createSingleAccountPublicClientApplication(getApplicationContext(),
                R.raw.auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    // Creation is asynchronous. The client is stored in the inherited
                    // mSingleAccountApp before loadAccount runs, so the account lookup happens
                    // only after creation succeeds.
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        mSingleAccountApp = application;
                        loadAccount();
                    }

                    @Override
                    public void onError(MsalException exception) {
                        // On a creation failure, displayError shows the exception and
                        // mSingleAccountApp is not assigned in this callback.
                        displayError(exception);
                    }
                });

        etEmail.addTextChangedListener(TextChangeListener(etEmail));
        etPassword.addTextChangedListener(TextChangeListener(etPassword));
        // Registers this activity so that social login results are delivered to
        // onSocialMediaCallBack.
        setOnSocialMediaListner(SignInScreenActivity.this);

        tvForgotPassword.setOnClickListener(this);
        llLoginButton.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivMicrosoft.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_login_forgot_password:
                Navigator.startNewActivity(context, new ForgotPasswordScreenActivity(), null, false, false);
                break;

            case R.id.ll_login_btn_login:
                // Both checks run before they are combined, unlike validateEmail() &&
                // validatePassword(), which would skip the password check after an email failure.
                // Each tap checks both fields.
                isValidEmail = validateEmail();
                isValidPassword = validatePassword();
                if (isValidEmail && isValidPassword)
                    validateData();
                break;

            case R.id.txt_login_register_button:
                Bundle bundle = new Bundle();
                // TextUtils.isEmpty covers both null and "", so the key is added only for a real
                // id. Otherwise an empty bundle is passed.
                if (!TextUtils.isEmpty(workSpaceId)) {
                    bundle.putString("workSpaceId", workSpaceId);
                }
                Navigator.startNewActivity(context, new SignUpScreenActivity(), bundle, false, false);
                break;

            case R.id.img_login_facebook:
                facebookSignIn();
                break;

            case R.id.img_login_microsoft:
                microsoftSignIn();
                break;

            case R.id.img_login_twitter:
                twitterSignIn();
                break;

            case R.id.img_login_google:
                googleSignIn();
                break;
        }
    }

    /**
     * userDetails is stored even when null. Processing needs an email of at least two characters.
     * Because && short-circuits, the internet check runs only after the email passes. Example:
     * email "a" is dropped without any network check. Unavailable details go to
     * callGetUserProfileAPILogin and available ones to setRegisterAPIData.
     */
    @Override
    public void onSocialMediaCallBack(SocialMediaLoginActivity.UserDetails userDetails) {
        this.userDetails = userDetails;
        if (userDetails != null) {
            Log.d("TAG_DallaLin", "email: " + userDetails.email);
            if (!TextUtils.isEmpty(userDetails.email) && userDetails.email.length() > 1 && InternetUtils.checkAndShowAlert(context)) {
                if (!userDetails.isAvailable) {
                    callGetUserProfileAPILogin();
                } else {
                    setRegisterAPIData(userDetails);
                }
            }
        }
    }


}
