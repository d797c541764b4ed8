/*
 * Lists the user's verified email addresses plus a final "new email address" row, and routes a
 * selection to a workspace screen. getBundleData must run before any selection so the two flags
 * reflect the launching intent. getEmailAddressesList fetches the addresses, and the response
 * handler builds the adapter with this class as the selection callback. selectWorkSpace then opens
 * one of two screens with the chosen email, or does nothing right after login.
 */
package com.dallalin.app.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.VerifiedEmailsListAPIResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.EmailWiseWorkSpaceListScreenActivity;
import com.dallalin.app.ui.activity.SeeWorkSpaceYouCanJoinScreenActivity;
import com.dallalin.app.ui.adapter.EmailAddressScreenListAdapter;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ChangeEmailAddressScreenController extends BaseActivity implements EmailAddressScreenListAdapter.EmailSelectionInterface
{
    public RecyclerView rvEmailAddressList;
    EmailAddressScreenListAdapter emailAddressScreenListAdapter;
    /**
     * Both flags default to false and stay false unless the launching bundle carries the matching
     * keys.
     */
    private boolean signin_to_other_workspace = false, justLoggedIn = false;
    public ImageView ivBack;
    public SwipeRefreshLayout swipeRefreshLayout;

    public void getBundleData()
    {
        Intent intent = getIntent();
        // Reads the extras bundle stored under "bundle_data". When there is none, neither flag
        // changes.
        Bundle bundle = intent.getBundleExtra("bundle_data");

        if (bundle != null) {
            if (bundle.containsKey("signin_to_other_workspace")) {
                signin_to_other_workspace = bundle.getBoolean("signin_to_other_workspace", false);
            }

            if (bundle.containsKey("justLoggedIn")) {
                justLoggedIn = bundle.getBoolean("justLoggedIn", false);
            }
        }
    }

    public void getEmailAddressesList()
    {
        callGetVerifiedEmailsListAPI();
    }

    /**
     * Appends to the list it is given, so the caller's list must be mutable. The adapter receives
     * the extended list, with the extra row last.
     */
    public void setEmailList(List<String> emailsList)
    {
        // Last row of the list is the "new email address" entry
        emailsList.add(getString(R.string.new_email_address));

        // The adapter reports taps back through this class's selectWorkSpace.
        emailAddressScreenListAdapter = new EmailAddressScreenListAdapter(context, emailsList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvEmailAddressList.setLayoutManager(layoutManager);
        rvEmailAddressList.setAdapter(emailAddressScreenListAdapter);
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
        // A 200 with a body fills the list. Otherwise it shows the "message" field of a JSON error
        // body, or response_error when the body is absent, unreadable or lacks that key. The 410
        // branch here only shows the alert.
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

    @Override
    public void selectWorkSpace(String email)
    {
        // Example: with justLoggedIn true, every tap is ignored. With it false,
        // signin_to_other_workspace false opens SeeWorkSpaceYouCanJoinScreenActivity and true
        // opens EmailWiseWorkSpaceListScreenActivity, each given the email under "email".
        if(!justLoggedIn)
        {
            if (!signin_to_other_workspace)
            {
                Bundle bundle = new Bundle();
                bundle.putString("email",email);
                Navigator.startNewActivity(context, new SeeWorkSpaceYouCanJoinScreenActivity(), bundle, false, false);
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putString("email",email);
                Navigator.startNewActivity(context, new EmailWiseWorkSpaceListScreenActivity(), bundle, false, false);
            }
        }
    }
}
