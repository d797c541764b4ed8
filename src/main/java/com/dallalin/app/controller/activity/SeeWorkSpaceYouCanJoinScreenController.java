/*
 * Shows the workspaces that an email address can join, and accepts an invitation when the user
 * picks one. getBundleData reads the email from the intent bundle and requests the joinable list
 * with the stored enterprise_id. The response fills workSpaceSelectionModelList and the adapter.
 * The adapter reports a pick through joinWorkSpace(pos, id), which sends the accept request. On
 * status 200 the screen requests the community join for that position and shows a success alert;
 * dismissing the alert marks the row as joined. The fields email, workspaceID and the list are
 * shared across these async callbacks. A 401 on the community-accept call refreshes the stored
 * tokens and repeats that call with the same position.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ApiClient1;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.AcceptInvitedCommunityAPIResponseModel;
import com.dallalin.app.network.responseModel.AcceptInvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.SeeWorkspaceYouCanJoinResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.SeeWorkSpaceYouCanJoinListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's join callback, so row taps come back to this activity through
 * joinWorkSpace.
 */
public class SeeWorkSpaceYouCanJoinScreenController extends BaseActivity implements SeeWorkSpaceYouCanJoinListAdapter.JoinWorkSpaceInterface {

    public ImageView ivBack;
    /**
     * Must be bound before the list response arrives, because setGetInvitationsAPIResponseData
     * sets its layout manager and adapter directly.
     */
    public RecyclerView rvWorkSpacesList;
    public TextView tvNextButton, tvNoWorkspacesJoined;
    /**
     * Replaced wholesale by the server's list, which may be null; every pos passed around in this
     * class indexes into whatever list is current.
     */
    private List<SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO> workSpaceSelectionModelList = new ArrayList<>();
    /**
     * Starts empty and is filled only from the intent bundle; the same value goes into the list
     * request and every accept request.
     */
    private String email ="";
    /**
     * dialog keeps the empty-list alert so dialogClickListener can dismiss it.
     * acceptInvitationSuccessDialog keeps only the latest success alert, so a newer one overwrites
     * the reference.
     */
    Dialog dialog, acceptInvitationSuccessDialog;
    private SeeWorkSpaceYouCanJoinListAdapter adapter;
    /**
     * Holds the id from the most recent accept request; setAcceptCommunityInvitationAPIData reuses
     * it instead of looking up the row at pos.
     */
    private String workspaceID;

    /**
     * Does nothing when the bundle is missing. When the bundle has no email key, an alert is shown
     * and the screen closes on tap.
     */
    public void getBundleData() {
        Bundle data = getIntent().getBundleExtra("bundle_data");
        if (data != null) {
            if (data.containsKey("email")) {
                email = data.getString("email");
                setEmailWiseJoinedWorkspacesListAPI(email);
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }
        }
    }

    private void setEmailWiseJoinedWorkspacesListAPI(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // Falls back to an empty string when no enterprise_id is stored, so the request is still
        // sent.
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        callCanJoinWorkspacesListAPI(params);
    }

    /**
     * Records the workspace id before sending, and carries pos through to the response so the
     * success alert and row update target the same row.
     */
    public void setAcceptInvitationAPIData(int pos, String workspaceId){
        workspaceID = workspaceId;
        HashMap<String, String> params = new HashMap<>();
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        params.put("workspace_id", workspaceId);
        params.put("email", email);
        callAcceptInvitationListAPI(pos,params);
    }

