/*
 * Sets up the reset-password screen, binding its layout views into fields inherited from
 * ResetPasswordScreenController and routing taps on them. The send button hands off to the
 * controller's validateData, and the back arrow closes the screen.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ResetPasswordScreenController;

public class ResetPasswordScreenActivity extends ResetPasswordScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(context, R.color.colorWhite));
        setContentView(R.layout.activity_reset_password_screen);
        // initView has to run after setContentView, because findViewById only searches the layout
        // that is already inflated and would return null before that.
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_reset_password_back);
        tilVerificationCode = findViewById(R.id.til_reset_password_verification_code);
        tilNewPassword = findViewById(R.id.til_reset_password_new_password);
        tilConfirmPassword = findViewById(R.id.til_reset_password_confirm_password);
        etVerificationCode = findViewById(R.id.et_reset_password_verification_code);
        etNewPassword = findViewById(R.id.et_reset_password_new_password);
        etConfirmPassword = findViewById(R.id.et_reset_password_confirm_password);
        btnResetPassword = findViewById(R.id.btn_reset_pass_send_button);

        // This activity is the one click listener for both views, so the switch in onClick tells
        // them apart by view id.
        ivBack.setOnClickListener(this);
        btnResetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two handled cases falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btn_reset_pass_send_button:
                validateData();
                break;

            case R.id.img_reset_password_back:
                finish();
                break;

        }
    }
}
