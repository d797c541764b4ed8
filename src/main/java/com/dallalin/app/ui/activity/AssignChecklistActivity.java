/*
 * Lists the workspace's users a page at a time, with a delayed search, and lets the user tick
 * people to assign. It then either hands the picks back to the calling screen or sends them as
 * assignees of one checklist item. The bundle picks the mode: "collectionId" only preloads the ids
 * of users already assigned to a collection, while "tasksList" loads the item's current assignees
 * and routes the button to the assignment call. userIdList, which the adapter also receives, holds
 * ids of users already assigned, and userDataList holds the profiles ticked through the adapter's
 * checkbox callbacks. Accounts other than learner or member in an enterprise can create a user
 * through a form: local checks, a server email check, the add call, then a reload of page one.
 * Several responses treat HTTP 401 by renewing the stored tokens.
 */
package com.dallalin.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.AddUserModel;
import com.dallalin.app.network.model.AssignUserBLModel;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.model.UserModel;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.AllMembersResponseModel;
import com.dallalin.app.network.responseModel.AssignUserResponseModel;
import com.dallalin.app.network.responseModel.AssigneesResponseModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.network.responseModel.UsersDetailResponseModel;
import com.dallalin.app.network.responseModel.ValidateEmailResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel;
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel;
import com.dallalin.app.ui.adapter.AssignChecklistAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The adapter reports checkbox changes back through the checkBoxActions callbacks below, using
 * positions into profilesList.
 */
