/*
 * Popup for managing email addresses, drawn over a transparent window with three stacked panels:
 * the address list, an add-new form and a confirmation message. onClick switches between the
 * panels, and the Add button acts only while the controller's isValidEmailAddress flag is true;
 * the list request and validation live in the controller. Tapping the background, the close icon
 * or OK finishes the activity, and the confirmation panel offers a chooser that opens an email
 * app.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ChangeEmailAddressPopUpController;

public class ChangeEmailAddressPopUpActivity extends ChangeEmailAddressPopUpController implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate. setFullScreen touches only the window and
        // the passed activity, not the fields that BaseActivity assigns in onCreate.
        setFullScreen(this);
        // A transparent window background lets the previous screen show around the popup panels.
        getWindow().setBackgroundDrawableResource(R.color.colorTransparentBackgroundColor);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_email_address_popup);

        initView();
    }

    private void initView() {
        llBackground = (LinearLayout) findViewById(R.id.ll_change_email_address_screen_background);
        llEmailListPopup = (LinearLayout) findViewById(R.id.ll_change_email_email_list_popup);
        llAddNewEmailPopup = (LinearLayout) findViewById(R.id.ll_change_email_add_new_email_popup);
        llConfirmationPopup = (LinearLayout) findViewById(R.id.ll_change_email_add_confirmation_popup);
        llAddNewEmailAddressButton = (LinearLayout) findViewById(R.id.ll_change_email_address_new_email_address);
        rvEmailAddressList = (RecyclerView) findViewById(R.id.rv_change_email_address_list_email_address);
        ivClose = (ImageView) findViewById(R.id.img_change_email_address_close);
        tilNewEmailAddress = (TextInputLayout) findViewById(R.id.til_change_email_address_new_email_address);
        etNewEmailAddress = (TextInputEditText) findViewById(R.id.et_change_email_address_new_email_address);
        tvAddButton = (TextView) findViewById(R.id.txt_change_email_address_add_button);
        tvCancelButton = (TextView) findViewById(R.id.txt_change_email_address_cancel_button);
        tvOkButton = (TextView)findViewById(R.id.txt_change_email_ok_button);
        tvOpenEmailAppButton = (TextView)findViewById(R.id.txt_change_email_open_email_app_button);

        tvAddButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        etNewEmailAddress.addTextChangedListener(emailAddressWatcher);

        // Only the list panel starts visible; onClick later swaps between the list and the add-new
        // form.
        llEmailListPopup.setVisibility(View.VISIBLE);
        llAddNewEmailPopup.setVisibility(View.GONE);
        llConfirmationPopup.setVisibility(View.GONE);

        isValidEmailAddress = false;

        // This color replaces the one set a few lines above, so Add starts in the light text color
        // while isValidEmailAddress is false.
        tvAddButton.setTextColor(getResources().getColor(R.color.colorTextLight));

        getEmailAddressesList();

        llBackground.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        llAddNewEmailAddressButton.setOnClickListener(this);
        tvAddButton.setOnClickListener(this);
        tvCancelButton.setOnClickListener(this);
        tvOkButton.setOnClickListener(this);
        tvOpenEmailAppButton.setOnClickListener(this);
        // Giving the panels a click listener makes them consume taps. A tap inside a panel
        // therefore reaches onClick with an unmatched id and does nothing, instead of falling
        // through to the background, whose click closes the popup.
        llEmailListPopup.setOnClickListener(this);
        llAddNewEmailPopup.setOnClickListener(this);
        llConfirmationPopup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_change_email_address_close:
            case R.id.ll_change_email_address_screen_background:
            case R.id.txt_change_email_ok_button:
                finish();
                break;
            case R.id.ll_change_email_address_new_email_address:
                llEmailListPopup.setVisibility(View.GONE);
                llAddNewEmailPopup.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_change_email_address_add_button:
                // Taps are ignored while the address is invalid; validateData in the controller
                // handles the rest.
                if (isValidEmailAddress) {
                    validateData();
                }
                break;
            case R.id.txt_change_email_address_cancel_button:
                llEmailListPopup.setVisibility(View.VISIBLE);
                llAddNewEmailPopup.setVisibility(View.GONE);
                break;
            case R.id.txt_change_email_open_email_app_button:
                // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen instead of
                // composing a message. NEW_TASK starts that app in its own task, and the chooser
                // lets the user pick one when several are installed.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Choose an Email client:"));
                break;
        }
    }
}
