/*
 * Backs a pop-up for choosing or adding an email address. getEmailAddressesList reads the stored
 * email and fetches the verified addresses, which setEmailList shows through a fresh adapter.
 * While the user types a new address, emailAddressWatcher recolours the add button. validateData
 * then re-checks the field, confirms connectivity and posts the address. A successful reply clears
 * the field and swaps the list and add panels for the confirmation panel. Both response handlers
 * dismiss the progress dialog in every status branch before showing results or an alert.
 */
package com.dallalin.app.controller.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.VerifiedEmailsListAPIResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.EmailAddressPopUpListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ChangeEmailAddressPopUpController extends BaseActivity
{
    /**
     * Panel containers. The add-email success path hides the list and add-new panels and shows the
     * confirmation panel.
     */
    public LinearLayout llBackground, llAddNewEmailPopup, llEmailListPopup, llConfirmationPopup,
            llAddNewEmailAddressButton;
    public TextView tvAddButton, tvOkButton, tvCancelButton, tvOpenEmailAppButton;
    public ImageView ivClose;
    public RecyclerView rvEmailAddressList;
    public TextInputLayout tilNewEmailAddress;
    public TextInputEditText etNewEmailAddress;
    public String selectedEmailAddress = "";
    /**
     * Updated on every keystroke by the watcher. validateData does not read it and checks the
     * field again itself.
     */
    public boolean isValidEmailAddress = false;

    public TextWatcher emailAddressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than the s argument and trims it, so leading or trailing
            // spaces do not stop the address from matching Patterns.EMAIL_ADDRESS.
            String emailAddress = etNewEmailAddress.getText().toString().trim();
            if (!TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
            {
                isValidEmailAddress = true;
                tvAddButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                isValidEmailAddress = false;
                tvAddButton.setTextColor(getResources().getColor(R.color.colorTextLight));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void getEmailAddressesList()
    {
        // Falls back to an empty string when no email is stored.
        selectedEmailAddress = Pref.getValue(context, "email", "");

        callGetVerifiedEmailsListAPI();
    }

    public void setEmailList(List<String> emailsList)
    {
        // A new adapter and layout manager are set on each call, replacing whatever list the view
        // showed before.
        EmailAddressPopUpListAdapter emailAddressPopUpListAdapter = new EmailAddressPopUpListAdapter(context,
                emailsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvEmailAddressList.setLayoutManager(layoutManager);
        rvEmailAddressList.setAdapter(emailAddressPopUpListAdapter);
    }

    public void validateData()
    {
        // Validation runs first, so an empty or malformed address never reaches the connectivity
        // check or the request.
        if(!validateEmail()){
            return;
        }

        // Sends only when checkAndShowAlert reports a connection; otherwise nothing is sent from
        // here.
        if (InternetUtils.checkAndShowAlert(context))
        {
            setCreateAndSendConfirmationAPIData();
        }
    }

    private void setCreateAndSendConfirmationAPIData()
    {
        HashMap<String, String> hashMap = new HashMap<>();
        // The request carries only the trimmed address; no workspace id is added here.
        hashMap.put("email", etNewEmailAddress.getText().toString().trim());


        callAddEmailInWorkSpaceAPI(hashMap);
    }

    private boolean validateEmail()
    {
        // The empty check comes before the format check, so each failure shows its own message and
        // focuses the field. Errors are set on the edit text, while success clears the error state
        // of the surrounding layout.
        if (!ValidationManager.isEditTextValid(etNewEmailAddress))
        {
            etNewEmailAddress.setError(getString(R.string.err_msg_empty_email));
            etNewEmailAddress.requestFocus();
            return false;
        }
        else if (!ValidationManager.isValidEmail(etNewEmailAddress))
        {
            etNewEmailAddress.setError(getString(R.string.err_msg_valid_email));
            etNewEmailAddress.requestFocus();
            return false;
        }
        tilNewEmailAddress.setErrorEnabled(false);
        return true;
    }

    private void callGetVerifiedEmailsListAPI()
    {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetVerifiedEmailsListAPI(context, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetVerifiedEmailsListResponseData((Response<VerifiedEmailsListAPIResponseModel>) object);
            }
        });
    }

    private void setGetVerifiedEmailsListResponseData(Response<VerifiedEmailsListAPIResponseModel> response)
    {
        // Dispatches on the HTTP code. A 200 with a body fills the list. Otherwise (a 200 without
        // a body, 410, or any other code), it shows the "message" field of a JSON error body, or
        // response_error when there is no body, it cannot be read, or the key is missing.
        if(response.code() == 200)
        {
            progressUtils.dismissProgressDialog();

            if (null != response.body())
            {
                setEmailList(response.body().getData().getVerified_emails());
            }
            else
            {
                if (response.errorBody() != null)
                {
                    try {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorResponse = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    }
                    catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
                else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
        else if(response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {

                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorResponse = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
        else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {

                try {

                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorResponse = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);

                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    private void callAddEmailInWorkSpaceAPI(HashMap<String, String> hashMap)
    {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callCreateAndSendConfirmationAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setCreateAndSendConfirmationAPIResponseData((Response<VerifiedEmailsListAPIResponseModel>) object);
            }
        });
    }

    /**
     * On a 200 with a body, clears the entered address and shows only the confirmation panel.
     * Other codes follow the same error handling as the list handler, except that a 410 message
     * alert calls logOut(null) when its button is tapped.
     */
    private void setCreateAndSendConfirmationAPIResponseData(Response<VerifiedEmailsListAPIResponseModel> response)
    {
        if(response.code() == 200)
        {
            progressUtils.dismissProgressDialog();

            if (null != response.body())
            {
                // Setting the text fires the watcher, which greys the add button again because an
                // empty field is not valid.
                etNewEmailAddress.setText("");

                llEmailListPopup.setVisibility(View.GONE);
                llAddNewEmailPopup.setVisibility(View.GONE);
                llConfirmationPopup.setVisibility(View.VISIBLE);
            }
            else
            {
                if (response.errorBody() != null)
                {
                    try {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorResponse = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    }
                    catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
                else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
        else if(response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {

                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorResponse = jObjError.get("message").toString();
                    // For 410, acknowledging the alert logs the user out. If the error body cannot
                    // be read or parsed, only the generic alert is shown and no logout follows.
                    AlertUtils.showSimpleAlert(context, "", errorResponse, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        }
        else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {

                try {

                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorResponse = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);

                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
}
