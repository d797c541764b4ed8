/*
 * Shows the people assigned to a collection and lets the user remove them or change their dates,
 * in one of two modes chosen from the launching bundle. In course mode, assignees load page by
 * page and date changes go through a duration screen. Any other type loads the users of one
 * checklist item in a single request and sends due-date changes to a due-date screen. Each resume
 * reads the bundle again and fetches the list again, and the adapter calls back into deleteUser
 * and resetDateTime for a single row. Each list and delete handler follows one pattern: a 200
 * updates the rows, a 401 records the failed request in retryCall, refreshes the tokens and reruns
 * it, and any other code shows an error alert.
 */
package com.dallalin.app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.DeleteBLUserModel;
import com.dallalin.app.network.responseModel.AssigneesResponseModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CourseAssigneesResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.network.responseModel.UsersDetailResponseModel;
import com.dallalin.app.ui.adapter.AssigneesAdapter;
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

public class AssigneesActivity extends BaseActivity implements View.OnClickListener, AssigneesAdapter.AssigneeActions {

    ImageView img_back;
    TextView tvResetAll;
    RecyclerView rvAssignUser;

    /**
     * Blueprint-mode rows. Each successful item-users response replaces this list, and a blueprint
     * delete removes from it.
     */
    List<UsersDetailResponseModel> usersList;
    /**
     * Parsed from the collectionObj JSON string, and set only when the bundle carries itemList. It
     * is serialized back into the result bundle on leaving.
     */
    ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collectionObj;
    /**
     * Task returned with the blueprint users and handed to the adapter together with them.
     */
    AssigneesResponseModel.TaskEditAnswerResponseModel taskObj;
    List<ItemsResponseModel> itemList;
    Dialog removeDialog;
    List<TasksResponseModel> tasksList;

    String taskId, itemId, checklistId;
    /**
     * Collection id. It comes from collectionObj when launched with itemList, or from the first
     * task when launched with tasksList. Every list and delete request uses it.
     */
    String DallalinID;
    /**
     * Picks the mode. "course", compared ignoring case, selects the course calls; any other value,
     * including the blueprint string set for tasksList launches, selects the blueprint calls.
     */
    String collectionType;
    /**
     * Pagination cursor from the last course response, and it is only ever assigned there. While
     * it is empty, onLoadMore requests nothing.
     */
    String next = "";

    /**
     * Row index of the delete in progress. The success handlers remove this index, so it must
     * still name the deleted row when the response arrives.
     */
    int selectedPos;

    AssigneesAdapter assigneesAdapter;
    /**
     * Payload lists handed to the delete models and to the duration screen. Each user clears them
     * first, so a request never carries ids left over from an earlier one.
     */
    ArrayList<String> usersIdList = new ArrayList<>();
    ArrayList<String> checklistIdList = new ArrayList<>();

    public EndlessRecyclerViewScrollListener scrollListener;
    /**
     * True while a next-page course request is pending. It makes the request send the cursor and
     * makes the response append instead of replace. A 401 leaves it set, so the retried request
     * still asks for the same page.
     */
    public boolean isPagination = false;
    private boolean isLoading = false;
    public LinearLayoutManager dallaLinListLayoutManager = new LinearLayoutManager(context);

    /**
     * Course-mode rows. The course adapter is given this list once; afterwards the list is only
     * cleared, filled and trimmed in place, never reassigned.
     */
    List<CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel> assigneesList = new ArrayList<>();
    /**
     * Set after a blueprint delete succeeds. It is written into the result bundle only when true.
     */
    private boolean isAssigned = false;
    /**
     * Names the request a 401 interrupted: "course", "deleteCourse", "deleteBL" or "blueprint".
     * retryAfterRefresh treats any value other than the first three as the blueprint list call.
     */
    private String retryCall = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(AssigneesActivity.this, ContextCompat.getColor(AssigneesActivity.this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_assignees);
        // Starts empty; the first successful blueprint response replaces it.
        usersList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views, listeners and the data load all run on every resume, so coming back from the date
        // screens shows fresh data.
        initView();
    }

