/*
 * Loads the workspaces joined by the email passed in the launching intent, lists them for
 * selection, and sends the chosen workspace ids to the server to launch them. getBundleData starts
 * the flow: it reads the email and requests the joined list, and the response handler builds the
 * adapter over the shared workspace list. The adapter and getSelectedItems both read that list, so
 * the selection drives the next button's state, and validateData turns the selection into a launch
 * request. Both network responses use the same status handling: 200 proceeds, 410 shows an alert
 * and then logs out, and any other status shows the server's message or a generic error.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.LaunchWorkspaceModel;
import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel;
import com.dallalin.app.ui.adapter.WorkSpaceSelectionListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class EmailWiseWorkSpaceListScreenController extends BaseActivity implements WorkSpaceSelectionListAdapter.launchWorkspaceInterface {

    public TextView tvNextButton;
    public ImageView ivBack;
    public RecyclerView rvWorkSpacesList;
    public TextView tvNoWorkspacesJoined;
    public Bundle bundle;
    /**
     * Read from the bundle's "email" key and used both for the joined-list request and as the
     * email in the launch request.
     */
    String email = "";
    /**
     * Starts empty, so a selection check made before the response arrives finds nothing. The
     * joined-list response replaces it with the server's list, and that same instance is handed to
     * the adapter, so the isSelected flags read here are the ones the list shows.
     */
    private List<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceSelectionModelList = new ArrayList<>();

    /**
     * Expects the launching intent to carry a bundle under "bundle_data". With no bundle nothing
     * happens and the list stays empty. With a bundle that lacks "email", an error alert is shown
     * and the activity finishes once the alert is dismissed.
     */
    public void getBundleData() {
        // The bundle is kept in a field because it is forwarded unchanged to the create-workspace
        // screen when the joined list comes back empty.
        bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null) {
            if (bundle.containsKey("email")) {
                email = bundle.getString("email");
                setEmailWiseJoinedWorkspacesListAPI(email);
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Walks the shared list in order and keeps the ids of items flagged as selected. For
     * workspaces A, B and C with B and C selected, it returns [B's id, C's id]. It returns an
     * empty list when nothing is selected.
     */
    private ArrayList<String> getSelectedItems() {
        ArrayList<String> selectedWorkSpacesId = new ArrayList<>();
        for (JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity item : workSpaceSelectionModelList) {
            if (item.isSelected()) {
                selectedWorkSpacesId.add(item.getId());
            }
        }
        return selectedWorkSpacesId;
    }

    /**
     * An empty selection shows an alert and sends nothing; otherwise the ids go straight into the
     * launch request.
     */
    public void validateData() {
        ArrayList<String> selectedWorkSpacesId = getSelectedItems();
        if (selectedWorkSpacesId.size() == 0) {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_work_space_selected));
        } else {
            setLaunchWorkSpaceData(selectedWorkSpacesId);
        }
    }


    @Override
    public void onWorkspaceSelectedListener(String workSpaceId) {

    }

    @Override
    public void onWorkspaceRemovedListener(String workSpaceId) {

    }


    private void setEmailWiseJoinedWorkspacesListAPI(String email) {
        callCanJoinWorkspacesListAPI(email);
    }

    /**
     * Packs the selected ids and the email read from the bundle into the launch request body.
     */
    private void setLaunchWorkSpaceData(ArrayList<String> selectedWorkSpacesId) {

        LaunchWorkspaceModel mLaunchWorkspaceModel = new LaunchWorkspaceModel();
        mLaunchWorkspaceModel.setWorkspace_ids(selectedWorkSpacesId);
        mLaunchWorkspaceModel.setEmail(email);

        callLaunchWorkspacesListAPI(mLaunchWorkspaceModel, selectedWorkSpacesId);

    }


    /**
     * Each call creates its own APICalls. The callback delivers the result as Object, which is
     * cast unchecked to a Retrofit response of the joined-list model, so any other delivered type
     * fails with ClassCastException at the cast.
     */
    public void callCanJoinWorkspacesListAPI(String email) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetJoinedWorkSpacesListAPI(context, email, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                Response<JoinedWorkSpacesAPIResponseModel> responseModel = (retrofit2.Response<JoinedWorkSpacesAPIResponseModel>) data;
                setGetInvitationsAPIResponseData(responseModel);
            }
        });

    }

    /**
     * Follows the same pattern as the joined-list call and passes the selected ids through to the
     * response handler together with the typed Retrofit response.
     */
    public void callLaunchWorkspacesListAPI(LaunchWorkspaceModel launchWorkspaceModel, ArrayList<String> selectedWorkSpacesId) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callLaunchWorkSpacesListAPI(context, launchWorkspaceModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                Response<LaunchedWorkSpacesAPIResponseModel> responseModel = (retrofit2.Response<LaunchedWorkSpacesAPIResponseModel>) data;
                setLaunchWorkSpacesAPIResponseData(selectedWorkSpacesId, responseModel);
            }
        });

    }


    /**
     * Every status branch first dismisses the progress dialog, then either fills the list or
     * reports an error.
     */
    private void setGetInvitationsAPIResponseData(retrofit2.Response<JoinedWorkSpacesAPIResponseModel> joinedWorkSpacesAPIResponseModel) {
        if (joinedWorkSpacesAPIResponseModel.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (joinedWorkSpacesAPIResponseModel.body() != null) {
                workSpaceSelectionModelList = joinedWorkSpacesAPIResponseModel.body().getData().getWorkspaces();
                // A null or empty workspace list sends the user to create a new workspace, passing
                // the same bundle so the email travels along. It also hides the list and shows the
                // no-workspaces message.
                if (workSpaceSelectionModelList != null && workSpaceSelectionModelList.size() > 0) {
                    // The adapter gets this activity as its callback and the same list instance
                    // that the field holds.
                    WorkSpaceSelectionListAdapter mAdapter = new WorkSpaceSelectionListAdapter(context, workSpaceSelectionModelList, this);
                    rvWorkSpacesList.setLayoutManager(new LinearLayoutManager(context));
                    // Keeps the next button in step with the selection: with zero selected it is
                    // dimmed to half alpha and made unclickable, otherwise it is fully opaque and
                    // clickable. RecyclerView calls onChanged only for whole-data-set
                    // notifications, so the button updates only when the adapter reports its
                    // changes that way.
                    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            if (getSelectedItems().size() == 0) {
                                tvNextButton.setAlpha(0.5f);
                                tvNextButton.setClickable(false);
                            } else {
                                tvNextButton.setAlpha(1f);
                                tvNextButton.setClickable(true);
                            }
                        }
                    });
                    rvWorkSpacesList.setAdapter(mAdapter);
                } else {
                    Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), bundle, true, false);
                    rvWorkSpacesList.setVisibility(View.GONE);
                    tvNoWorkspacesJoined.setVisibility(View.VISIBLE);
                }

            } else if (joinedWorkSpacesAPIResponseModel.errorBody() != null) {
                // The error body is parsed as a JSON object holding a "message" field. A read
                // failure, or a missing or malformed field (JSONObject.get throws JSONException
                // when the key is absent), falls back to the generic response error text.
                try {
                    JSONObject jsonObject = new JSONObject(joinedWorkSpacesAPIResponseModel.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else if (joinedWorkSpacesAPIResponseModel.code() == 410) {
            // For status 410 the server's message is shown with a click handler that logs the user
            // out once the alert is dismissed. If there is no error body, only the generic alert
            // appears and the user is not logged out.
            progressUtils.dismissProgressDialog();
            if (joinedWorkSpacesAPIResponseModel.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(joinedWorkSpacesAPIResponseModel.errorBody().string());
                    String message = jsonObject.get("message").toString();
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
        } else {
            // Any other status shows the server's message when it can be parsed, or the generic
            // text otherwise, and leaves the screen as it is.
            progressUtils.dismissProgressDialog();
            if (joinedWorkSpacesAPIResponseModel.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(joinedWorkSpacesAPIResponseModel.errorBody().string());
                    String message = jsonObject.get("message").toString();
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
     * Uses the same status branches as the joined-list handler; only the 200-with-body case
     * differs.
     */
    private void setLaunchWorkSpacesAPIResponseData(ArrayList<String> selectedWorkSpacesId, retrofit2.Response<LaunchedWorkSpacesAPIResponseModel> launchWorkSpacesAPIResponseModel) {
        if (launchWorkSpacesAPIResponseModel.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (launchWorkSpacesAPIResponseModel.body() != null) {
                // Both preference flags are written before navigating to the workspace menu, which
                // is opened with no bundle.
                Pref.setValueboolean(context, "isExistingUser", true);
                Pref.setValueboolean(context, "isWorkSpacesSelected", true);
                Navigator.startNewActivity(context, new WorkSpaceMenuScreenActivity(), null, false, true);
            } else if (launchWorkSpacesAPIResponseModel.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(launchWorkSpacesAPIResponseModel.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else if (launchWorkSpacesAPIResponseModel.code() == 410) {
            // Matches the joined-list 410 branch: the alert shows the server's message and the
            // user is logged out when it is dismissed.
            progressUtils.dismissProgressDialog();
            if (launchWorkSpacesAPIResponseModel.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(launchWorkSpacesAPIResponseModel.errorBody().string());
                    String message = jsonObject.get("message").toString();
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
        } else {
            progressUtils.dismissProgressDialog();
            if (launchWorkSpacesAPIResponseModel.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(launchWorkSpacesAPIResponseModel.errorBody().string());
                    String message = jsonObject.get("message").toString();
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


}
