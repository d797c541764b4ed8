/*
 * Drives a workspace menu screen: it fetches the enterprise's active workspaces, picks the one
 * whose id is stored in preferences (or the first one), fills the header and selection flags, and
 * shows or hides menu entries by account type and invite policy. Network results arrive in the
 * private set...ResponseData handlers, which branch on the HTTP status code; a 401 goes to
 * refreshToken, which stores new tokens and then repeats the workspace-list request. Signing out
 * clears the stored workspace keys and reloads the list, so the first workspace becomes selected.
 * The mandatory-community lookup opens the home screen on success; on a 404 an admin first creates
 * the community and then repeats the lookup. State is shared through Pref keys such as
 * workSpaceId, workSpaceDetails, account_type and can_invite, which setWorkSpaceData writes and
 * the other methods read.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.WorkSpaceSignOutResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.ui.adapter.ActiveWorkSpaceListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Uses context, progressUtils and logOut, which this class does not declare, so they come from
 * BaseActivity; the view and adapter fields below are used without null checks and must be bound
 * before any response handler runs.
 */
public class WorkSpaceMenuScreenController extends BaseActivity {

    public RecyclerView rvWorkSpaceList;
    public LinearLayout llHelpButton, llInvitations, llPolicieButton, llPeopleButton, llInvitePeopleButton, llManageMembers,
            llPermissions, llManageWorkspaceButton;
    public Dialog signOutDialog;
    public ActiveWorkSpaceListAdapter adapter;
    public TextView tvWorkSpaceName, tvWorkSpaceCreator, tvOthers, tvPolicies, tvSignOutButton, tvContact, tvAddWorkspace, tvSubtitle;
    public ImageView ivBack, ivAddWorkspace;
    /**
     * Holds the workspaces from the last successful list response; it is cleared and refilled on
     * each load, and setWorkSpaceData sets the selected flag on its entries.
     */
    public List<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModelList = new ArrayList<>();
    /**
     * Rebuilt by setWorkSpaceData with only the entries flagged as default workspaces, in list
     * order.
     */
    public List<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> DefaultWSList = new ArrayList<>();

