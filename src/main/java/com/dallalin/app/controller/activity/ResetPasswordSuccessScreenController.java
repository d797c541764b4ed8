/*
 * Declares one public Button field and no methods of its own; all other behaviour comes from
 * BaseActivity.
 */
package com.dallalin.app.controller.activity;

import android.widget.Button;

import com.dallalin.app.ui.activity.BaseActivity;

/**
 * Controller half of the reset-password success screen. It only declares the login button; the
 * subclassing activity binds it and sends the user to sign-in.
 */
public class ResetPasswordSuccessScreenController extends BaseActivity {

    public Button btnLogin;
}