    public void callCanJoinWorkspacesListAPI(HashMap<String, String> params) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetSeeWorkSpacesYouCanJoinListAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The callback delivers an Object; the cast assumes APICalls hands back a Retrofit
                // Response of this model type.
                Response<SeeWorkspaceYouCanJoinResponseModel> response1 = (Response<SeeWorkspaceYouCanJoinResponseModel>) response;
                setGetInvitationsAPIResponseData(response1);
            }
        });
    }

    public void callAcceptInvitationListAPI(int pos, HashMap<String, String> params) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callAcceptInvitationListAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                Response<AcceptInvitedWorkSpacesAPIResponseModel> response1 = (Response<AcceptInvitedWorkSpacesAPIResponseModel>) response;
                setAcceptInvitationsAPIResponseData(pos,response1);
            }
        });
    }

    /**
     * Builds the endpoint from the id of the row at pos and authenticates with the Firebase token.
     * Status 500 or a network failure shows a generic error. Any other status only closes the
     * progress dialog and shows nothing.
     */
    public void callJoinCommunityAPI(int pos) {
//        /api/community/:communityId/joinCommunity
        String communityEndUrl = "https://functions.example/api/community/"+workSpaceSelectionModelList.get(pos).getId()+"/joinCommunity";
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> comminityApiResponseCall = ApiClient1.getClient().join_community(getAuthTokenFirebase(context),communityEndUrl);
        comminityApiResponseCall.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500){
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context,true,"Error",context.getString(R.string.response_error));
                } else {
                    int responseCode = response.code();
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context,true,"Error",context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Pairs the last accepted workspaceID with the email; pos is passed along only so a token
     * refresh can retry with it.
     */
    public void setAcceptCommunityInvitationAPIData(int pos){
        HashMap<String, String> params = new HashMap<>();
        params.put("workspaceId", workspaceID);
        params.put("email", email);
        callAcceptCommunityAPI(pos,params);
    }

    public void callAcceptCommunityAPI(int pos, HashMap<String, String> params) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callAcceptCommunityListAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                Response<AcceptInvitedCommunityAPIResponseModel> response1 = (Response<AcceptInvitedCommunityAPIResponseModel>) response;
                setAcceptCommunityInvitationsAPIResponseData(pos,response1);
            }
        });
    }

    /**
     * Used only for the empty-list alert: with nothing to join, tapping it dismisses the alert and
     * closes the screen.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finish();
        }
    };

    /**
     * A separate listener is made per accept so that it captures that row's pos. On tap it sets
     * the row's joined flag and calls notifyDataSetChanged so the adapter rebinds with the new
     * value.
     */
    private View.OnClickListener acceptInvitationSuccessDialogClickListener(int pos) {
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitationSuccessDialog.dismiss();
                workSpaceSelectionModelList.get(pos).setHasJoined(true);
                adapter.notifyDataSetChanged();
            }
        };
        return dialogClickListener;
    }



    /**
     * Branches first on status: 200 handles the body, 410 shows the server message and then logs
     * out on tap, and any other status shows the server message or a generic error.
     */
    private void setGetInvitationsAPIResponseData(Response<SeeWorkspaceYouCanJoinResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                workSpaceSelectionModelList = response.body().getData().getWorkspaces();
                // A null or empty list leaves adapter null and shows an alert that closes the
                // screen.
                if (workSpaceSelectionModelList != null && workSpaceSelectionModelList.size() > 0) {
                    adapter = new SeeWorkSpaceYouCanJoinListAdapter(context, workSpaceSelectionModelList, this);
                    rvWorkSpacesList.setLayoutManager(new LinearLayoutManager(context));
                    rvWorkSpacesList.setAdapter(adapter);
                }else {
                    dialog = AlertUtils.showSimpleAlert(context, "", getString(R.string.no_work_spaces_you_can_join), dialogClickListener);
                }
            } else if (response.errorBody() != null) {
                try {
                    // The error body is read as text and its "message" field is shown. An
                    // unreadable body or missing field falls back to the generic response_error
                    // text.
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
                    // Logging out happens only when the user taps the alert, so the message stays
                    // visible until then.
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
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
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
     * Status 201 ends quietly, 401 refreshes tokens and retries, and 403 shows the server message
     * if an error body exists. Any other status only closes the progress dialog.
     */
    private void setAcceptCommunityInvitationsAPIResponseData(int pos, Response<AcceptInvitedCommunityAPIResponseModel> response) {
        progressUtils.dismissProgressDialog();
        if (response.code() == 201) {
            // Success needs no further handling
        }else if (response.code() == 401){
            // Passing pos through keeps the retry aimed at the same row once new tokens are
            // stored.
            refreshToken(pos);
        } else if (response.code() == 403) {
            if (response.errorBody() != null) {
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends the stored refresh token, or an empty string if none is stored, and hands the reply to
     * setTokenResponseData with the same pos.
     */
    public void refreshToken(int pos)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                Response<ResetTokenAPIResponse> response1 = (Response<ResetTokenAPIResponse>) response;
                setTokenResponseData(pos,response1);
            }
        });
    }

    /**
     * On 200 both tokens are saved before the community-accept call is repeated, so the retry
     * reads the new auth_token. Any other status ends the chain: the body's message is shown
     * first, then a 400 error body's message, and otherwise the generic error.
     */
    private void setTokenResponseData(int pos, Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel resetTokenData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", resetTokenData.getJwtToken());
            Pref.setValue(context, "refresh_token", resetTokenData.getRefreshToken());
            // Repeating here can loop again if the retried call also gets 401, since each 401
            // starts another refresh.
            setAcceptCommunityInvitationAPIData(pos);
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if(response.code() == 400){
                    if (response.errorBody() != null) {
                        try {
                            JSONObject object = new JSONObject(response.errorBody().string());
                            String message = object.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    }else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    }
                }else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
    }



    /**
     * Status 200 fires the community join and shows the success alert at once, without waiting for
     * the join result. A 410 status offers logout, and any other status shows the server message
     * or the generic error.
     */
    private void setAcceptInvitationsAPIResponseData(int pos,Response<AcceptInvitedWorkSpacesAPIResponseModel> response) {
        progressUtils.dismissProgressDialog();
        if (response.code() == 200) {
            callJoinCommunityAPI(pos);
            // The row name is taken from the current list at pos; for example, a row named Design
            // gives "You have joined Design successfully". The row is marked joined only when this
            // alert is tapped.
            acceptInvitationSuccessDialog = AlertUtils.showSimpleAlert(context, "", "You have joined "+workSpaceSelectionModelList.get(pos).getName()+" successfully", acceptInvitationSuccessDialogClickListener(pos));
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
                    // As in the list response, a 410 here means the session must end, so
                    // logOut(null) runs when the alert is tapped.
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
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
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

    @Override
    public void joinWorkSpace(int pos, String workspaceId) {
        setAcceptInvitationAPIData(pos,workspaceId);
    }
}