    /**
     * Dismisses the confirmation dialog before starting the sign-out request, which shows its own
     * progress dialog.
     */
    public View.OnClickListener signOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            signOutDialog.dismiss();
            setWorkSpaceLogout();
        }
    };

    /**
     * Reloads the list; setWorkSpaceLogoutAPIResponseData calls it after a successful sign-out.
     */
    public void setWorkSpaceList() {
        callGetActiveWorkSpaceListAPI();
    }

    /**
     * The progress dialog shown here is dismissed by setWorkSpaceLogoutAPIResponseData on every
     * status it handles.
     */
    public void setWorkSpaceLogout() {
        progressUtils.showProgressDialog();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callWorkSpaceLogoutAPI(hashMap);
    }

    /**
     * Reads the workspace id from preferences, so it depends on setWorkSpaceData having stored it;
     * the result goes to setMandatoryCommunityResponseData.
     */
    public void callMandatoryCommunityAPI() {
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetMandatoryCommunityAPI(context, workSpaceId, (ResponseCallBack) o -> setMandatoryCommunityResponseData((Response<MandatoryCommunityResponseModel>) o));
    }

    /**
     * The list is scoped by the stored enterprise_id; the callback receives an Object, which it
     * casts to the typed Retrofit response.
     */
    public void callGetActiveWorkSpaceListAPI() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetActiveWorkSpacesListAPI(context, hashMap, (ResponseCallBack) o -> {
            setActiveWorkSpaceListAPIResponseData((Response<ActiveWorkSpacesAPIResponseModel>) o);
        });
    }

    public void callWorkSpaceLogoutAPI(HashMap<String, String> paramHashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callWorkSpaceLogoutAPI(context, paramHashMap, (ResponseCallBack) o -> setWorkSpaceLogoutAPIResponseData((Response<WorkSpaceSignOutResponseModel>) o));
    }

    /**
     * Branches on status 200, 410 and 401, with one branch for every other code; only the 401
     * branch leaves the progress dialog up, because the retried request dismisses it later.
     */
    private void setActiveWorkSpaceListAPIResponseData(Response<ActiveWorkSpacesAPIResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                // Clearing before addAll keeps repeated loads from piling up duplicate entries.
                workSpaceInvitationModelList.clear();
                workSpaceInvitationModelList.addAll(response.body().getData().getWorkspaces());

                if (workSpaceInvitationModelList != null && workSpaceInvitationModelList.size() > 0) {

                    String workSpaceId = Pref.getValue(context, "workSpaceId", "");

                    // With a stored selection, the code looks it up in the new list; without one,
                    // it selects the first workspace.
                    if (!TextUtils.isEmpty(workSpaceId)) {

                        Pref.getValue(context, "workSpaceDetails", "");
                        ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workSpaceDetails = null;

                        // Linear scan where the first case-insensitive id match wins, e.g. a
                        // stored "ab12" matches an entry with id "AB12".
                        for (int i = 0; i < workSpaceInvitationModelList.size(); i++) {
                            if (workSpaceInvitationModelList.get(i).getId().equalsIgnoreCase(workSpaceId)) {
                                workSpaceDetails = workSpaceInvitationModelList.get(i);
                                setWorkSpaceData(workSpaceDetails);
                                break;
                            }
                        }

                        // The stored workspace is not in the new list, so the selection keys are
                        // cleared and the user is sent to the workspace-selection screen with
                        // isNoWorkspace set.
                        if (workSpaceDetails == null) {
                            Pref.setValue(context, "workSpaceId", "");
                            Pref.setValue(context, "workSpaceImage", "");
                            Pref.setValue(context, "workSpaceDetails", "");
                            Pref.setValueboolean(context, "isWorkSpacesSelected", false);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isNoWorkspace", true);
                            Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle, false, true);
                            rvWorkSpaceList.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // For example, a list [A, B] with no stored id selects A, and
                        // setWorkSpaceData persists A's id and role.
                        setWorkSpaceData(workSpaceInvitationModelList.get(0));
                    }

                } else {
                    // An empty workspace list shows an alert whose button logs the user out.
                    AlertUtils.showSimpleAlert(context, "", "You are not part of any workspace. Please contact the owner of the workspace.", view -> logOut(null));
                }

                // members see invitations only when everyone is allowed to invite
                if (Pref.getValue(context, "account_type", "").equals(getString(R.string.member))) {

                    // account_type and can_invite were just written by setWorkSpaceData when a
                    // workspace was selected above; in the empty-list or unmatched case they keep
                    // their earlier stored values.
                    if (Pref.getValue(context, "can_invite", "").equals("everyone")) {
                        llInvitations.setVisibility(View.VISIBLE);
                    } else {
                        llInvitations.setVisibility(View.GONE);
                    }
                    llManageMembers.setVisibility(View.GONE);
                    llPermissions.setVisibility(View.GONE);
                }
                // admins see invitations unless only owners may invite
                else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.admin))) {
                    // For admins, invitations are hidden only for "owners"; any other can_invite
                    // value, including none stored, shows them.
                    if (Pref.getValue(context, "can_invite", "").equals("owners")) {
                        llInvitations.setVisibility(View.GONE);
                    } else {
                        llInvitations.setVisibility(View.VISIBLE);
                    }
                    llManageMembers.setVisibility(View.VISIBLE);
                    llPermissions.setVisibility(View.GONE);
                }
                // learners never see invitations or member management
                else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                    llInvitations.setVisibility(View.GONE);
                    llManageMembers.setVisibility(View.GONE);
                    llPermissions.setVisibility(View.GONE);
                    // The manage-workspace entry is turned visible for learners and workspace
                    // managers only; the other branches leave its visibility as it was.
                    llManageWorkspaceButton.setVisibility(View.VISIBLE);
                } else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
                    // Workspace managers get member management and workspace management, but no
                    // invitations or permissions.
                    llInvitations.setVisibility(View.GONE);
                    llManageMembers.setVisibility(View.VISIBLE);
                    llManageWorkspaceButton.setVisibility(View.VISIBLE);
                    llPermissions.setVisibility(View.GONE);
                } else {
                    // any other account type
                    if (Pref.getValue(context, "enterprise_id", "").equals("")) {
                        // Any other account type sees invitations only when no enterprise_id is
                        // stored, and always sees member management and permissions.
                        llInvitations.setVisibility(View.VISIBLE);
                    } else {
                        llInvitations.setVisibility(View.GONE);
                    }
                    llManageMembers.setVisibility(View.VISIBLE);
                    llPermissions.setVisibility(View.VISIBLE);
                }
            } else {
                // A 200 with no body hides the list and shows the server's message from the error
                // body, or a generic error.
                rvWorkSpaceList.setVisibility(View.GONE);

                if (response.errorBody() != null) {
                    String resMessage;
                    try {
                        // The error body is read as JSON with a "message" key; an unreadable body
                        // or a missing key throws, which falls back to the generic error text.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        resMessage = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", resMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }

                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 410) {
            // On 410 the alert's button also logs the user out, unlike the general error branch.
            progressUtils.dismissProgressDialog();
            rvWorkSpaceList.setVisibility(View.GONE);

            if (response.errorBody() != null) {
                String resMessage;
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    resMessage = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", resMessage, view -> logOut(null));
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            // After the refresh succeeds, refreshToken issues the list request again, and its
            // handler dismisses the progress dialog.
            refreshToken();
        } else {
            // Any other status hides the list and shows the server message when one can be parsed.
            progressUtils.dismissProgressDialog();
            rvWorkSpaceList.setVisibility(View.GONE);

            if (response.errorBody() != null) {
                String resMessage;
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    resMessage = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", resMessage);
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
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    public void openWebPage(String url) {
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(launchBrowser);
    }

    /**
     * Sends the stored refresh_token; setTokenResponseData handles the reply.
     */
    public void refreshToken() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, hashMap, (ResponseCallBack) o -> {
            setTokenResponseData((Response<ResetTokenAPIResponse>) o);
        });
    }

    /**
     * On 200 both tokens are replaced and the workspace-list request is always repeated, even when
     * the 401 came from a community request.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel model = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", model.getJwtToken());
            Pref.setValue(context, "refresh_token", model.getRefreshToken());

            callGetActiveWorkSpaceListAPI();
        } else {
            progressUtils.dismissProgressDialog();
            // A failure with a body shows the body's message; a 400 with an error body shows the
            // parsed message; everything else shows the generic error.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    String resMessage;
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            resMessage = jsonObject.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", resMessage);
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

    /**
     * Builds the create-community request from the workspace JSON that setWorkSpaceData stored,
     * parsed here into a different model class; Gson fills only the fields whose names match.
     */
    public void setCreateCommunityAPIData() {
        String workSpaceDetails = Pref.getValue(context, "workSpaceDetails", "");
        CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity model = new Gson().fromJson(workSpaceDetails, CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspaceId", model.getId());
        hashMap.put("name", model.getName());
        // Fixed values mark the community as the mandatory default one, where only admins post and
        // every member is notified and shown.
        hashMap.put("communityType", "mandatory");
        // The creator is identified by the stored firebase_userId, not by the workspace model.
        hashMap.put("userId", Pref.getValue(context, "firebase_userId", ""));
        hashMap.put("description", "");
        hashMap.put("whoCanPost", "admin");
        hashMap.put("url", model.getInvite_link());
        hashMap.put("isDefaultCommunity", "true");
        hashMap.put("notifyMemberEveryPost", "true");
        hashMap.put("showMembersAndCount", "true");
        hashMap.put("coverPhoto", "");
        hashMap.put("profilePhoto", "");
        hashMap.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callCreateCommunityAPI(context, hashMap, (ResponseCallBack) o -> setCreateCommunityResponseData((Response<CreateCommunityResponseModel>) o));
    }

    /**
     * A 201 stores the new community uid and repeats the mandatory-community lookup, which then
     * opens the home screen on a 200.
     */
    private void setCreateCommunityResponseData(Response<CreateCommunityResponseModel> response) {
        // Error bodies come with a null body in Retrofit, so only a 201 needs a body to be handled
        // below.
        if (response.code() != 201 || response.body() != null) {
            if (response.code() == 201) {
                progressUtils.dismissProgressDialog();
                String communityId = response.body().getData().getUid();

                Pref.setValue(context, "community_id", communityId);

                Log.d("communityID: ", communityId);

                callMandatoryCommunityAPI();
            } else if (response.code() == 401) {
                // A 401 with an error body triggers a token refresh; a 401 without one shows the
                // generic error.
                if (response.errorBody() != null) {
                    refreshToken();
                } else
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            } else {
                // Any other status shows the server message when the error body parses, or the
                // generic error.
                String resMessage;
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        resMessage = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", resMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            // Reached only for a 201 whose body is null.
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    private void setMandatoryCommunityResponseData(Response<MandatoryCommunityResponseModel> response) {
        Log.d("MandatoryCommunityRes:", response.code() + " code");
        // On success the community id is stored and the home screen is started.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            String communityId = response.body().getData().getUid();
            Pref.setValue(context, "community_id", communityId);
            Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
        } else if (response.code() == 401) {
            // The progress dialog stays up here; the list reload after the refresh dismisses it.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();

            // A 404 means no mandatory community was found: admins create one, and other users see
            // the server's message.
            if (response.code() == 404) {

                if (Pref.getValueboolean(context, "isWorkspaceAdmin", false)) { // if workspace admin
                    // The admin path runs 404 → create (201) → lookup again → 200 → home screen.
                    setCreateCommunityAPIData();
                } else {

                    String resMessage;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        resMessage = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", resMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
            } else {
                String resMessage;
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        resMessage = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", resMessage);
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

    /**
     * On 200 the workspace keys are cleared before reloading, so the list handler finds no stored
     * id and selects the first workspace.
     */
    private void setWorkSpaceLogoutAPIResponseData(Response<WorkSpaceSignOutResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Pref.setValue(context, "workSpaceId", "");
            Pref.setValue(context, "workSpaceImage", "");
            Pref.setValue(context, "workSpaceDetails", "");
            setWorkSpaceList();
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            // On 410 the list is hidden, and the alert's button logs the user out.
            rvWorkSpaceList.setVisibility(View.GONE);

            if (response.errorBody() != null) {
                String resMessage;
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    resMessage = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", resMessage, view -> logOut(null));
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // Every other status hides the list and shows the parsed server message or the generic
            // error.
            progressUtils.dismissProgressDialog();
            rvWorkSpaceList.setVisibility(View.GONE);

            if (response.errorBody() != null) {
                String resMessage;
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    resMessage = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", resMessage);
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
     * Updates the header, marks the chosen entry as selected, counts the default workspaces and
     * writes the selection to preferences, which other methods read back later.
     */
    public void setWorkSpaceData(ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity model) {

        tvWorkSpaceName.setText(model.getName());
        tvWorkSpaceCreator.setText("Created by:\n" + model.getAdminEmail());
        for (ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workspaceListModel : workSpaceInvitationModelList) {
            // Every entry is reset here, so only entries whose id equals the chosen one, ignoring
            // case, stay selected.
            workspaceListModel.setSelected(workspaceListModel.getId().equalsIgnoreCase(model.getId()));
        }
        adapter.notifyDataSetChanged();

        // The counter always equals DefaultWSList.size(); e.g. three workspaces with two flagged
        // as default store "2", and the first default in list order becomes default_ws_id.
        int selected_default_ws_index = 0;
        DefaultWSList.clear();
        for (ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity w : workSpaceInvitationModelList
        ) {
            if (w.getDefault_workspace()) {
                DefaultWSList.add(w);
                selected_default_ws_index++;
            }
        }
        Pref.setValue(context, "default_ws_count", String.valueOf(selected_default_ws_index));
        // With no default workspace, default_ws_id keeps whatever value was stored before.
        if (DefaultWSList.size() != 0) {
            Pref.setValue(context, "default_ws_id", DefaultWSList.get(0).getId());
        }
        // The visibility rules in setActiveWorkSpaceListAPIResponseData read can_invite and
        // account_type back after this method has run.
        Pref.setValue(context, "can_invite", model.getCan_invite());
        Pref.setValue(context, "account_type", model.getAccount_type());
        Pref.setValue(context, "workSpaceId", model.getId());
        Pref.setValue(context, "workSpaceImage", model.getWorkspaceLogo());
        // setCreateCommunityAPIData parses this JSON back, and callMandatoryCommunityAPI and
        // setWorkSpaceLogout use the stored workSpaceId.
        Pref.setValue(context, "workSpaceDetails", new Gson().toJson(model));
        // setMandatoryCommunityResponseData uses this flag to decide whether a missing community
        // is created or reported.
        Pref.setValueboolean(context, "isWorkspaceAdmin", model.isIsAdmin());
    }
}
