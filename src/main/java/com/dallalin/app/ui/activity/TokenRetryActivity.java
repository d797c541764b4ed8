/*
 * Resends a screen's request after its access token has expired. refreshToken posts the stored
 * refresh token through APICalls and hands the reply to setTokenResponseData. On a 200 the new
 * tokens are saved and pendingCall runs. Any other reply closes the progress dialog and shows the
 * most specific message it can find. pendingCall must therefore be set before refreshToken is
 * called.
 */
package com.dallalin.app.ui.activity;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * A screen whose requests are sent again after a 401: the screen names the request in pendingCall
 * before sending it, and on a 401 calls refreshToken(), which stores the new tokens and runs
 * pendingCall.
 */
public abstract class TokenRetryActivity extends BaseActivity {

    /**
     * The request that got a 401, sent again once the token is refreshed.
     */
    protected Runnable pendingCall;

    /*
     * Refresh Token API
     * */

    public void refreshToken() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Reads the refresh token saved at sign-in; when none is stored, the request carries an
        // empty string.
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The callback gets an untyped object, and the cast relies on callResetTokenAPI
                // delivering a Response of ResetTokenAPIResponse.
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * Both tokens are stored before the request that got the 401 is sent again.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel parsedResponse = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", parsedResponse.getJwtToken());
            // The refresh token is replaced as well, so a later refresh sends the one issued just
            // now.
            Pref.setValue(context, "refresh_token", parsedResponse.getRefreshToken());
            pendingCall.run();
        } else {
            // On any other status pendingCall is not run, so the progress dialog is closed here
            // instead.
            progressUtils.dismissProgressDialog();
            // Order of choice: a parsed body's message first, then the JSON error body of a 400,
            // then the generic error text.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                AlertUtils.showErrorMessage(context, response.errorBody());
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
}
