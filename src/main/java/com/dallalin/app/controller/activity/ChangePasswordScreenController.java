/*
 * Runs a change-password screen. A text watcher enables the save button once all three fields hold
 * text, and saveData validates the new and confirmation fields, checks connectivity, then posts
 * the old, new and confirm passwords. setChangePassResponseData handles the reply: it clears the
 * fields on success, or shows the server's message or a generic error. A 401 with an error body
 * leads to refreshToken, which stores fresh tokens in Pref and sends the same change-password
 * request again. The view fields and context must be set before any of these methods run.
 */
package com.dallalin.app.controller.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ResetPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ChangePasswordScreenController extends BaseActivity {
    public AppCompatImageView ivBack;
    public EditText etCurrentPassword, etNewPassword, etConfirmNewPassword;
    public Button btnSave;

    /**
     * Toggles enabled state, clickability and opacity together, so false both blocks taps and dims
     * the button to half opacity.
     */
    public void setButtonVisibility(boolean status) {
        if (status) {
            btnSave.setClickable(true);
            btnSave.setEnabled(true);
            btnSave.setAlpha(1.0f);
        } else {
            btnSave.setClickable(false);
            btnSave.setEnabled(false);
            btnSave.setAlpha(0.5f);
        }
    }

    /**
     * Validation runs first, so invalid input never reaches the network, and the request goes out
     * only when InternetUtils.checkAndShowAlert returns true.
     */
    public void saveData() {
        if (validateData()) {
            if (InternetUtils.checkAndShowAlert(context)) {
                setChangePasswordAPIData();
            }
        }
    }

    /**
     * Rereads all three password fields on every edit, whatever field fired it; it only ever calls
     * setButtonVisibility(true), once each field is non-empty.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String strCurrentPassword = etCurrentPassword.getText().toString();
            String strNewPassword = etNewPassword.getText().toString();
            String strConfirmNewPassword = etConfirmNewPassword.getText().toString();
            if (!TextUtils.isEmpty(strCurrentPassword) && !TextUtils.isEmpty(strNewPassword) &&
                    !TextUtils.isEmpty(strConfirmNewPassword)) {
                setButtonVisibility(true);
            }
        }
    };

    /**
     * Stops at the first failing check, in the order new password, confirmation present, then
     * match, so only one field gets an error and focus; the current-password field is not checked
     * here.
     */
    public boolean validateData() {
        if (!validatePassword()) {
            return false;
        } else if (!validateRePassword()) {
            return false;
        } else if (!validateMatchPassword()) {
            return false;
        }
        return true;
    }

    /**
     * Same empty-then-format checks as validatePassword, applied to the current-password field.
     */
    private boolean validateCurrentPassword() {
        if (!ValidationManager.isEditTextValid(etCurrentPassword)) {
            etCurrentPassword.setError(getString(R.string.err_msg_empty_password));
            etCurrentPassword.requestFocus();
            return false;
        } else if (!ValidationManager.isValidPassWord(etCurrentPassword)) {
            etCurrentPassword.setError(getString(R.string.err_msg_valid_password));
            etCurrentPassword.requestFocus();
            return false;
        } else {
            etCurrentPassword.setError(null);
            return true;
        }
    }

    /**
     * The empty check comes before the format check, so a blank field shows the empty-password
     * message rather than the format one; on success the field's error marker is cleared.
     */
    private boolean validatePassword() {
        if (!ValidationManager.isEditTextValid(etNewPassword)) {
            etNewPassword.setError(getString(R.string.err_msg_empty_password));
            etNewPassword.requestFocus();
            return false;
        } else if (!ValidationManager.isValidPassWord(etNewPassword)) {
            etNewPassword.setError(getString(R.string.err_msg_valid_password));
            etNewPassword.requestFocus();
            return false;
        } else {
            etNewPassword.setError(null);
            return true;
        }
    }

    private boolean validateRePassword() {
        if (!ValidationManager.isEditTextValid(etConfirmNewPassword)) {
            etConfirmNewPassword.setError(getString(R.string.err_msg_empty_confirm_password));
            etConfirmNewPassword.requestFocus();
            return false;
        } else {
            etNewPassword.setError(null);
            return true;
        }
    }

    /**
     * The mismatch error is placed on the confirmation field, which also takes focus.
     */
    private boolean validateMatchPassword() {
        if (!ValidationManager.isMatchPassword(etNewPassword, etConfirmNewPassword)) {
            etConfirmNewPassword.setError(getString(R.string.err_msg_do_not_match_password));
            etConfirmNewPassword.requestFocus();
            return false;
        } else {
            etConfirmNewPassword.setError(null);
            return true;
        }
    }

    /**
     * Each value is trimmed, so leading or trailing spaces are never sent; the fields are read at
     * call time, which matters because this same method is called again after a token refresh.
     */
    private void setChangePasswordAPIData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("newPassword", etNewPassword.getText().toString().trim());
        param.put("oldPassword", etCurrentPassword.getText().toString().trim());
        param.put("confirmPassword", etConfirmNewPassword.getText().toString().trim());
        APICalls apiHelper = new APICalls(context);
        apiHelper.callChangePassAPI(context, param, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObj) {
                // The cast holds only if callChangePassAPI hands back a Retrofit Response of this
                // model; any other object throws ClassCastException here.
                setChangePassResponseData((Response<ResetPasswordAPIResponseModel>) responseObj);
            }
        });
    }

    /**
     * With a parsed body, the body's own status field decides success; with no body, the HTTP code
     * picks the error branch.
     */
    private void setChangePassResponseData(Response<ResetPasswordAPIResponseModel> response) {
        if (response.body() != null) {
            // Success clears all three inputs and shows the server's message in a titleless alert.
            if (response.body().getStatus() == 200) {
                etCurrentPassword.setText("");
                etNewPassword.setText("");
                etConfirmNewPassword.setText("");
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                // A non-200 body status falls back to the error body's "message" field when an
                // error body exists.
                if (response.errorBody() != null) {
                    try {
                        // For an error body of {"message":"Wrong password"}, the alert shows Wrong
                        // password; unreadable text or a missing "message" key throws and falls to
                        // the generic response_error string.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 401) {
                if (response.errorBody() != null) {
                    refreshToken();
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 403) {
                // Unlike the 400 branch, this reads the error body without a null check first.
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Sends the stored refresh token, or an empty string when Pref holds none; the reply goes to
     * setTokenResponseData.
     */
    public void refreshToken() {
        HashMap<String, String> param = new HashMap<>();
        param.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiHelper = new APICalls(context);
        apiHelper.callResetTokenAPI(context, param, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObj) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) responseObj);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // Only HTTP 200 counts as success here; any other code dismisses the progress dialog
        // before showing an alert.
        if (response.code() == 200) {
            // On 200 the body is used without a null check, and both new tokens are written before
            // the retry, so the resent request can pick them up from Pref.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel responseModel = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", responseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", responseModel.getRefreshToken());
            // retry the change password request with the new token
            setChangePasswordAPIData();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                // A parsed body on a non-200 code shows its message directly; otherwise 400 reads
                // the error body's "message", and every other code shows the generic error.
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
    }
}
