/*
 * Shows the workspace invitations for the signed-in user and handles accepting them. getBundleData
 * reads a workspace id and invitation type from the launching intent. When no enterprise id is
 * stored, it fetches the invitation list, filtered to one workspace when the type is 2. Each
 * request goes through APICalls with a ResponseCallBack whose result is cast to the matching
 * Retrofit Response and passed to a set...ResponseData method, which branches on the HTTP status.
 * Accepting a workspace invitation then sends either a community join request or a community
 * accept request; a 401 on the community accept refreshes the stored tokens and resends it. The
 * fetched list and the adapter are shared by the list response and the accept flow, so every
 * position argument indexes the list the last fetch stored.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dallalin.app.network.responseModel.InvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.WorkSpaceInvitationListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvitedToWorkspaceListScreenController extends BaseActivity {
    public ImageView ivBack;
    public LinearLayout llCreateNewWorkSpace;
    public LinearLayout llSeeWorkspace;
    public LinearLayout llSignInToOtherWorkSpace;
    public RecyclerView rvInvitationList;
    public TextView tvHelp;
    public TextView tvNext;
    /**
     * Filled only by a 200 response that has a body; the accept and join methods index into it by
     * position, so they rely on a fetch having completed first.
     */
    ArrayList<InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModelList;
    private WorkSpaceInvitationListAdapter adapter;
    /**
     * Kept so the click listener built for the success dialog can dismiss it later; each
     * successful accept replaces it with the new dialog.
     */
    private Dialog acceptInvitationSuccessDialog;
    /**
     * Stays 0 unless the bundle carries both keys; 2 is the only value this class acts on.
     */
    int invitationType;
    /**
     * An empty string here means no workspace filter is sent with the list request.
     */
    String workSpaceId = "";

    /**
     * Both values are read only when the bundle has both keys. If either key is missing,
     * workSpaceId stays "" and invitationType stays 0, so the unfiltered list is requested.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle mBundle = getIntent().getBundleExtra("bundle_data");
            if (mBundle != null) {
                if (mBundle.containsKey("workSpaceId")) {
                    if (mBundle.containsKey("invitationType")) {
                        workSpaceId = mBundle.getString("workSpaceId");
                        invitationType = mBundle.getInt("invitationType");
                    }
                }
            }
        }

        // The list is fetched only when the stored enterprise id is empty, and a missing value
        // counts as empty through the "" default. With an enterprise id stored, nothing is loaded
        // here.
        if (Pref.getValue(context, "enterprise_id", "").equals("")) {
            setInvitationList();
        }
    }

    /**
     * Example: invitationType 2 with workSpaceId "w1" sends the filter "w1"; type 0 or 1 sends ""
     * whatever workSpaceId holds.
     */
    public void setInvitationList() {
        String workspaceFilter = "";
        if (invitationType == 2) {
            workspaceFilter = workSpaceId;
        }
        callGetInvitationListAPI(workspaceFilter);
    }

    public void callGetInvitationListAPI(String workspaceFilter) {
        new APICalls(context).callGetInvitationListAPI(context, workspaceFilter, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setGetInvitationsAPIResponseData((Response<InvitedWorkSpacesAPIResponseModel>) result);
            }
        });
    }

    public void setAcceptInvitationAPIData(int position, String workspaceId) {
        // The next button becomes visible as soon as the request is built, before any response
        // arrives and whatever its outcome.
        tvNext.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", workspaceId);
        callAcceptInvitationListAPI(position, params);
    }

    /**
     * Takes the workspace id and admin email from the list entry at position, so position must be
     * within the current list or ArrayList.get throws. The user id is the fixed value "1".
     */
    public void setAcceptCommunityInvitationAPIData(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("workspaceId", workSpaceInvitationModelList.get(position).getId());
        params.put("email", workSpaceInvitationModelList.get(position).getAdmin_email());
        params.put("dallalinUserId", "1");
        callAcceptCommunityAPI(position, params);  // For Accept Invitation
    }

    /**
     * The progress dialog is closed first for every status. A 201 leaves the screen unchanged, and
     * statuses other than 401 and 403 get no further handling.
     */
    private void setAcceptCommunityInvitationsAPIResponseData(final int position, Response<AcceptInvitedCommunityAPIResponseModel> response) {
        progressUtils.dismissProgressDialog();
        if (response.code() == 201) {
        } else if (response.code() == 401) {
            // Token expired: refresh it, then retry accepting the community invitation
            refreshToken(position);
        } else if (response.code() == 403) {
            // For a 403 the server's "message" field is shown. An unreadable body, or one without
            // "message", falls back to the generic error text; with no error body nothing is
            // shown.
            if (response.errorBody() != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(response.errorBody().string());
                    String message = mJsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            }
        }
    }

    public void callAcceptCommunityAPI(final int position, HashMap<String, String> params) {
        new APICalls(context).callAcceptCommunityListAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setAcceptCommunityInvitationsAPIResponseData(position, (Response<AcceptInvitedCommunityAPIResponseModel>) result);
            }
        });
    }

    public void callAcceptInvitationListAPI(final int position, HashMap<String, String> params) {
        new APICalls(context).callAcceptInvitationListAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setAcceptInvitationsAPIResponseData(position, (Response<AcceptInvitedWorkSpacesAPIResponseModel>) result);
            }
        });
    }

    /**
     * Sends the stored refresh token, or "" if none is stored. The position is carried through so
     * the resent request targets the same list entry.
     */
    public void refreshToken(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setTokenResponseData(position, (Response<ResetTokenAPIResponse>) result);
            }
        });
    }

    /**
     * On 200 the new JWT and refresh token are saved before the community accept request is
     * rebuilt for the same position. The progress dialog is left open on that path so the retried
     * request's handler can close it.
     */
    private void setTokenResponseData(int position, Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {

            final ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokenResponseData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", tokenResponseData.getJwtToken());
            Pref.setValue(context, "refresh_token", tokenResponseData.getRefreshToken());

            setAcceptCommunityInvitationAPIData(position);

        } else {
            progressUtils.dismissProgressDialog();

            // Error text precedence: a parsed body's message first, then for a 400 the error
            // body's "message", otherwise the generic error string.
            if (response.body() != null) {
                String message = response.body().getMessage();
                AlertUtils.showSimpleAlert(context, "", message);
            } else if (response.code() == 400) {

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
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Captures the position at accept time. On OK it marks that entry as accepted and redraws the
     * whole list, so the adapter can show the new state.
     */
    private View.OnClickListener acceptInvitationSuccessDialogClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitationSuccessDialog.dismiss();
                workSpaceInvitationModelList.get(position).setInvitationAccepted(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * A 200 with a body builds a fresh adapter for each fetch. A 410 offers logout, and any other
     * status hides the list and shows the server message or the generic error.
     */
    private void setGetInvitationsAPIResponseData(Response<InvitedWorkSpacesAPIResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (response.body() != null) {
                workSpaceInvitationModelList = response.body().getData().getWorkspaces();

                // A null or empty list hides the RecyclerView instead of attaching an empty
                // adapter.
                if (workSpaceInvitationModelList != null && workSpaceInvitationModelList.size() > 0) {
                    adapter = new WorkSpaceInvitationListAdapter(context, workSpaceInvitationModelList);
                    rvInvitationList.setLayoutManager(new LinearLayoutManager(context));
                    rvInvitationList.setAdapter(adapter);
                } else {
                    rvInvitationList.setVisibility(View.GONE);
                }
            } else {
                rvInvitationList.setVisibility(View.GONE);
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
            rvInvitationList.setVisibility(View.GONE);

            if (response.errorBody() != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(response.errorBody().string());
                    String message = mJsonObject.get("message").toString();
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
            rvInvitationList.setVisibility(View.GONE);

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

    /**
     * On 200 the follow-up request depends on the stored deeplink type. If it equals the general
     * deeplink string, the community join URL is called; otherwise the community accept request is
     * sent.
     */
    private void setAcceptInvitationsAPIResponseData(int position, Response<AcceptInvitedWorkSpacesAPIResponseModel> response) {
        progressUtils.dismissProgressDialog();
        if (response.code() == 200) {
            if (Pref.getValue(context, "deeplink_type", "").equals(getString(R.string.deeplink_general))) {
                callJoinCommunityAPI(position);
            } else {
                setAcceptCommunityInvitationAPIData(position);
            }

            // Shown right after the follow-up request starts, not after it completes. Tapping it
            // marks the entry accepted through the captured position.
            acceptInvitationSuccessDialog =
                    AlertUtils.showSimpleAlert(context, getString(R.string.success), response.body().getMessage(), acceptInvitationSuccessDialogClickListener(position));

        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(response.errorBody().string());
                    String message = mJsonObject.get("message").toString();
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

    public void callJoinCommunityAPI(int position) {
        // The endpoint path is built from the id of the list entry at position.
        String url = "https://functions.app-backend.example/api/community/" + workSpaceInvitationModelList.get(position).getId() + "/joinCommunity";

        progressUtils.showProgressDialog();
        // Uses the separate ApiClient1 Retrofit client and the token from getAuthTokenFirebase
        // instead of APICalls.
        ApiClient1.getClient().join_community(getAuthTokenFirebase(context), url).enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                // Only a 500 or a transport failure shows an alert; any other status just closes
                // the progress dialog.
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
            }
        });
    }
}
