/*
 * Collects a new email address, checks it, and asks the server to create and send a confirmation
 * for it. While the user types, a text watcher recolours the add button and keeps
 * isValidEmailAddress current. On submit, validateData re-checks the field through
 * ValidationManager and then checks connectivity before posting the trimmed address. A 200 with a
 * body clears the field and swaps the add popup for the confirmation popup. A 410 shows the server
 * message with a logout action on tap, and other failures show the server message or a generic
 * error.
 */
package com.dallalin.app.controller.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.VerifiedEmailsListAPIResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class NewEmailAddressScreenController extends BaseActivity {

    public TextInputEditText etNewEmailAddress;
    public LinearLayout llAddNewEmailPopup, llConfirmationPopup, llBackground;
    public TextView tvAddButton, tvOpenEmailAppButton, tvCancelButton, tvOkButton;
    public TextInputLayout tilNewEmailAddress;
    /**
     * Updated by the watcher on every text change; it starts false, matching an empty field.
     */
    public boolean isValidEmailAddress = false;

    /**
     * Field validation runs before the connectivity check, so invalid input never triggers a
     * network alert. The request is sent only when checkAndShowAlert returns true.
     */
    public void validateData() {
        if (!validateEmail()) {
            return;
        }
        if (InternetUtils.checkAndShowAlert(context)) {
            setCreateAndSendConfirmationAPIData();
        }
    }

    private void setCreateAndSendConfirmationAPIData() {
        HashMap<String, String> params = new HashMap<>();
        // Trimmed so surrounding spaces typed by the user are not sent.
        params.put("email", etNewEmailAddress.getText().toString().trim());
        callAddEmailInWorkSpaceAPI(params);
    }

    /**
     * The empty check comes before the format check, so an empty field gets the empty-email
     * message and not the invalid-email one. Errors are set on the edit text itself, but success
     * clears the error on the TextInputLayout.
     */
    private boolean validateEmail() {
        if (!ValidationManager.isEditTextValid(etNewEmailAddress)) {
            etNewEmailAddress.setError(getString(R.string.err_msg_empty_email));
            etNewEmailAddress.requestFocus();
            return false;
        } else if (!ValidationManager.isValidEmail(etNewEmailAddress)) {
            etNewEmailAddress.setError(getString(R.string.err_msg_valid_email));
            etNewEmailAddress.requestFocus();
            return false;
        }
        tilNewEmailAddress.setErrorEnabled(false);
        return true;
    }

    private void callAddEmailInWorkSpaceAPI(HashMap<String, String> params) {
        new APICalls(context).callCreateAndSendConfirmationAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setCreateAndSendConfirmationAPIResponseData((Response<VerifiedEmailsListAPIResponseModel>) result);
            }
        });
    }

    private void setCreateAndSendConfirmationAPIResponseData(Response<VerifiedEmailsListAPIResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            // A 200 without a body falls through to reading the error body, the same way a failure
            // status does.
            if (response.body() != null) {
                etNewEmailAddress.setText("");
                llAddNewEmailPopup.setVisibility(View.GONE);
                llConfirmationPopup.setVisibility(View.VISIBLE);
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response.errorBody().string());
                        String message = mJsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(response.errorBody().string());
                    String message = mJsonObject.get("message").toString();
                    // Dismissing this alert calls logOut(null); the fallback alerts below have no
                    // logout action.
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut(null);
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }

        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(response.errorBody().string());
                    String message = mJsonObject.get("message").toString();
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

    public TextWatcher emailAddressWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s; both hold the same text once the change has been
            // applied.
            String email = etNewEmailAddress.getText().toString().trim();
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                isValidEmailAddress = false;
                tvAddButton.setTextColor(getResources().getColor(R.color.colorTextLight));
            } else {
                isValidEmailAddress = true;
                tvAddButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
}
