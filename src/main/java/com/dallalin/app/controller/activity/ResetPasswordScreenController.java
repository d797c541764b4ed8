/*
 * Checks the reset code and the new password typed twice, stopping at the first field that fails,
 * then posts the three trimmed values and sends the reply either to the success screen or to an
 * alert. validateData is the only entry point. Each private check marks its own field and returns
 * false on failure, so nothing after a failed check runs. setAPIData hands the reply to
 * setResetPassResponseData through its callback.
 */
package com.dallalin.app.controller.activity;

import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ResetPasswordAPIResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.ResetPasswordSuccessScreenActivity;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ValidationManager;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Controller half of the reset-password screen: the code e-mailed by the forgot-password step and
 * the new password twice are checked, sent to the Firebase reset call, and on success the success
 * screen opens. The view fields are public so the subclassing activity can bind them before
 * validateData is called.
 */
public class ResetPasswordScreenController extends BaseActivity {

    public AppCompatImageView ivBack;
    /**
     * A failing check puts its message on the inner EditText with setError, while a passing one
     * turns off the error of the matching TextInputLayout; these are two separate error displays.
     */
    public TextInputLayout tilVerificationCode, tilNewPassword, tilConfirmPassword;
    public TextInputEditText etVerificationCode, etNewPassword, etConfirmPassword;
    public Button btnResetPassword;

    /**
     * For example, with a code typed and the new-password field empty, validatePassword shows
     * err_msg_empty_password, moves focus there and returns false, so neither confirmation check
     * runs and no request is sent.
     */
    public void validateData() {
        // Checks run in order code, new password, confirmation, match; the first failure stops
        // the chain, so only one error is shown at a time.
        if (!validateVerificationCode())
            return;
        if (!validatePassword())
            return;
        if (!validateConfirmPassword())
            return;
        if (!validateMatchPassword())
            return;
        // The connectivity helper shows its own alert when the device is offline.
        if (InternetUtils.checkAndShowAlert(context))
            setAPIData();
    }

    private boolean validateVerificationCode() {
        // The message here is a literal string, while the password messages come from string
        // resources.
        if (!ValidationManager.isEditTextValid(etVerificationCode)) {
            etVerificationCode.setError("Please enter the verification code.");
            etVerificationCode.requestFocus();
            return false;
        } else {
            tilVerificationCode.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePassword() {
        // Emptiness is checked before isValidPassWord, so an empty field only ever shows the
        // empty-password message.
        if (!ValidationManager.isEditTextValid(etNewPassword)) {
            etNewPassword.setError(getString(R.string.err_msg_empty_password));
            etNewPassword.requestFocus();
            return false;
        } else if (!ValidationManager.isValidPassWord(etNewPassword)) {
            etNewPassword.setError(getString(R.string.err_msg_valid_password));
            etNewPassword.requestFocus();
            return false;
        } else {
            tilNewPassword.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateConfirmPassword() {
        // Only emptiness is checked here; the confirmation layout's error is cleared later, once
        // validateMatchPassword passes.
        if (!ValidationManager.isEditTextValid(etConfirmPassword)) {
            etConfirmPassword.setError(getString(R.string.err_msg_empty_confirm_password));
            etConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateMatchPassword() {
        // A mismatch is reported on the confirmation field, and focus moves there, leaving the
        // new-password field as it is.
        if (!ValidationManager.isMatchPassword(etNewPassword, etConfirmPassword)) {
            etConfirmPassword.setError(getString(R.string.err_msg_do_not_match_password));
            etConfirmPassword.requestFocus();
            return false;
        } else {
            tilConfirmPassword.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Sends the code and the new password to reset_password_fb, the reset half of the Firebase
     * forgot-password call that sent the code. Values are trimmed as on the other password
     * screens.
     */
    private void setAPIData() {
        // The keys become the JSON field names of the request; confirmPassword is sent although
        // the match was already checked on the device.
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("code", etVerificationCode.getText().toString().trim());
        requestBody.put("newPassword", etNewPassword.getText().toString().trim());
        requestBody.put("confirmPassword", etConfirmPassword.getText().toString().trim());

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetPassFirebaseAPI(context, requestBody, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The cast relies on callResetPassFirebaseAPI passing this call's Retrofit
                // Response as the Object; any other object would throw ClassCastException here.
                setResetPassResponseData((Response<ResetPasswordAPIResponseModel>) response);
            }
        });
    }

    /**
     * A body with status 200 opens the success screen and closes this one; any other outcome
     * shows the server's "message" from the body or error body, else the generic error.
     */
    private void setResetPassResponseData(Response<ResetPasswordAPIResponseModel> response) {
        // Retrofit leaves body() null for replies outside 2xx, and errorBody() then holds what the
        // server sent; a 204 or 205 reply leaves both null.
        if (response.body() != null) {
            // The status compared is the one inside the body, not the HTTP code, so a 2xx reply
            // whose body carries another status takes the alert branch with the body's message.
            if (response.body().getStatus() == 200) {
                Navigator.startNewActivity(context, new ResetPasswordSuccessScreenActivity(), null, true, false);
            } else {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            }
        } else {
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }
}