public class AssignChecklistActivity extends BaseActivity implements View.OnClickListener, AssignChecklistAdapter.checkBoxActions {
    ImageView img_back;
    TextView tvNoProfiles;
    RecyclerView rvAssignUser;
    Button btn_assign;
    AssignChecklistAdapter assignChecklistAdapter;
    TextView tvInvite;
    CollectionsResponseModel collectionList;
    EditText etSearchEmail;
    EditText etSearchText;
    private String email;
    private String status;
    LinearLayout llInviteOrAdd;
    TextView tvAlert;
    private Dialog addUserAlert;
    private String userName;
    private String fullName;
    private String password;
    private String accountType;
    private Dialog addUserValidationAlert;
    /**
     * Both modes set collectionId: collection mode reads it from the bundle, task mode takes it
     * from the first task.
     */
    String collectionId = "", collectionName = "", itemId = "";
    List<TasksResponseModel> tasksList;
    String taskId;
    String checklistId;
    /**
     * Paging state: the response handler sets currentPage and totalPages from the server, and the
     * scroll listener and search runnable move currentPage.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    /**
     * isLoading and isLastPage are only read by the scroll listener's getters. isLoading is set
     * when a request starts and cleared only by a successful profiles response.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * When false, the next profiles response replaces the list; when true, it is appended to what
     * is shown.
     */
    public boolean isPagination = false;
    /**
     * The adapter is built over this list and only notified afterwards, so the code changes it in
     * place with clear and addAll and never assigns a new list.
     */
    public List<ProfileResponseModel> profilesList = new ArrayList<>();
    /**
     * Profiles the user has ticked in this screen. The assign button sends or returns these, not
     * the ids in userIdList.
     */
    public List<ProfileResponseModel> userDataList = new ArrayList<>();
    public List<UsersDetailResponseModel> profileDetailList = new ArrayList<>();
    private List<ProfileResponseModel> usersDetailList = new ArrayList<>();
    /**
     * The same layout manager drives the list and the pagination listener below, so both work from
     * the same positions.
     */
    public LinearLayoutManager answersLayoutManager = new LinearLayoutManager(context);
    String searchText = "";
    /**
     * Runs the search runnable after a pause in typing.
     */
    final Handler handler = new Handler();
    public int itemCount;
    /**
     * Firebase ids of users already assigned, shared with the adapter and with the "Everyone"
     * pick. The bundle, the assignee calls and callAssignUserBLAPI all change it.
     */
    ArrayList<String> userIdList = new ArrayList<>();
    ArrayList<UserModel> usersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_assign_checklist);
        // initView looks views up by id, so it must run after setContentView has inflated the
        // layout.
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        tvInvite = findViewById(R.id.tvInvite);
        llInviteOrAdd = findViewById(R.id.ll_add_user_or_invite);
        etSearchEmail = findViewById(R.id.edt_email_search_text);
        etSearchText = findViewById(R.id.et_search_text);
        btn_assign = findViewById(R.id.btn_assign);
        tvNoProfiles = findViewById(R.id.txt_explore_profile_no_profiles);
        rvAssignUser = findViewById(R.id.rv_assign_user);
        // The layout manager must be attached before the adapter and scroll listener so the
        // listener can read positions from it.
        rvAssignUser.setLayoutManager(answersLayoutManager);
        assignChecklistAdapter = new AssignChecklistAdapter(this, profilesList, this, userIdList);
        rvAssignUser.setAdapter(assignChecklistAdapter);
        rvAssignUser.addOnScrollListener(paginationScrollListener);
        etSearchText.addTextChangedListener(searchTextListener);
        // Starts the first, unfiltered page request. It does not use any bundle value, so it can
        // start before getBundleData has run.
        isPagination = false;
        currentPage = 1;
        setGetProfilesAPIData("");
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        btn_assign.setOnClickListener(this);
        tvInvite.setOnClickListener(this);
        // The add-user row is changed only when an enterprise id is stored. Learners and members
        // have it hidden; other roles see it, labelled "Add User", which onClick uses to choose
        // the dialog over the invite screen.
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner)) || Pref.getValue(context, "account_type", "").equals(getString(R.string.member))) {
                llInviteOrAdd.setVisibility(View.GONE);
            } else {
                llInviteOrAdd.setVisibility(View.VISIBLE);
                tvInvite.setText("Add User");
            }
        }
        // Run last, after the adapter exists, because the assignee responses notify it.
        getBundleData();
    }

    public void getBundleData() {
        Intent intent = getIntent();
        // Callers put their extras in a nested Bundle under "bundle_data". With no such bundle,
        // neither mode is set up and tasksList stays null.
        Bundle bundle = intent.getBundleExtra("bundle_data");
        if (bundle != null) {
            if (bundle.containsKey("collectionId")) {
                collectionId = bundle.getString("collectionId");
                collectionName = bundle.getString("collectionName");
                // userDataList in the bundle maps to profileDetailList and profilesDataList maps
                // to usersDetailList. Only the second is read again in this class.
                profileDetailList = bundle.getParcelableArrayList("userDataList");
                usersDetailList = bundle.getParcelableArrayList("profilesDataList");
                // Adds each profile's Firebase id once, so the adapter can show who is already
                // assigned. For example, three profiles with ids a, b, a give the list [a, b].
                if (usersDetailList.size() != 0) {
                    for (int i = 0; i < usersDetailList.size(); i++) {
                        if (!userIdList.contains(String.valueOf(usersDetailList.get(i).getFirebase_uid()))) {
                            userIdList.add(String.valueOf(usersDetailList.get(i).getFirebase_uid()));
                        }
                    }
                }
                // Adds the collection's assigned ids from the server to those taken from the
                // bundle.
                getCourseAssigneeIdsAPI();
            }
            if (bundle.containsKey("tasksList")) {
                tasksList = bundle.getParcelableArrayList("tasksList");
                taskId = bundle.getString("taskId");
                checklistId = bundle.getString("checklistId");
                // Needs a non-empty tasksList, since get(0) throws on an empty list.
                collectionId = tasksList.get(0).getCollectionId();
                itemId = bundle.getString("itemId");
                // Loads the item's current assignees. That response replaces userIdList and clears
                // any picks.
                callGetBLAssigneesListAPI();
            }
        }
    }

    public void showAddUserDialog(Context context) {
        Dialog archiveDialog = new Dialog(context);
        try {
            archiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            archiveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            archiveDialog.setContentView(R.layout.dialog_add_user);
            archiveDialog.setCancelable(true);
            TextView tvTitle = archiveDialog.findViewById(R.id.tvTitle);
            // Kept in a field because roleSelectedListener reads it. It must be set before that
            // listener is attached further down.
            tvAlert = archiveDialog.findViewById(R.id.tvAlert);
            ImageView ivClose = archiveDialog.findViewById(R.id.ivClose);
            Button btnCancel = archiveDialog.findViewById(R.id.btn_cancel);
            Button btnAddUser = archiveDialog.findViewById(R.id.btn_add_user);
            EditText etEmail = archiveDialog.findViewById(R.id.edt_email_address);
            EditText etFullName = archiveDialog.findViewById(R.id.edt_full_name);
            EditText etUserName = archiveDialog.findViewById(R.id.edt_user_name);
            EditText etPassword = archiveDialog.findViewById(R.id.edt_password);
            Spinner spAccountType = archiveDialog.findViewById(R.id.sp_account_type);
            RadioGroup rgType = archiveDialog.findViewById(R.id.rgType);
            // Picks the role choices from the current account type: workspace manager gets the wm
            // list, admin the wa list, and any other type the wo list.
            String[] wo_list = getResources().getStringArray(R.array.wo_account_type);
            String[] wa_list = getResources().getStringArray(R.array.wa_account_type);
            String[] wm_list = getResources().getStringArray(R.array.wm_account_type);
            String currentAccountType = Pref.getValue(context, "account_type", "");
            if (currentAccountType.equals(getString(R.string.workspace_manager))) {
                spAccountType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, wm_list));
            } else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.admin))) {
                spAccountType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, wa_list));
            } else {
                spAccountType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, wo_list));
            }
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    archiveDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    archiveDialog.dismiss();
                }
            });
            spAccountType.setOnItemSelectedListener(roleSelectedListener);
            btnAddUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies every input into fields before validation, because callAddUsersAPI
                    // and the accept button of the validation alert read them later.
                    accountType = spAccountType.getSelectedItem().toString();
                    int selectedId = rgType.getCheckedRadioButtonId();
                    RadioButton radioButton = rgType.findViewById(selectedId);
                    email = etEmail.getText().toString();
                    password = etPassword.getText().toString();
                    fullName = etFullName.getText().toString();
                    userName = etUserName.getText().toString();
                    status = radioButton.getText().toString();
                    // Checks run in order: email, full name, user name, password. The first
                    // failure marks its field and keeps the dialog open.
                    if (!validateEmail(etEmail)) return;
                    if (!ValidationManager.isEditTextValid(etFullName)) {
                        etFullName.setError(getString(R.string.err_msg_valid_fullname));
                        etFullName.requestFocus();
                    } else if (!ValidationManager.isEditTextValid(etUserName)) {
                        etUserName.setError(getString(R.string.err_msg_valid_username));
                        etUserName.requestFocus();
                    } else {
                        if (!validatePassword(etPassword))
                            return;
                        // The form closes only after every local check passes. The server then
                        // decides whether the user is added directly, needs a confirmation, or is
                        // refused with a message.
                        archiveDialog.dismiss();
                        validateUserEmail(email);
                    }
                }
            });
            archiveDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the field is non-empty and passes the email check. Otherwise it shows
     * the matching error and moves focus there. On success it clears any earlier error.
     */
    public boolean validateEmail(EditText editText) {
        if (!ValidationManager.isEditTextValid(editText)) {
            editText.setError(getString(R.string.err_msg_empty_email));
            editText.requestFocus();
            return false;
        } else if (!ValidationManager.isValidEmail(editText)) {
            editText.setError(getString(R.string.err_msg_valid_email));
            editText.requestFocus();
            return false;
        } else
            editText.setError(null);
        return true;
    }

    /**
     * Same pattern as validateEmail: an empty field gets the empty-password message and a failed
     * rule gets the valid-password message.
     */
    public boolean validatePassword(EditText editText) {
        if (!ValidationManager.isEditTextValid(editText)) {
            editText.setError(getString(R.string.err_msg_empty_password));
            editText.requestFocus();
            return false;
        } else if (!ValidationManager.isValidPassWord(editText)) {
            editText.setError(getString(R.string.err_msg_valid_password));
            editText.requestFocus();
            return false;
        } else
            editText.setError(null);
        return true;
    }

    AdapterView.OnItemSelectedListener roleSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
            // Shows the warning text only while the selected role equals the workspace-manager
            // string. Any other choice hides it again.
            if (parent.getItemAtPosition(i).equals(getString(R.string.ws_manager))) {
                tvAlert.setVisibility(View.VISIBLE);
            } else {
                tvAlert.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tvInvite:
                // The label set in initView decides the action: "Add User" opens the form, any
                // other text opens the invite screen for the stored workspace.
                if (tvInvite.getText().toString().equals("Add User")) {
                    showAddUserDialog(this);
                } else {
                    String workSpaceDetails = Pref.getValue(context, "workSpaceDetails", "");
                    // The stored workspace is JSON and Gson turns it back into the entity. Its
                    // logo is passed only when non-empty.
                    ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workSpaceData = new Gson().fromJson(workSpaceDetails, ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity.class);
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(workSpaceData.getWorkspaceLogo())) {
                        bundle.putString("workspace_logo", workSpaceData.getWorkspaceLogo());
                    }
                    bundle.putString("name", workSpaceData.getName());
                    bundle.putString("creator", workSpaceData.getAdminEmail());
                    bundle.putString("invite_link", workSpaceData.getInviteLink());
                    bundle.putString("id", workSpaceData.getId());
                    bundle.putBoolean("isFromCreateWorkSpace", true);
                    Navigator.startNewActivity(context, new NewWorkSpaceInviteScreenActivity(), bundle, false, false);
                }
                break;
            case R.id.btn_assign:
                // Checks run in order: an empty list shows "No users found", no picks shows
                // "Select any user to assign". After that, a null tasksList (collection mode)
                // returns the picks to the caller, and task mode sends them to the server.
                if (profilesList.size() != 0) {
                    if (userDataList.size() != 0) {
                        if (tasksList == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("collectionId", collectionId);
                            // The cast holds because userDataList is created as an ArrayList and
                            // never replaced.
                            bundle.putParcelableArrayList("userDataList", (ArrayList<? extends Parcelable>) userDataList);
                            Navigator.setIntentResult(context, bundle);
                        } else {
                            callAssignUserBLAPI();
                        }
                    } else
                        AlertUtils.showSimpleAlert(context, "", "Select any user to assign");
                } else
                    AlertUtils.showSimpleAlert(context, "", "No users found");
                break;
        }
    }

    public void callAssignUserBLAPI() {
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");
        ArrayList<String> itemIds = new ArrayList<>();
        // The call assigns users to exactly one item: the itemId from the bundle.
        itemIds.add(itemId);
        // userIdList is rebuilt from the picks only, so it lists just the users being sent. For
        // example, picks A and B make it [A, B], whatever it held before.
        userIdList.clear();
        for (int i = 0; i < userDataList.size(); i++) {
            userIdList.add(userDataList.get(i).getFirebase_uid());
        }
        AssignUserBLModel assignUserModel = new AssignUserBLModel();
        assignUserModel.setCollectionId(collectionId);
        assignUserModel.setChecklistId(checklistId);
        assignUserModel.setWorkspaceId(workSpaceId);
        AssignUserBLModel.StepEditAnswerResponseModel step = new AssignUserBLModel.StepEditAnswerResponseModel();
        // The action "before" and step id "1" are sent as fixed values on every call.
        step.setAction("before");
        step.setActionStepId("1");
        step.setItemIds(itemIds);
        step.setUserIds(userIdList);
        assignUserModel.setStep(step);
        APICalls apiCalls = new APICalls(context);
        apiCalls.callAssignUsertoBLAPI(context, assignUserModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setAssignUsersResponseData((Response<AssignUserResponseModel>) object);
            }
        });
    }

    private void setAssignUsersResponseData(Response<AssignUserResponseModel> response) {
        // On success, returns tasksList and taskId with isAssigned set to true, so the caller can
        // tell an assignment was made.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
            bundle.putString("taskId", taskId);
            bundle.putBoolean("isAssigned", true);
            Navigator.setIntentResult(context, bundle);
        } else if (response.code() == 401) {
            // On 401 the stored tokens are renewed through refreshToken.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    // Error bodies are read as JSON with a "message" field. If reading or parsing
                    // fails, the generic response error is shown instead.
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String errorMsg = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    public void getCourseAssigneeIdsAPI() {
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");
        APICalls apiCalls = new APICalls(context);
        // Asks for the ids already assigned to the collection in the current workspace.
        apiCalls.callGetCourseAssigneeIdsAPI(context, collectionId, workSpaceId, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetAssigneesAPIResponseData((Response<AllMembersResponseModel>) object);
            }
        });
    }

    private void setGetAssigneesAPIResponseData(Response<AllMembersResponseModel> response) {
        if (response.body() != null) {
            // Success is judged by the status inside the body, not by the HTTP code.
            if (response.body().getStatus() == 200) {
                progressUtils.dismissProgressDialog();
                // addAll keeps ids already added from the bundle, so an id can appear twice. The
                // code only checks membership with contains, so duplicates do not change the
                // result.
                userIdList.addAll(response.body().getAssigeUserIds());
                assignChecklistAdapter.notifyDataSetChanged();
            } else if (response.errorBody() != null) {
                try {
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String errorMsg = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // With no body, a 400 shows the server's message and every other code shows the
            // generic error. In both cases the list is swapped for the no-profiles text.
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorBody = new JSONObject(response.errorBody().string());
                        String errorMsg = errorBody.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvAssignUser.setVisibility(View.GONE);
                    } catch (IOException | JSONException e) {
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvAssignUser.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    tvNoProfiles.setVisibility(View.VISIBLE);
                    rvAssignUser.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                tvNoProfiles.setVisibility(View.VISIBLE);
                rvAssignUser.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    public void setGetProfilesAPIData(String search_cont) {
        ExploreRequestModel exploreRequest = new ExploreRequestModel();
        exploreRequest.workspace_id = Pref.getValue(context, "workSpaceId", "");
        // Each request carries the stored workspace and enterprise ids plus the page held in
        // currentPage, so callers must set currentPage first.
        exploreRequest.enterprise_id = (Pref.getValue(context, "enterprise_id", ""));
        exploreRequest.flag = false;
        exploreRequest.page = currentPage;
        // A search term is sent only when non-empty. It also turns pagination off so the response
        // replaces the list; loadMoreItems turns it back on after this call.
        if (!TextUtils.isEmpty(search_cont)) {
            isPagination = false;
            exploreRequest.search_cont = search_cont;
        }
        callGetProfilesAPI(exploreRequest);
    }

    public void callGetProfilesAPI(ExploreRequestModel exploreRequest) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callLMUsersAPI(context, exploreRequest, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetProfilesAPIResponseData((Response<WorkSpaceProfilesResponseModel>) object);
            }
        });
    }

    private void setGetProfilesAPIResponseData(Response<WorkSpaceProfilesResponseModel> response) {
        if (response.body() != null) {
            // As with the assignee call, the body's status field decides success.
            if (response.body().getStatus() == 200) {
                isLoading = false;
                // A new search or reload clears the list first. A scroll load appends, so page 2
                // follows the page-1 rows.
                if (!isPagination) {
                    profilesList.clear();
                }
                profilesList.addAll(response.body().getData().getProfiles());
                // The server's page numbers replace the local ones. For example, current 2 of
                // total 3 leaves isLastPage false, and current 3 of 3 sets it true, which the
                // scroll listener reads.
                totalPages = response.body().getData().getTotal_pages();
                currentPage = response.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;
                // An empty result after a replace shows the no-profiles text instead of the list.
                if (profilesList.size() > 0) {
                    assignChecklistAdapter.notifyDataSetChanged();
                    tvNoProfiles.setVisibility(View.GONE);
                    rvAssignUser.setVisibility(View.VISIBLE);
                } else {
                    tvNoProfiles.setVisibility(View.VISIBLE);
                    rvAssignUser.setVisibility(View.GONE);
                }
            } else if (response.errorBody() != null) {
                try {
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String errorMsg = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorBody = new JSONObject(response.errorBody().string());
                        String errorMsg = errorBody.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvAssignUser.setVisibility(View.GONE);
                    } catch (IOException | JSONException e) {
                        tvNoProfiles.setVisibility(View.VISIBLE);
                        rvAssignUser.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    tvNoProfiles.setVisibility(View.VISIBLE);
                    rvAssignUser.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                tvNoProfiles.setVisibility(View.VISIBLE);
                rvAssignUser.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    public TextWatcher searchTextListener = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            searchText = editable.toString();
            // Each keystroke cancels the pending search and schedules a new one, so typing "abc"
            // quickly sends one request 1500 ms after the last key.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    };

    // Debounced search: reloads the first page with the current search text
    Runnable runnable = () -> {
        // Sets isLoading so scrolling during the search does not also ask for a page.
        isLoading = true;
        currentPage = 1;
        isPagination = false;
        setGetProfilesAPIData(searchText);
    };

    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(answersLayoutManager) {

        // Sets the flags so the response appends, and so no second page is requested while this
        // one loads. The page number is moved forward before it is read in setGetProfilesAPIData,
        // and pagination is set again after it because a search text turns it off there.
        protected void loadMoreItems() {
            isPagination = true;
            isLoading = true;
            ++currentPage;
            setGetProfilesAPIData(searchText);
            isPagination = true;
        }

        // These getters hand the listener the paging state that the profiles response last stored.
        public int getTotalPageCount() {
            return totalPages;
        }

        public boolean isLastPage() {
            return isLastPage;
        }

        public boolean isLoading() {
            return isLoading;
        }
    };

    public void validateUserEmail(String email) {
        // Asks the server whether this email already belongs to the enterprise or workspace,
        // scoped by the stored ids.
        HashMap<String, String> inputData = new HashMap<>();
        inputData.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        inputData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        inputData.put("email", email);
        APICalls apiCalls = new APICalls(context);
        apiCalls.callValidateEmailAPI(context, inputData, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setValidateEmailResponseData((Response<ValidateEmailResponseModel>) object);
            }
        });
    }

    private void setValidateEmailResponseData(Response<ValidateEmailResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            ValidateEmailResponseModel.DataBean dataBean = response.body().getData();
            // The first true flag wins, in this order. Existing enterprise or workspace members
            // get a confirmation dialog. Another enterprise or free workspaces only show the
            // server's message. A new user is added straight away. If no flag is true, nothing
            // more happens.
            if (dataBean.isExist_in_enterprise()) {
                showUserValidationAlert(context, "The user is already exist in this enterprise.");
            } else if (dataBean.isExist_in_enterprise_workspace()) {
                showUserValidationAlert(context, "The user is already exists in this workspace.");
            } else if (dataBean.isExist_in_other_enterprise()) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (dataBean.isHas_free_workspaces()) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (dataBean.isIs_new_user()) {
                callAddUsersAPI();
            }
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String errorMsg = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    public void callAddUsersAPI() {
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");
        ArrayList<String> workSpaceIds = new ArrayList<>();
        workSpaceIds.add(workSpaceId);
        AddUserModel addUserModel = new AddUserModel();
        // Every value comes from the fields filled by the add-user form's click handler.
        addUserModel.setEmail(email);
        addUserModel.setPassword(password);
        addUserModel.setEnterprise_id(Pref.getValue(context, "enterprise_id", ""));
        addUserModel.setWorkspace_ids(workSpaceIds);
        addUserModel.setUsername(userName);
        addUserModel.setFull_name(fullName);
        // Maps the spinner label to the role sent. A label that matches none of these leaves the
        // role unset.
        if (accountType.equals("Workspace Manager")) {
            addUserModel.setRole("workspace_manager");
        } else if (accountType.equals("Workspace Owner")) {
            addUserModel.setRole(getString(R.string.owner));
        } else if (accountType.equals("Workspace Admin")) {
            addUserModel.setRole(getString(R.string.admin));
        } else if (accountType.equals("Workspace Learner")) {
            addUserModel.setRole(getString(R.string.learner));
        } else if (accountType.equals("Workspace Member")) {
            addUserModel.setRole(getString(R.string.member));
        }
        // Only the radio label "Active" gives "user_active"; any other label gives
        // "user_inactive".
        if (status.equals("Active")) {
            addUserModel.setStatus("user_active");
        } else {
            addUserModel.setStatus("user_inactive");
        }
        APICalls apiCalls = new APICalls(context);
        apiCalls.callAddUsersAPI(context, addUserModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setAddUserResponseData((Response<WorkspacePermissionResponseModel>) object);
            }
        });
    }

    private void setAddUserResponseData(Response<WorkspacePermissionResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // The alert is kept in addUserAlert so its click listener can close it.
            addUserAlert = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), AddUserAlertClickListener);
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String errorMsg = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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
     * Closing the success alert reloads page one with no search term, so the new user can appear
     * in the list.
     */
    private View.OnClickListener AddUserAlertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addUserAlert.dismiss();
            isPagination = false;
            currentPage = 1;
            setGetProfilesAPIData("");
        }
    };

    @SuppressLint("SetTextI18n")
    public Dialog showUserValidationAlert(Context context, String headerMsg) {
        // Built on the archive dialog layout with the title in red and centred. The accept button
        // sends the add-user call with the stored form values.
        addUserValidationAlert = new Dialog(context);
        try {
            addUserValidationAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addUserValidationAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addUserValidationAlert.setContentView(R.layout.dialog_archive);
            TextView tvTitle = addUserValidationAlert.findViewById(R.id.tvTitle);
            TextView tvMessage = addUserValidationAlert.findViewById(R.id.tvMessage);
            Button btnOk = addUserValidationAlert.findViewById(R.id.btnOk);
            TextView btnCancel = addUserValidationAlert.findViewById(R.id.btnCancel);
            tvMessage.setGravity(Gravity.CENTER);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextColor(context.getResources().getColor(R.color.colorRedDark));
            tvTitle.setText(headerMsg);
            tvMessage.setText(context.getString(R.string.user_validation_msg));
            btnOk.setText(context.getString(R.string.accept));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserValidationAlert.dismiss();
                    callAddUsersAPI();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserValidationAlert.dismiss();
                }
            });
            addUserValidationAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is returned even if building it threw and it was never shown.
        return addUserValidationAlert;
    }

    public void callGetBLAssigneesListAPI() {
        String workspaceId = Pref.getValue(context, "workSpaceId", "");
        HashMap<String, String> inputParams = new HashMap<>();
        // The item id is passed as its own argument; workspace, collection and checklist ids go in
        // the map.
        inputParams.put("workspaceId", workspaceId);
        inputParams.put("collectionId", collectionId);
        inputParams.put("checklistId", checklistId);
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetAssigneesAPI(context, itemId, inputParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setChecklistResponseData((Response<AssigneesResponseModel>) object);
            }
        });
    }

    private void setChecklistResponseData(Response<AssigneesResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // The server's assignee ids replace userIdList and any picks are dropped, so the
            // adapter shows the item's current assignees.
            userIdList.clear();
            userDataList.clear();
            userIdList.addAll(response.body().getTask().getUserIds());
            assignChecklistAdapter.notifyDataSetChanged();
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String errorMsg = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    public void refreshToken() {
        HashMap<String, String> inputparams = new HashMap<>();
        // Sends the stored refresh token. A success stores both the new JWT and the new refresh
        // token.
        inputparams.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, inputparams, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLoginData.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginData.getRefreshToken());
        } else {
            progressUtils.dismissProgressDialog();
            // A failure with a body shows its message. With no body, a 400 uses the error body's
            // "message" and anything else shows the generic error.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject errorBody = new JSONObject(response.errorBody().string());
                            String errorMsg = errorBody.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", errorMsg);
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

    @Override
    public void onChecked(int position) {
        // Adds the profile at the adapter position. This relies on the adapter's positions
        // matching profilesList.
        userDataList.add(profilesList.get(position));
        Log.d("onChecked userList", userDataList.size() + "");
    }

    @Override
    public void onUnChecked(int position) {
        // remove works by equals and takes out the first matching profile.
        userDataList.remove(profilesList.get(position));
        Log.d("onUnChecked userList", userDataList.size() + "");
    }

    /**
     * The header's "Everyone in ..." box picks every listed user not assigned before, or none.
     */
    @Override
    public void onMultiChecked(int position) {
        for (ProfileResponseModel profile : profilesList) {
            // Skips profiles already picked and users already assigned. For example, with A picked
            // and B assigned, ticking "Everyone" over A, B, C adds only C.
            if (!userDataList.contains(profile) && !userIdList.contains(profile.getFirebase_uid())) {
                userDataList.add(profile);
            }
        }
    }

    @Override
    public void onMultiUnChecked(int position) {
        // Clears every pick, including ones ticked one by one before the header box.
        userDataList.clear();
    }
}
