/*
 * Collects an e-mail address, checks it locally, and posts it to the forgot-password endpoint,
 * reporting each outcome in an alert. validateData is the entry point. A passing check and an
 * available connection lead to setAPIData, whose callback hands the Retrofit response to
 * setForgotPassResponseData. A success alert stores its Dialog in the dialog field so that its
 * click handler, dialogClick, can dismiss it, clear the field and open the reset-password screen.
 * An HTTP 401 with an error body triggers refreshToken; when that succeeds, the new tokens are
 * saved to Pref and the same request is sent again through setAPIData.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ForgotPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.ResetPasswordScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ForgotPasswordScreenController extends BaseActivity {

    public ImageView ivBack;
    public TextInputLayout tilEmailAddress;
    public TextInputEditText etEmailAddress;
    public Button btnSend;
    /**
     * Set only by the success alert, and dialogClick relies on it being non-null when that alert
     * is clicked.
     */
    private Dialog dialog;

    public void validateData() {
        //validate email from user
        if (!validateEmail())
            return;
        // The API call is skipped when checkAndShowAlert returns false, before any request body is
        // built.
        if (InternetUtils.checkAndShowAlert(context))
            setAPIData();
    }

    /**
     * Method for Validation of the Email-Id
     *
     * @return returns boolean value after validating email-id is correct or not
     */
    private boolean validateEmail() {
        // Emptiness is checked before format, so an empty field reports the empty-address message
        // rather than the invalid-address one. The error is set on the edit text and focus moves
        // there.
        if (!ValidationManager.isEditTextValid(etEmailAddress)) {
            etEmailAddress.setError(getString(R.string.err_msg_empty_email));
            etEmailAddress.requestFocus();
            return false;
        } else if (!ValidationManager.isValidEmail(etEmailAddress)) {
            etEmailAddress.setError(getString(R.string.err_msg_valid_email));
            etEmailAddress.requestFocus();
            return false;
        } else {
            // Only the valid path clears the error state, and it does so on the surrounding layout
            // rather than on the edit text.
            tilEmailAddress.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method for sending email to back end API
     * using Retrofit Library
     */
    private void setAPIData() {
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("email", etEmailAddress.getText().toString().trim());

        APICalls apiCalls = new APICalls(context);
        apiCalls.callForgotPassFirebaseAPI(context, requestBody, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The callback passes an untyped Object, which is cast here to the response type
                // this endpoint returns.
                setForgotPassResponseData((Response<ForgotPasswordAPIResponseModel>) response);
            }
        });
    }

    /**
     * Method for Response executed after receiving data
     * using retrofit
     *
     * @param response response from retrofit
     */
    private void setForgotPassResponseData(Response<ForgotPasswordAPIResponseModel> response) {
        // A parsed body is judged by its own status field, not by the HTTP code. A body with
        // status 200 shows the server's message in an alert that leads on to the reset screen.
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                dialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogClick();
                    }
                });
            } else {
                if (response.errorBody() != null) {
                    try {
                        // The error text is taken from the "message" key of the JSON error body.
                        // An unreadable body, invalid JSON or a missing key lands in the catch and
                        // shows the generic response_error text instead.
                        String serverResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", serverResponse);

                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 400 || response.code() == 403) {
            if (response.errorBody() != null) {
                try {
                    String serverResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", serverResponse);

                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }

        } else if (response.code() == 401) {
            if (response.errorBody() != null) {
                // A 401 without an error body does not refresh and only shows the generic error.
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }

    }

    /*TOKEN REFRESH API*/
    public void refreshToken() {
        HashMap<String, String> requestBody = new HashMap<>();
        // An empty string is sent when no refresh token has been stored.
        requestBody.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, requestBody, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * Method for Response executed after receiving data
     * using retrofit
     *
     * @param response response from retrofit
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // On 200 both tokens from the body overwrite the stored ones before the original request
        // is repeated with the same trimmed address.
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLogin = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLogin.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLogin.getRefreshToken());
            setAPIData();
        } else {
            // Every non-200 outcome dismisses the progress dialog before showing a message.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());

            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        String serverResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", serverResponse);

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

    /**
     * Clears the address so the field is empty if the user comes back here, then opens the
     * reset-password screen.
     */
    private void dialogClick() {
        dialog.dismiss();
        etEmailAddress.setText("");
        Navigator.startNewActivity(context, new ResetPasswordScreenActivity(), null, false, false);
    }
}
