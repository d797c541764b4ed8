/*
 * Binds the forgot-password form's back arrow, e-mail field and send button to fields the
 * controller declares, and routes their clicks. Send hands the work to the controller, and back
 * closes the screen.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ForgotPasswordScreenController;

/**
 * Screen for asking for a password reset code by e-mail; fields are declared by the controller
 * and only bound and wired here. A sent code leads on to the reset-password screen.
 */
public class ForgotPasswordScreenActivity extends ForgotPasswordScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(context, R.color.colorWhite));
        // initView calls findViewById, which returns null until this layout is set, so this call
        // must come first.
        setContentView(R.layout.activity_forgot_password_screen);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_forgot_password_back);
        tilEmailAddress = findViewById(R.id.til_forgot_password_email);
        etEmailAddress = findViewById(R.id.et_forgot_password_email_address);
        // The text input layout and its edit text are both bound, so the controller can read the
        // address and show errors on the wrapper.
        btnSend = findViewById(R.id.btn_forgot_pass_send_button);

        ivBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than these two matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btn_forgot_pass_send_button:
                // Validation and the request are left to the controller's validateData.
                validateData();
                break;

            case R.id.img_forgot_password_back:
                finish();
                break;
        }
    }
}
