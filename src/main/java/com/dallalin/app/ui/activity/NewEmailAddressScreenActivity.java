/*
 * Shows a screen on a transparent window with two popups, one to enter a new email address and one
 * to confirm it; only the entry popup is visible at start. Views are bound into fields inherited
 * from NewEmailAddressScreenController. Add calls validateData only while isValidEmailAddress is
 * true. A tap outside the popups, Cancel or OK closes the screen, and the open-email button lets
 * the user choose an email app.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.NewEmailAddressScreenController;

public class NewEmailAddressScreenActivity extends NewEmailAddressScreenController implements View.OnClickListener {

    //region - Life Cycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        getWindow().setBackgroundDrawableResource(R.color.colorTransparentBackgroundColor);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_email_address_screen);
        initView();
    }
    //endregion

    //region - All methods
    private void initView() {
        llBackground = findViewById(R.id.ll_change_email_address_screen_background);
        llAddNewEmailPopup = findViewById(R.id.ll_change_email_add_new_email_popup);
        llConfirmationPopup = findViewById(R.id.ll_change_email_add_confirmation_popup);
        tilNewEmailAddress = findViewById(R.id.til_change_email_address_new_email_address);
        etNewEmailAddress = findViewById(R.id.et_change_email_address_new_email_address);
        tvAddButton = findViewById(R.id.txt_change_email_address_add_button);
        tvCancelButton = findViewById(R.id.txt_change_email_address_cancel_button);
        tvOkButton = findViewById(R.id.txt_change_email_ok_button);
        tvOpenEmailAppButton = findViewById(R.id.txt_change_email_open_email_app_button);

        tvAddButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        etNewEmailAddress.addTextChangedListener(emailAddressWatcher);

        llAddNewEmailPopup.setVisibility(View.VISIBLE);
        llConfirmationPopup.setVisibility(View.GONE);

        // Add starts inactive: the flag is false and its text is light, so tapping it does nothing
        // until the flag turns true.
        isValidEmailAddress = false;
        tvAddButton.setTextColor(getResources().getColor(R.color.colorTextLight));

        llBackground.setOnClickListener(this);
        tvAddButton.setOnClickListener(this);
        tvCancelButton.setOnClickListener(this);
        tvOkButton.setOnClickListener(this);
        tvOpenEmailAppButton.setOnClickListener(this);
        // Both popups get this listener too, but onClick has no case for them, so a tap inside a
        // popup is consumed without reaching the background, which would close the screen.
        llAddNewEmailPopup.setOnClickListener(this);
        llConfirmationPopup.setOnClickListener(this);
    }
    //endregion

    //region - On click events

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_email_address_screen_background:
            case R.id.txt_change_email_address_cancel_button:
            case R.id.txt_change_email_ok_button:
                finish();
                break;
            case R.id.txt_change_email_address_add_button:
                if (isValidEmailAddress) {
                    validateData();
                }
                break;
            case R.id.txt_change_email_open_email_app_button:
                // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen, and the
                // chooser lets the user pick which app.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Choose an Email client:"));
                break;
        }
    }
    //endregion
}
