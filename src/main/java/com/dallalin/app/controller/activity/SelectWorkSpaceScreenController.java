/*
 * Lets a signed-in user choose which joined workspaces to launch, then chains server calls until
 * the home screen opens. getBundleData reads the email and flags from the intent and requests the
 * joined workspaces. The response fills workSpaceSelectionModelList and the adapter, and the
 * entries' active flags drive getSelectedItems and the Next button state. validateData sends the
 * active ids to the launch call. On success it stores one workspace in Pref as current and fetches
 * that workspace's mandatory community. Admins create that community on a 404, a 401 refreshes the
 * token and retries the fetch, and success starts HomeScreenActivity.
 */
package com.dallalin.app.controller.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.LaunchWorkspaceModel;
import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.adapter.WorkSpaceSelectionListAdapter;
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

public class SelectWorkSpaceScreenController extends BaseActivity implements WorkSpaceSelectionListAdapter.launchWorkspaceInterface {

    public RecyclerView rvWorkSpacesList;
    public ImageView ivBack;
    public TextView tvNextButton, tvNoWorkspacesJoined, tvLookingWorkSpaceNotExist;
    /**
     * Holds the workspaces from the last joined-workspaces response. The adapter receives this
     * same list. getSelectedItems reads each entry's active flag, so the launch set comes from
     * these entities and not from tempWorkSpacesId.
     */
    private List<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceSelectionModelList = new ArrayList<>();
    /**
     * Filled from the bundle, or from the stored "email" preference when it stays empty. It is
     * sent both in the joined-list query and in the launch body.
     */
    String selectedEmail = "";
    /**
     * Only used to hide the back arrow. Bundle.getBoolean yields false when the key is absent.
     */
    boolean justLoggedIn = false;
    /**
     * A reused buffer that getSelectedItems clears and refills on every call. Callers get this
     * same instance back, so any later call, such as the adapter observer's, rewrites a list they
     * may still hold.
     */
    public ArrayList<String> selectedWorkSpacesId= new ArrayList<>();
    /**
     * Ids in the order the adapter reported selecting and removing them. The last element becomes
     * the current workspace after launch. For example, select A, select B, remove B leaves [A], so
     * A is stored.
     */
    public ArrayList<String> tempWorkSpacesId= new ArrayList<>();


