/*
 * Handles the settings screen. It binds profile fields and, only for workspace manager or learner
 * accounts, shows the profile card with a Glide-loaded circular image. It attaches a phone
 * formatter and change watchers, then fills the fields through the controller's setData. Taps open
 * other screens, external pages or an email chooser. Save goes to validateData and Reset reloads
 * through setData. Logout asks for confirmation, then signs out of Google and calls
 * callSignOutAPI. Switch changes either toggle night mode or enable Save when the push setting
 * differs from the stored value.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.dallalin.app.DallaLinApplication;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.SettingsScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PhoneNumberFormatter;

public class SettingsScreenActivity extends SettingsScreenController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * A local night-mode state that starts false for each new instance. onCheckedChanged flips it
     * on each dark-theme switch event instead of reading the switch's checked value.
     */
    private boolean nightModeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(context, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_settings_screen);
        initView();
    }

    private void initView() {

        // The progress dialog is shown before views are bound and before setData fills them.
        progressUtils.showProgressDialog();

        ivBack = findViewById(R.id.img_settings_back);
        etFullName = findViewById(R.id.edt_settings_full_name);
        etEmailAddress = findViewById(R.id.edt_settings_email_address);
        etUserName = findViewById(R.id.edt_settings_user_name);
        etMobileNumber = findViewById(R.id.edt_settings_mobile_number);
        etBio = findViewById(R.id.edt_settings_bio);
        etWebsite = findViewById(R.id.edt_settings_website_url);
        llChangePassword = findViewById(R.id.ll_settings_change_password);
        ivChangePassword = findViewById(R.id.img_settings_change_password);
        ivProfileImage = findViewById(R.id.img_settings_profile_image);
        ivEditProfileImage = findViewById(R.id.img_settings_edit_profile_image);
        viewAddImage = findViewById(R.id.view_add_image);
        tvBlockedUsers = findViewById(R.id.txt_settings_blocked_users);
        tvHelp = findViewById(R.id.txt_settings_help);
        tvReportProblem = findViewById(R.id.txt_settings_report_problem);
        tvTerms = findViewById(R.id.txt_settings_terms);
        tvPrivacy = findViewById(R.id.txt_settings_privacy);
        tvLogout = findViewById(R.id.txt_settings_sign_out);
        tvVersion = findViewById(R.id.txt_version);
        // The version label is fixed text here and is not read from package info.
        tvVersion.setText("Version " + "1.22");
        btnSave = findViewById(R.id.btn_settings_save_button);
        btnReset = findViewById(R.id.btn_settings_reset_button);
        scrollview = findViewById(R.id.scrollview);
        switchNotificationSwitch = findViewById(R.id.switch_settings_push_notification_switch);
        switchEmailAndSmsSwitch = findViewById(R.id.switch_settings_email_n_sms_switch);
        switchDarkThemeSwitch = findViewById(R.id.switch_settings_dark_theme_switch);
        cvProfile = findViewById(R.id.cvProfile);

        // The profile card shows only when account_type equals the workspace_manager or learner
        // string. Any other value, including the "" default, hides it and skips the image load.
        if(Pref.getValue(context, "account_type","").equals(getString(R.string.workspace_manager)) || Pref.getValue(context, "account_type","").equals(getString(R.string.learner))){
            cvProfile.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Pref.getValue(context, "profile_image",""))
                    .circleCrop()
                    .into(ivProfileImage);
        }
        else{
            cvProfile.setVisibility(View.GONE);
        }


        // The formatter is attached before setData, so a stored number written into the field also
        // passes through it.
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter(etMobileNumber);
        etMobileNumber.addTextChangedListener(phoneNumberFormatter);
        // The email/SMS switch is hidden, although its checked-change listener is still attached
        // below.
        switchEmailAndSmsSwitch.setVisibility(View.GONE);

        setData();


        viewAddImage.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivChangePassword.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        tvBlockedUsers.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvReportProblem.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        // These watchers are added after setData, so filling the fields at startup does not
        // trigger them. Only later edits do.
        etFullName.addTextChangedListener(editTextWatcher(etFullName));
        etMobileNumber.addTextChangedListener(editTextWatcher(etMobileNumber));
        etWebsite.addTextChangedListener(editTextWatcher(etWebsite));
        etUserName.addTextChangedListener(editTextWatcher(etUserName));
        etBio.addTextChangedListener(editTextWatcher(etBio));
        // Switch listeners attach after setData, so any checked states set while loading do not
        // reach onCheckedChanged.
        switchNotificationSwitch.setOnCheckedChangeListener(this);
        switchEmailAndSmsSwitch.setOnCheckedChangeListener(this);
        switchDarkThemeSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Builds GoogleSignInOptions matching the default sign-in: ID token and server auth code for
     * the same web client id, the Drive app-data scope, and email. It then calls signOut on a
     * client for this activity. The returned task is not awaited.
     */
    public void socialLogOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        googleSignInClient.signOut();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_settings_back:
                finish();
                break;

            case R.id.view_add_image:
                // The inherited chooseImageType is set before the options open, so it is already
                // in place when a choice is handled.
                chooseImageType = 1;
                showAddImageOptions();
                break;

            // Through case fall-through, both the change-password icon and its row open the same
            // screen.
            case R.id.img_settings_change_password:
            case R.id.ll_settings_change_password:
                Navigator.startNewActivity(context, new ChangePasswordScreenActivity(), null, false, false);
                break;

            case R.id.btn_settings_save_button:
                validateData();
                break;

            case R.id.btn_settings_reset_button:
                // Reset reloads the fields from setData, dropping any unsaved edits.
                setData();
                break;

            case R.id.txt_settings_blocked_users:
                Navigator.startNewActivity(context, new BlockedUsersScreenActivity(), null, false, false);
                break;

            case R.id.txt_settings_help:
                // Opens the help page in whatever app handles ACTION_VIEW for that address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studyapp.example/support-help/"));
                startActivity(browserIntent);
                break;

            case R.id.txt_settings_report_problem:
                // ACTION_SEND with type message/rfc822 limits the chooser to email-capable apps,
                // with the recipient and subject already filled in.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studyapp.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Report a Problem");
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, "Choose an Email client :"));
                break;

            case R.id.txt_settings_terms:
                Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.admissionstesting.org/footer/terms-and-conditions/"));
                startActivity(browserIntent2);
                break;

            case R.id.txt_settings_privacy:
                Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studyapp.example/privacy-policy/"));
                startActivity(browserIntent1);
                break;

            case R.id.txt_settings_sign_out:
                // The dialog is kept in signOutDialog so that signOutClickListener can dismiss it
                // once logout is confirmed.
                signOutDialog = AlertUtils.showLogoutFromAPI(context, "Are you sure you want to logout?",
                        context.getResources().getString(R.string.logout), signOutClickListener);
                break;
        }
    }


    /**
     * Runs when logout is confirmed. It dismisses the dialog, signs out of Google through
     * socialLogOut, then calls callSignOutAPI with null.
     */
    public View.OnClickListener signOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SettingsScreenActivity.this.signOutDialog.dismiss();
            socialLogOut();
            String deviceToken = Pref.getValue(context, "device_token", "");
            Bundle bundle = new Bundle();
            bundle.putString("device_token", deviceToken);
            bundle.putString("device_type", "android");

            callSignOutAPI(null);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.switch_settings_dark_theme_switch:
                // The field is flipped and saved through the application's setIsNightModeEnabled
                // before the mode is applied. setDefaultNightMode applies app-wide, and AppCompat
                // recreates running activities for it.
                nightModeEnabled = !nightModeEnabled;
                DallaLinApplication.getInstance().setIsNightModeEnabled(this, nightModeEnabled);
                if (nightModeEnabled) {
                    switchDarkThemeSwitch.setChecked(true);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    switchDarkThemeSwitch.setChecked(false);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;

            case R.id.switch_settings_push_notification_switch:
                // Save is enabled at full alpha only when the new state differs from the stored
                // push_notification value, which defaults to false. Example: with true stored,
                // switching off gives false != true, which enables Save; switching back on
                // disables it and dims it to 0.5.
                if (Pref.getValueboolean(context, "push_notification", false) != b) {
                    btnSave.setEnabled(true);
                    btnSave.setAlpha(1);
                } else {
                    btnSave.setEnabled(false);
                    btnSave.setAlpha((float) 0.5);
                }
                // The switch already holds b, so this setChecked does not change its state.
                switchNotificationSwitch.setChecked(b);
                break;

            case R.id.switch_settings_email_n_sms_switch:
                // As with the push switch, b is already the switch's state.
                switchEmailAndSmsSwitch.setChecked(b);
                break;
        }
    }
}
