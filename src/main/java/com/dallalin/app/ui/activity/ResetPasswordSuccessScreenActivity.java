/*
 * Shows the screen after a successful password reset. Its login button and the system back key
 * both take the same route, opening SignInScreenActivity through Navigator with no bundle and both
 * trailing flags set to true.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ResetPasswordSuccessScreenController;
import com.dallalin.app.utils.commons.Navigator;

public class ResetPasswordSuccessScreenActivity extends ResetPasswordSuccessScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the reset screen, setFullScreen runs here before super.onCreate.
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_success_screen);
        initView();
    }

    private void initView() {
        btnLogin = findViewById(R.id.btn_reset_pass_success_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_pass_success_login:
                Navigator.startNewActivity(context, new SignInScreenActivity(), null, true, true);
                break;
        }
    }

    /**
     * super.onBackPressed is not called, so back does not do its default finish and instead opens
     * sign-in the same way as the login button.
     */
    @Override
    public void onBackPressed() {
        Navigator.startNewActivity(context, new SignInScreenActivity(), null, true, true);
    }

}