    /**
     * Expects ivBack to be bound already, because the email branch may hide it. The email case and
     * the isNoWorkspace case are mutually exclusive, checked in that order.
     */
    public void getBundleData(){
        Bundle bundle=getIntent().getBundleExtra("bundle_data");
        if(bundle!=null){
            if(bundle.containsKey("workSpaceEmail")){
                selectedEmail = bundle.getString("workSpaceEmail");
                justLoggedIn = bundle.getBoolean("justLoggedIn");
                if(justLoggedIn){
                    ivBack.setVisibility(View.GONE);
                }
            }else if(bundle.containsKey("isNoWorkspace")){
                boolean isNoWorkspace = bundle.getBoolean("isNoWorkspace");
                if(isNoWorkspace){
                    // Only warns. The joined-workspaces request below still runs after this alert
                    // is shown.
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_work_space_selected));
                }
            }
        }
        // Runs whether or not the intent carried a bundle, so the list always loads from the
        // server.
        callCanJoinWorkspacesListAPI();
    }


    /**
     * Example: entries with active flags true, false, true and ids a, b, c give [a, c], which goes
     * to launch. An empty result shows the alert and makes no network call.
     */
    public void validateData() {
        ArrayList<String> selectedWorkSpacesId = getSelectedItems();
        if (selectedWorkSpacesId.size() == 0) {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_work_space_selected));
        } else {
            setLaunchWorkSpaceData(selectedWorkSpacesId);
        }
    }


    /**
     * Pairs the chosen ids with selectedEmail, which may by now hold the stored preference email
     * instead of the bundle value.
     */
    private void setLaunchWorkSpaceData(ArrayList<String> selectedWorkSpacesId) {
        LaunchWorkspaceModel launchWorkspaceModel = new LaunchWorkspaceModel();
        launchWorkspaceModel.setWorkspace_ids(selectedWorkSpacesId);
        launchWorkspaceModel.setEmail(selectedEmail);
        callLaunchWorkspacesListAPI(selectedWorkSpacesId, launchWorkspaceModel);
    }


    public void callCanJoinWorkspacesListAPI() {
        Log.d("selectedEmail: ", selectedEmail + "---");
        // selectedEmail starts as "" and stays "" when the bundle lacks the key, so this fallback
        // runs for a null or an empty value.
        if (selectedEmail == null || selectedEmail.isEmpty()) {
            this.selectedEmail = Pref.getValue(context, "email", "");
        }
        new APICalls(context).callGetJoinedWorkSpacesListAPI(context, selectedEmail, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // Unchecked cast. It relies on APICalls handing back a Retrofit response of this
                // model type for this request.
                setGetInvitationsAPIResponseData((Response<JoinedWorkSpacesAPIResponseModel>) response);
            }
        });
    }

    /**
     * selectedWorkSpacesId is carried through the callback so the handler can fall back to its
     * last id when no toggles were recorded.
     */
    public void callLaunchWorkspacesListAPI(ArrayList<String> selectedWorkSpacesId, LaunchWorkspaceModel launchWorkspaceModel) {
        new APICalls(context).callLaunchWorkSpacesListAPI(context, launchWorkspaceModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setLaunchWorkSpacesAPIResponseData(selectedWorkSpacesId, (Response<LaunchedWorkSpacesAPIResponseModel>) response);
            }
        });
    }


    @Override
    public void onWorkspaceSelectedListener(String id) {
        // ArrayList.add appends even if the id is already present. A repeated id therefore appears
        // twice.
        tempWorkSpacesId.add(id);
    }

    @Override
    public void onWorkspaceRemovedListener(String id) {
        // ArrayList.remove(Object) drops only the first matching occurrence. A duplicated id stays
        // present once.
        tempWorkSpacesId.remove(id);
    }

    /**
     * Collects ids of entries whose active flag is set, in list order. An empty or unchanged list
     * yields an empty result.
     */
    public ArrayList<String> getSelectedItems() {
        selectedWorkSpacesId.clear();
        for (JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity response : workSpaceSelectionModelList) {
            if (response.isActive()) {
                selectedWorkSpacesId.add(response.getId());
            }
        }
        return selectedWorkSpacesId;
    }

    /**
     * A 200 with a body replaces the list and shows it. An empty list raises an alert that closes
     * the screen when clicked. A 410 shows the server message, and clicking it logs out. All other
     * outcomes show the error body's "message" field, or a generic error if it is missing or
     * unparsable.
     */
    private void setGetInvitationsAPIResponseData(Response<JoinedWorkSpacesAPIResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                // Replaces the field, so getSelectedItems and the launch handler both work on the
                // entries from this response.
                workSpaceSelectionModelList = response.body().getData().getWorkspaces();
                if (workSpaceSelectionModelList.size() > 0) {
                    WorkSpaceSelectionListAdapter workSpaceSelectionListAdapter = new WorkSpaceSelectionListAdapter(context, workSpaceSelectionModelList, this);
                    rvWorkSpacesList.setLayoutManager(new LinearLayoutManager(context));
                    // Only onChanged is overridden, so the Next button re-evaluates on whole
                    // data-set change notifications, not on item-range notifications.
                    workSpaceSelectionListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            if (getSelectedItems().size() == 0) {
                                // Half opacity plus setClickable(false) is how this screen shows
                                // Next as disabled while nothing is active.
                                tvNextButton.setAlpha((float) 0.5);
                                tvNextButton.setClickable(false);
                            } else {
                                tvNextButton.setAlpha((float) 1);
                                tvNextButton.setClickable(true);
                            }
                        }
                    });
                    // Sets the starting button state from any entries the server already marked
                    // active. The observer only reacts to later change notifications.
                    if (getSelectedItems().size() > 0) {
                        tvNextButton.setAlpha((float) 1);
                        tvNextButton.setClickable(true);
                    } else {
                        tvNextButton.setAlpha((float) .5);
                        tvNextButton.setClickable(false);
                    }
                    rvWorkSpacesList.setAdapter(workSpaceSelectionListAdapter);
                } else {
                    // With no joined workspaces there is nothing to choose, so dismissing the
                    // alert finishes this activity.
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_joined_ws), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            } else if (response.errorBody() != null) {
                // A 200 without a body falls back to reading the error body's "message" field. A
                // missing key or malformed JSON lands in the catch.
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
        else if(response.code() == 410){
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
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
     * Follows the same status split as the joined-list handler. Only a 200 with a body stores
     * state and continues to the community lookup.
     */
    private void setLaunchWorkSpacesAPIResponseData(ArrayList<String> selectedWorkSpacesId, Response<LaunchedWorkSpacesAPIResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                // These two flags are written only after the server accepts the launch.
                Pref.setValueboolean(context, "isExistingUser", true);
                Pref.setValueboolean(context, "isWorkSpacesSelected", true);

                // Store the most recently toggled workspace, or else the last selected one, as current
                for (int i = 0; i < workSpaceSelectionModelList.size(); i++) {
                    JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workspacesEntity = workSpaceSelectionModelList.get(i);
                    // Example: entries [a, b, c] with tempWorkSpacesId [b, c] store c. With no
                    // toggles and selected ids [a, c], c is stored too. If nothing matches, every
                    // stored workspace key keeps its earlier value.
                    if(tempWorkSpacesId.size()!=0){
                        if (workspacesEntity.getId().equalsIgnoreCase(tempWorkSpacesId.get(tempWorkSpacesId.size()-1))) {
                            Pref.setValue(context, "workSpaceId", workspacesEntity.getId());
                            Pref.setValue(context, "workSpaceImage", workspacesEntity.getWorkspace_logo());
                            Pref.setValue(context, "account_type", workspacesEntity.getAccount_type());
                            // setCreateCommunityAPIData later reads this JSON as a
                            // CreateWorkSpaceAPIResponseModel attributes object. The id and name
                            // only carry over if the two types use matching field names.
                            Pref.setValue(context, "workSpaceDetails", new Gson().toJson(workspacesEntity));
                            // setMandatoryCommunityResponseData reads this flag on a 404 to decide
                            // whether to create the community.
                            Pref.setValueboolean(context, "isWorkspaceAdmin", workspacesEntity.isAdmin());
                            break;
                        }
                    }else{
                        // Relies on the selected list being non-empty, which validateData checks
                        // before launching.
                        if (workspacesEntity.getId().equalsIgnoreCase(selectedWorkSpacesId.get(selectedWorkSpacesId.size() - 1))) {
                            Pref.setValue(context, "workSpaceId", workspacesEntity.getId());
                            Pref.setValue(context, "workSpaceImage", workspacesEntity.getWorkspace_logo());
                            Pref.setValue(context, "account_type", workspacesEntity.getAccount_type());
                            Pref.setValue(context, "workSpaceDetails", new Gson().toJson(workspacesEntity));
                            Pref.setValueboolean(context, "isWorkspaceAdmin", workspacesEntity.isAdmin());
                            break;
                        }
                    }

                }
                // Reads the workSpaceId just written above, and otherwise whatever value was
                // stored earlier.
                callMandatoryCommunityAPI();
            } else if (response.errorBody() != null) {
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
        }else if(response.code() == 410){
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String message = object.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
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
     * Takes the workspace id from Pref instead of a parameter. That lets setTokenResponseData
     * re-issue it after a refresh without extra context.
     */
    public void callMandatoryCommunityAPI() {
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");
        new APICalls(context).callGetMandatoryCommunityAPI(context, workSpaceId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setMandatoryCommunityResponseData((Response<MandatoryCommunityResponseModel>) response);
            }
        });
    }

    /**
     * A 200 stores the community uid and opens the home screen. A 401 refreshes the token and
     * repeats this lookup. A 404 leads admins to creation. Everything else shows an error message.
     */
    private void setMandatoryCommunityResponseData(Response<MandatoryCommunityResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            MandatoryCommunityResponseModel responseModel = response.body();
            String community_id = responseModel.getData().getUid();
            Pref.setValue(context, "community_id", community_id);
            // The home screen starts only after community_id is stored, so it can read the id from
            // Pref.
            Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
        } else if(response.code() == 401){
            // The progress dialog is left showing while the refresh and the retried lookup run.
            refreshToken();
        }else {
            progressUtils.dismissProgressDialog();
            if(response.code() == 404) {
                // Admins create the missing mandatory community themselves
                if (Pref.getValueboolean(context, "isWorkspaceAdmin", false)) {
                    setCreateCommunityAPIData();
                } else {
                    // Non-admins get the server's explanation and stay on this screen.
                    try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        String errorMessage = object.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                }
            }else if (response.errorBody() != null) {
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String errorMessage = object.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            }else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Builds the form for a mandatory default community named after the current workspace. Boolean
     * options go as the strings "true", empty fields as "". userId and enterprise_id come from
     * Pref, defaulting to "".
     */
    public void setCreateCommunityAPIData() {
        String workSpaceDetails = Pref.getValue(context, "workSpaceDetails", "");
        // Rebuilds the workspace from the JSON the launch handler saved under "workSpaceDetails",
        // then uses only its id and name.
        CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity attributesEntity  = new Gson().fromJson(workSpaceDetails, CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("workspaceId", attributesEntity.getId());
        data.put("name", attributesEntity.getName());
        data.put("communityType", "mandatory");
        data.put("description", "");
        data.put("whoCanPost", "admin");
        data.put("isDefaultCommunity", "true");
        data.put("notifyMemberEveryPost", "true");
        data.put("showMembersAndCount", "true");
        data.put("url", "");
        data.put("coverPhoto", "");
        data.put("profilePhoto", "");
        data.put("userId", Pref.getValue(context, "firebase_userId", ""));
        data.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));

        new APICalls(context).callCreateCommunityAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCreateCommunityResponseData((Response<CreateCommunityResponseModel>) response);
            }
        });
    }

    private void setCreateCommunityResponseData(Response<CreateCommunityResponseModel> response) {
        // A 201 result needs a body. Error codes reach the 401 and message branches below whether
        // or not a body arrives.
        if (response.body() != null || response.code() != 201) {
            // A 201 with a body stores the new community uid and opens the home screen, the same
            // as a successful lookup.
            if (response.code() == 201) {
                progressUtils.dismissProgressDialog();
                CreateCommunityResponseModel responseModel = response.body();
                String community_id = responseModel.getData().getUid();
                Pref.setValue(context, "community_id", community_id);
                Log.d("communityID: ", community_id);
                Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
            } else if (response.code() == 401){
                if (response.errorBody() != null) {
                    refreshToken();
                } else {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }else if (response.errorBody() != null) {
                progressUtils.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    String errorMessage = object.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            }
            else {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Sends the stored refresh token. If none is stored, an empty string is sent.
     */
    public void refreshToken() {
        HashMap<String, String> data = new HashMap<>();
        data.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * A 200 saves both new tokens and then repeats callMandatoryCommunityAPI, whichever request
     * hit the 401. Other statuses show the body's message, a 400 error-body message, or a generic
     * error.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse responseModel = response.body();
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginEditAnswerResponseModel = responseModel.getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLoginEditAnswerResponseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginEditAnswerResponseModel.getRefreshToken());
            // The dialog stays up here, since the repeated lookup's handler dismisses it.
            callMandatoryCommunityAPI();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                ResetTokenAPIResponse responseModel = response.body();
                // A non-200 that still has a parsed body shows that body's own message ahead of
                // the 400 check.
                AlertUtils.showSimpleAlert(context, "", responseModel.getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        String errorMessage = object.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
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