    private void initView() {
        // Fires as the list nears its end, and requests a page only while a cursor is held.
        // Example: the first course page returns next "p2"; scrolling down sets isPagination and
        // asks for "p2"; the appended response's next then decides whether another page can
        // follow.
        scrollListener = new EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!next.equals("")) {
                    isPagination = true;
                    if (!collectionType.equalsIgnoreCase("course")) {
                        tvResetAll.setVisibility(View.GONE);
                        callGetBLAssigneesListAPI();
                    } else {
                        callGetCourseAssigneesAPI();
                    }
                }
            }
        };

        tvResetAll = findViewById(R.id.tvResetAll);
        img_back = findViewById(R.id.img_back);
        rvAssignUser = findViewById(R.id.rvAssignUser);
        rvAssignUser.setLayoutManager(dallaLinListLayoutManager);
        // initView runs on every resume, so old listeners are removed first. Without this, each
        // resume would add another listener and trigger duplicate page loads.
        rvAssignUser.clearOnScrollListeners();
        rvAssignUser.addOnScrollListener(scrollListener);

        img_back.setOnClickListener(this);
        tvResetAll.setOnClickListener(this);
        // Runs after the views are looked up, because both bundle branches use tvResetAll or
        // rvAssignUser.
        getBundleData();
    }

    /**
     * Reads the extras stored under "bundle_data". An itemList key means a launch with a
     * serialized collection whose type picks the mode. A tasksList key means a blueprint launch
     * built from tasks. Without the bundle or either key, nothing is loaded.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                if (bundle.containsKey("itemList")) {
                    itemList = bundle.getParcelableArrayList("itemList");
                    taskId = bundle.getString("taskId");
                    itemId = bundle.getString("itemId");
                    checklistId = bundle.getString("checklistId");

                    String collectionObjData = bundle.getString("collectionObj");
                    // Gson rebuilds the collection from its JSON string; its type and id then
                    // drive the mode and every request.
                    collectionObj = new Gson().fromJson(collectionObjData, ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel.class);

                    collectionType = collectionObj.getType();
                    DallalinID = collectionObj.getId();

                    if (!collectionType.equalsIgnoreCase("course")) {
                        tvResetAll.setVisibility(View.GONE);
                        callGetBLAssigneesListAPI();

                    } else {
                        // The course adapter is attached before the first request. Responses only
                        // fill assigneesList and notify the adapter.
                        assigneesAdapter = new AssigneesAdapter(AssigneesActivity.this, assigneesList, AssigneesActivity.this);
                        rvAssignUser.setAdapter(assigneesAdapter);
                        callGetCourseAssigneesAPI();
                    }
                } else if (bundle.containsKey("tasksList")) {
                    taskId = bundle.getString("taskId", "");
                    itemId = bundle.getString("itemId", "");

                    tasksList = bundle.getParcelableArrayList("tasksList");
                    // The collection id comes from the first task, so tasksList must hold at least
                    // one task.
                    DallalinID = tasksList.get(0).getCollectionId();
                    checklistId = bundle.getString("checklistId", "");

                    // Forces blueprint mode. This branch leaves tvResetAll visible, so reset-all
                    // can be used and sends tasksList on to the due-date screen.
                    collectionType = getString(R.string.blueprint);
                    callGetBLAssigneesListAPI();

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Builds the same result bundle as onBackPressed: item list, task id, collection
                // JSON, and isAssigned only when true.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("itemList", (ArrayList<? extends Parcelable>) itemList);
                bundle.putString("taskId", taskId);
                bundle.putString("collectionObj", new Gson().toJson(collectionObj));
                if (isAssigned)
                    bundle.putBoolean("isAssigned", isAssigned);
                Navigator.setIntentResult(context, bundle);
                break;

            case R.id.tvResetAll:
                Bundle assigneesBundle = new Bundle();
                // Course reset-all opens the duration screen with empty dates and an emptied
                // checklistIdList. It uses request code 203, so onActivityResult reloads the list
                // afterwards.
                if (collectionType.equalsIgnoreCase("course")) {
                    checklistIdList.clear();
                    assigneesBundle.putString("startDate", "");
                    assigneesBundle.putString("endDate", "");
                    assigneesBundle.putString("collectionId", collectionObj.getId());
                    assigneesBundle.putStringArrayList("checklistIdList", checklistIdList);
                    Navigator.startNewActivity(context, new DurationActivity(), assigneesBundle, 203);
                } else {
                    // Blueprint reset-all passes every task. The item id is taken from the first
                    // task, not from the itemId field.
                    assigneesBundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
                    assigneesBundle.putString("taskId", taskId);
                    assigneesBundle.putString("itemId", tasksList.get(0).getItemId());
                    assigneesBundle.putString("checklistId", checklistId);
                    Navigator.startNewActivity(context, new DueDateActivity(), assigneesBundle, false, false);
                }
                break;
        }
    }

    /**
     * Fetches one page of course assignees for DallalinID in the stored workspace. The "next"
     * param carries the held cursor only during pagination; otherwise it is empty, which asks for
     * the first page.
     */
    public void callGetCourseAssigneesAPI() {
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("next", isPagination ? next : "");

        new APICalls(context).callGetCourseAssigneesAPI(context, DallalinID, workspaceId, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<CourseAssigneesResponseModel> response = (Response<CourseAssigneesResponseModel>) object;
                setCourseAssigneesResponseData(response);
            }
        });
    }

    private void setCourseAssigneesResponseData(Response<CourseAssigneesResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            isLoading = false;
            // A first-page load replaces the rows; a paginated load appends to them.
            if (!isPagination)
                assigneesList.clear();
            assigneesList.addAll(response.body().getAssignees());
            // Reset-all is hidden when the course has no assignees at all.
            if (assigneesList.size() == 0)
                tvResetAll.setVisibility(View.GONE);
            assigneesAdapter.notifyDataSetChanged();
            next = response.body().getNext();
            // Cleared so the next resume or result-triggered load starts from the first page
            // again.
            isPagination = false;

        } else if (response.code() == 401) {
            retryCall = "course";
            // Progress stays up through the token refresh. The handlers dismiss it once the
            // retried request answers or the refresh fails.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    // The error body is read as JSON and its "message" field is shown. An
                    // unreadable or non-JSON body falls back to the generic response error.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Fetches the users of itemId for this collection and checklist in one request. No cursor is
     * sent, so this mode has no paging.
     */
    public void callGetBLAssigneesListAPI() {
        String workspaceId = Pref.getValue(context, "workSpaceId", "");

        HashMap<String, String> params = new HashMap<>();
        params.put("workspaceId", workspaceId);
        params.put("collectionId", DallalinID);
        params.put("checklistId", checklistId);


        new APICalls(context).callGetAssigneesAPI(context, itemId, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<AssigneesResponseModel> response = (Response<AssigneesResponseModel>) object;
                setChecklistResponseData(response);
            }
        });
    }

    private void setChecklistResponseData(Response<AssigneesResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            usersList = response.body().getItemUsers();
            taskObj = response.body().getTask();
            // A new adapter is built on each success because usersList and taskObj are replaced by
            // the response.
            assigneesAdapter = new AssigneesAdapter(AssigneesActivity.this, usersList, taskObj, AssigneesActivity.this);
            rvAssignUser.setAdapter(assigneesAdapter);

        } else if (response.code() == 401) {
            retryCall = "blueprint";
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens. On success the failed request runs again;
     * on failure an alert is shown.
     */
    public void refreshToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<ResetTokenAPIResponse> response = (Response<ResetTokenAPIResponse>) object;
                setTokenResponseData(response);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginResponseModel = response.body().getGoogleLogin();
            // Both the auth token and the refresh token are stored before the retry starts.
            Pref.setValue(context, "auth_token", googleLoginResponseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginResponseModel.getRefreshToken());
            // The retry repeats whichever call got the 401.
            retryAfterRefresh();

        } else {
            progressUtils.dismissProgressDialog();
            // A parsed body message is shown first. Only a 400 without a body falls back to the
            // error body's message; other codes show the generic error.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String message = jsonObject.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
                        } catch (IOException | JSONException e) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                            e.printStackTrace();
                        }
                    } else AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                } else
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Dispatches on retryCall. Example: a 401 from callDeleteBLUserAPI set "deleteBL", so that
     * delete reruns with the same usersIdList and selectedPos.
     */
    private void retryAfterRefresh() {
        if (retryCall.equals("course")) callGetCourseAssigneesAPI();
        else if (retryCall.equals("deleteCourse")) callDeleteCourseUserAPI();
        else if (retryCall.equals("deleteBL")) callDeleteBLUserAPI();
        else callGetBLAssigneesListAPI();
    }

    @Override
    public void deleteUser(int pos) {
        // Called by the adapter with the tapped row. The index is stored for the response handler
        // before the request is built.
        selectedPos = pos;
        deleteAssignee();
    }

    private void deleteAssignee() {
        // A non-empty assigneesList means course data is loaded, so its ids are taken. Otherwise
        // the index is read from the blueprint usersList.
        // Each delete names only this row.
        usersIdList.clear();
        checklistIdList.clear();
        if (assigneesList.size() != 0){
            usersIdList.add(assigneesList.get(selectedPos).getUserData().getUuid());
            checklistIdList.add(assigneesList.get(selectedPos).getChecklistId());
        }
        else
            usersIdList.add(usersList.get(selectedPos).getUuid());

        // The mode picks the endpoint. A course delete sends only checklistIdList; a blueprint
        // delete sends usersIdList plus the screen's checklistId.
        if (collectionType.equalsIgnoreCase("course"))
            callDeleteCourseUserAPI();
        else
            callDeleteBLUserAPI();
    }

    @Override
    public void resetDateTime(int position) {
        Bundle assigneesBundle = new Bundle();
        if (collectionType.equalsIgnoreCase("course")) {
            // The same checklistIdList as delete and reset-all, cleared first: a reset names only
            // this row.
            checklistIdList.clear();
            // The row's current dates and creation time go along so the duration screen can start
            // from them.
            checklistIdList.add(assigneesList.get(position).getChecklistId());
            assigneesBundle.putString("startDate", assigneesList.get(position).getStartDate());
            assigneesBundle.putString("endDate", assigneesList.get(position).getEndDate());
            assigneesBundle.putString("createdOn", assigneesList.get(position).getCreatedOn());
            assigneesBundle.putString("collectionId", collectionObj.getId());
            assigneesBundle.putStringArrayList("checklistIdList", checklistIdList);
            // Request code 203 makes onActivityResult reload the list when the duration screen
            // returns.
            Navigator.startNewActivity(context, new DurationActivity(), assigneesBundle, 203);
        } else {
            // The due-date screen sets the due date of this step's task; the list reloads on resume.
            assigneesBundle.putString("collectionId", DallalinID);
            assigneesBundle.putString("itemId", itemId);
            assigneesBundle.putString("checklistId", checklistId);
            Navigator.startNewActivity(context, new DueDateActivity(), assigneesBundle, false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only for a RESULT_OK from request 203 whose extras contain a startDate
        // key. Other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 203:
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            if (bundle.containsKey("startDate")) {
                                if (!collectionType.equalsIgnoreCase("course")) {
                                    callGetBLAssigneesListAPI();
                                } else {
                                    callGetCourseAssigneesAPI();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    public void callDeleteCourseUserAPI() {
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        // Here the model carries only the workspace and the checklist ids; the collection id is
        // passed as a separate argument.
        DeleteBLUserModel params = new DeleteBLUserModel();
        params.setWorkspaceId(workspaceId);
        params.setChecklistIds(checklistIdList);

        new APICalls(context).callDeleteCourseUserAPI(context, DallalinID, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<DeleteUserResponseModel> response = (Response<DeleteUserResponseModel>) object;
                setDeleteUsersResponseData(response);
            }
        });
    }

    private void setDeleteUsersResponseData(Response<DeleteUserResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // The row is removed locally instead of refetching the list, so selectedPos must still
            // point at it.
            assigneesList.remove(selectedPos);
            assigneesAdapter.notifyDataSetChanged();
        } else if (response.code() == 401) {
            retryCall = "deleteCourse";
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    public void callDeleteBLUserAPI() {
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        // The blueprint delete sends the collection, workspace, user ids and checklist in the
        // body, and itemId as a separate argument.
        DeleteBLUserModel params = new DeleteBLUserModel();
        params.setCollectionId(DallalinID);
        params.setWorkspaceId(workspaceId);
        params.setUserIds(usersIdList);
        params.setChecklistId(checklistId);

        new APICalls(context).callDeleteBLUserAPI(context, itemId, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<DeleteUserResponseModel> response = (Response<DeleteUserResponseModel>) object;
                setDeleteBLUsersResponseData(response);
            }
        });
    }

    private void setDeleteBLUsersResponseData(Response<DeleteUserResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            usersList.remove(selectedPos);
            // Tells the screen receiving the result that assignments changed. It is set only by a
            // successful blueprint delete.
            isAssigned = true;
            // Only the blueprint delete confirms success with an alert; the course delete just
            // updates the list.
            AlertUtils.showSimpleAlert(AssigneesActivity.this, "", "User deleted successfully.");
            assigneesAdapter.notifyDataSetChanged();
        } else if (response.code() == 401) {
            retryCall = "deleteBL";
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The result bundle goes to Navigator.setIntentResult,
        // as it does from the back button.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("itemList", (ArrayList<? extends Parcelable>) itemList);
        bundle.putString("taskId", taskId);
        bundle.putString("collectionObj", new Gson().toJson(collectionObj));
        // The key is present only after a successful blueprint delete, so its absence means
        // nothing changed here.
        if (isAssigned)
            bundle.putBoolean("isAssigned", isAssigned);
        Navigator.setIntentResult(context, bundle);
    }
}
