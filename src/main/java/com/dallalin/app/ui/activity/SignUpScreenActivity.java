/*
 * Runs the registration screen. It binds the form fields, their error layouts, the social sign-in
 * icons and the terms controls to fields inherited from SignUpScreenController, then attaches text
 * watchers and one shared click handler to them. The register button starts disabled and half
 * transparent. Only the terms checkbox click turns it back on, and only when all five validity
 * flags and the checkbox are true. A single-account MSAL client is created asynchronously from a
 * raw config resource and stored before loadAccount runs, and social sign-in results come back
 * through onSocialMediaCallBack.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.SignUpScreenController;
import com.dallalin.app.utils.SocialMediaLoginActivity;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PhoneNumberFormatter;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

/**
 * Learn Map
 * This is Sign Up Screen activity
 */

public class SignUpScreenActivity extends SignUpScreenController implements View.OnClickListener, SocialMediaLoginActivity.OnSocialMediaListener {

    /**
     * <p> This method is base method of activity life cycle
     *
     * @param savedInstanceState a Bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this);
        setContentView(R.layout.activity_sign_up_screen);
        // initView has to follow setContentView, because every findViewById in it looks up views
        // in the layout inflated here.
        initView();
    }

    /**
     * <p> This method is initialize the view
     */

    private void initView() {
        etEmail = (TextInputEditText) findViewById(R.id.et_register_email_address);
        etFullName = (TextInputEditText) findViewById(R.id.et_register_full_name);
        etMobile = (TextInputEditText) findViewById(R.id.et_register_mobile);
        etUserName = (TextInputEditText) findViewById(R.id.et_register_user_name);
        etPassword = (TextInputEditText) findViewById(R.id.et_register_password);

        tilEmail = (TextInputLayout) findViewById(R.id.til_register_email);
        tilFullName = (TextInputLayout) findViewById(R.id.til_register_full_name);
        tilMobile = (TextInputLayout) findViewById(R.id.til_register_mobile);
        tilUserName = (TextInputLayout) findViewById(R.id.til_register_user_name);
        tilPassword = (TextInputLayout) findViewById(R.id.til_register_password);

        ivFacebook = (ImageView) findViewById(R.id.img_register_facebook);
        ivMicrosoft = (ImageView) findViewById(R.id.img_register_microsoft);
        ivGoogle = (ImageView) findViewById(R.id.img_register_google);
        ivTwitter = (ImageView) findViewById(R.id.img_register_twitter);

        btnRegister = (Button) findViewById(R.id.btn_register_register_button);
        ivBack = (ImageView) findViewById(R.id.img_register_back);
        tvTerms = (TextView) findViewById(R.id.txt_register_accept_terms);

        chkTerms = (CheckBox) findViewById(R.id.chk_register_accept_terms);

        getBundleData();
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter(etMobile);
        // The formatter is added before the validation watcher that is attached to etMobile
        // further down, so it is notified first on each edit of the mobile field.
        etMobile.addTextChangedListener(phoneNumberFormatter);

        //Loads the account and create Shared Object
        PublicClientApplication.createSingleAccountPublicClientApplication(getApplicationContext(),
                R.raw.auth_config_single_account, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    // onCreated arrives asynchronously after creation finishes, so
                    // mSingleAccountApp is not assigned here until this callback runs.
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {

                        /**
                         * The app supports only one account.
                         * This requires "account_mode" : "SINGLE" in the config json file.
                         **/
                        mSingleAccountApp = application;
                        loadAccount();
                    }

                    @Override
                    public void onError(MsalException exception) {
                        // If creation fails, only displayError runs, and no account is loaded.
                        displayError(exception);
                    }
                });

        // Registers this activity as the receiver of social sign-in results delivered to
        // onSocialMediaCallBack.
        setOnSocialMediaListner(this);

        /*
         *  Adding validation for all fields
         */
        etFullName.addTextChangedListener(editTextWatcher(etFullName));
        etEmail.addTextChangedListener(editTextWatcher(etEmail));
        etUserName.addTextChangedListener(editTextWatcher(etUserName));
        etMobile.addTextChangedListener(editTextWatcher(etMobile));
        etPassword.addTextChangedListener(editTextWatcher(etPassword));

        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        chkTerms.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivMicrosoft.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);

        // The button starts disabled at half opacity, and no other branch of the shown code
        // enables it except the terms checkbox click. A disabled button delivers no clicks, so
        // validData cannot run before then.
        btnRegister.setEnabled(false);
        btnRegister.setAlpha(0.5f);

    }

    /**
     * <p> This method is Click listener of all activity's view
     *
     * @param view the clicked view
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_register_back: {
                Navigator.startNewActivity(context, new SignInScreenActivity(), null, true, false);
                break;
            }

            case R.id.img_register_facebook: {
                facebookSignIn();
                break;
            }
            case R.id.img_register_google: {
                googleSignIn();
                break;
            }
            case R.id.img_register_microsoft: {
                microsoftSignIn();
                break;
            }
            case R.id.img_register_twitter: {
                twitterSignIn();
                break;
            }
            case R.id.btn_register_register_button: {
                // Reached only while the button is enabled, which requires the checkbox branch to
                // have found every flag true.
                validData();
                break;
            }
            case R.id.chk_register_accept_terms: {
                // The button state is recomputed only when the checkbox is clicked. A fully valid
                // form with the checkbox just unticked disables the button, and any single false
                // flag also leaves it disabled.
                if (isValidEmail && isValidPhoneNo && isValidFullName && isValidUserName && isValidPassword == true && chkTerms.isChecked()) {
                    btnRegister.setEnabled(true);
                    btnRegister.setAlpha(1.0f);
                } else {
                    btnRegister.setEnabled(false);
                    btnRegister.setAlpha(0.5f);
                }
                break;
            }
            case R.id.txt_register_accept_terms: {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.admissionstesting.org/footer/terms-and-conditions/");
                // Opens the terms page in WebPageScreenActivity, passing its address under the
                // "url" key.
                Navigator.startNewActivity(context, new WebPageScreenActivity(), bundle, false, false);
                break;
            }
        }
    }

    /**
     * <p> This method is facebook, google, microsoft and twitter login callback
     *
     * @param userDetails a userDetails
     */

    @Override
    public void onSocialMediaCallBack(SocialMediaLoginActivity.UserDetails userDetails) {
        // The details are stored before the null check, so a null result also clears the stored
        // value.
        this.userDetails = userDetails;
        Log.d("TAG_DallaLin","1");
        if (userDetails != null) {
            Log.d("TAG_DallaLin","email: "+userDetails.email);
            // Continues only when the email is non-empty and longer than one character, and the
            // internet check returns true. For example, an email of "a" (length 1) is ignored.
            if (!TextUtils.isEmpty(userDetails.email) && userDetails.email.length() > 1 && InternetUtils.checkAndShowAlert(context)) {
                // If the provider reports the user as not available, the profile is fetched from
                // the login API; otherwise the returned details are applied directly through
                // setAPIData.
                if (!userDetails.isAvailable)
                    /* call login api to get record of user profile */
                    callGetUserProfileAPILogin();
                else
                    setAPIData(userDetails);
            }
        }
    }
}
