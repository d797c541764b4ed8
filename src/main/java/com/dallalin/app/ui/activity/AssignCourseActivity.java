/*
 * Loads the collection on start for its name and item ids, keeps the members, groups and dates
 * that the picker screens return, and on Assign builds the user list for one assign request.
 * Picked members go in first by Firebase uid. Then each picked group's member ids are fetched one
 * request at a time, chained through groupIndex, with duplicates dropped. The assignment is sent
 * only after the last group has answered 200. Every network method stores itself in pendingCall
 * before sending, and a 401 reply goes to refreshToken.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ApiClient1;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.AssignUserBLModel;
import com.dallalin.app.network.responseModel.AllMembersResponseModel;
import com.dallalin.app.network.responseModel.AssignUserResponseModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommunityResponseModel;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.network.responseModel.UsersDetailResponseModel;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Assigns a course (learning map), opened with only "collectionId". The members and groups to
 * assign are picked on AssignOptionsActivity, AssignChecklistActivity (201) and AssignGroupActivity
 * (211), and the duration on DurationActivity (203); their results are kept here. Assigning sends
 * every picked member, and every member of the picked groups, to assign_user_BL for all the
 * course's items.
 */
public class AssignCourseActivity extends TokenRetryActivity implements View.OnClickListener {

    /**
     * Request code of AssignOptionsActivity, the members-or-groups chooser.
     */
    private static final int ASSIGN_OPTIONS = 210;

    ImageView img_back;
    TextView tvTitle, tvMembers, tvGroups, tvDuration;
    RelativeLayout rlAssignOptions;
    Button btn_assign;

    /**
     * collectionId comes from the launching Bundle, while collectionName stays empty until the
     * collection reply arrives, so a picker opened before then receives an empty name.
     */
    String collectionId = "", collectionName = "";
    /**
     * Start and end of the assignment in UTC ("yyyy-MM-dd'T'HH:mm:ss'Z'"), empty until picked.
     */
    String startDate = "", endDate = "";
    /**
     * Replaced as a whole by the collection reply; while it is still empty, an assignment carries
     * no item ids.
     */
    List<ItemsResponseModel> itemList = new ArrayList<>();

    /**
     * Passed on as "userDataList"; the pickers read it but none of them fills it.
     */
    ArrayList<UsersDetailResponseModel> userDataList = new ArrayList<>();
    /**
     * The members picked so far, passed on as "profilesDataList" so the pickers start from them.
     */
    ArrayList<ProfileResponseModel> profilesDataList = new ArrayList<>();
    /**
     * Picked groups, kept free of repeats by id; their members are looked up only when Assign is
     * pressed, not when the group is picked.
     */
    ArrayList<CommunityResponseModel.DataBean> groupList = new ArrayList<>();

    /**
     * Firebase uids sent in the assignment, and the next group whose members are still to be
     * added to them.
     */
    ArrayList<String> assignUserIds = new ArrayList<>();
    /**
     * Reset to 0 on each Assign press and advanced only after a group's members arrive with a 200.
     */
    int groupIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_assign_course);
        // Wires the listeners and shows the empty selection before the collection request starts,
        // so the counters read 0 at first.
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.txt_lm_title);
        rlAssignOptions = findViewById(R.id.rl_assign_options);
        tvMembers = findViewById(R.id.txt_members_count);
        tvGroups = findViewById(R.id.txt_groups_count);
        tvDuration = findViewById(R.id.txt_duration);
        btn_assign = findViewById(R.id.btn_assign);

        img_back.setOnClickListener(this);
        rlAssignOptions.setOnClickListener(this);
        tvMembers.setOnClickListener(this);
        tvGroups.setOnClickListener(this);
        tvDuration.setOnClickListener(this);
        btn_assign.setOnClickListener(this);

        showSelection();
        getBundleData();
    }

    public void getBundleData() {
        // Requires a Bundle extra "bundle_data"; without it getBundleExtra returns null and this
        // line throws.
        collectionId = getIntent().getBundleExtra("bundle_data").getString("collectionId");
        // The name (passed on to the pickers) and the items (sent in the assignment) come from the
        // collection itself.
        callChecklistAPI();
    }

    private void showSelection() {
        // The counts show only direct picks and picked groups, not the number of users that a
        // group expands to.
        tvMembers.setText(profilesDataList.size() + " member(s)");
        tvGroups.setText(groupList.size() + " group(s)");
        // There are three states: no start shows a prompt, a start alone shows one line, and both
        // dates show two lines. An end without a start cannot occur, because endDate is set only
        // together with startDate.
        if (startDate.equals("")) {
            tvDuration.setText("Set start and end date");
        } else if (endDate.equals("")) {
            tvDuration.setText("Starts " + convertToLocal(startDate));
        } else {
            tvDuration.setText("Starts " + convertToLocal(startDate) + "\nEnds " + convertToLocal(endDate));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.rl_assign_options:
                // The options chooser and the members picker get the same four extras and differ
                // only in request code, so either result lands in the same branch of
                // onActivityResult.
                Bundle optionsBundle = new Bundle();
                optionsBundle.putString("collectionId", collectionId);
                optionsBundle.putString("collectionName", collectionName);
                optionsBundle.putParcelableArrayList("userDataList", userDataList);
                optionsBundle.putParcelableArrayList("profilesDataList", profilesDataList);
                Navigator.startNewActivity(context, new AssignOptionsActivity(), optionsBundle, ASSIGN_OPTIONS);
                break;

            case R.id.txt_members_count:
                Bundle membersBundle = new Bundle();
                membersBundle.putString("collectionId", collectionId);
                membersBundle.putString("collectionName", collectionName);
                membersBundle.putParcelableArrayList("userDataList", userDataList);
                membersBundle.putParcelableArrayList("profilesDataList", profilesDataList);
                Navigator.startNewActivity(context, new AssignChecklistActivity(), membersBundle, 201);
                break;

            case R.id.txt_groups_count:
                Bundle groupsBundle = new Bundle();
                groupsBundle.putString("collectionId", collectionId);
                // The current groups are passed so the group picker starts from them.
                groupsBundle.putParcelableArrayList("groupList", groupList);
                Navigator.startNewActivity(context, new AssignGroupActivity(), groupsBundle, 211);
                break;

            case R.id.txt_duration:
                // Without "checklistIdList" the duration screen only returns the dates it was
                // given or that were picked, and sends nothing to the server.
                Bundle durationBundle = new Bundle();
                durationBundle.putString("collectionId", collectionId);
                // The current dates are passed, empty when none has been picked, so the screen can
                // start from them.
                durationBundle.putString("startDate", startDate);
                durationBundle.putString("endDate", endDate);
                Navigator.startNewActivity(context, new DurationActivity(), durationBundle, 203);
                break;

            case R.id.btn_assign:
                // Nothing is sent when both lists are empty; a picked group is enough even with no
                // member picked.
                if (profilesDataList.size() == 0 && groupList.size() == 0) {
                    AlertUtils.showSimpleAlert(context, "", "Select members or groups to assign");
                } else {
                    // Rebuilt from scratch on every press, so pressing Assign again after a failed
                    // group request starts over instead of adding to a partial list.
                    assignUserIds.clear();
                    // Example: picked members A and B plus one group holding B and C end up as [A,
                    // B, C] once the group's ids are merged.
                    for (int i = 0; i < profilesDataList.size(); i++) {
                        addAssignUserId(profilesDataList.get(i).getFirebase_uid());
                    }
                    // Restarts the group chain at the first group; with no groups,
                    // getNextGroupMembers sends the assignment at once.
                    groupIndex = 0;
                    getNextGroupMembers();
                }
                break;
        }
    }

    /**
     * Request 201 (members) returns "userDataList", 211 (groups) returns "groupList", the options
     * screen may return both, and 203 returns the dates as local "MM/dd/yyyy hh:mm a" text. The
     * picks returned are added to those made before (a picker shows those ticked and locked). A
     * cancelled screen leaves the selection as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers cancelled screens and any other result code; data is read only after this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bundle extras = data.getExtras();
        switch (requestCode) {
            // The three request codes share one branch, so whichever keys a screen returns are
            // merged the same way.
            case ASSIGN_OPTIONS:
            case 201:
            case 211:
                if (extras.containsKey("userDataList")) {
                    for (ProfileResponseModel profile : extras.<ProfileResponseModel>getParcelableArrayList("userDataList")) {
                        // Matches by Firebase uid, so a profile picked again, even as a different
                        // object, is not added twice, and earlier entries keep their position.
                        if (!profilesDataList.stream().anyMatch(p -> p.getFirebase_uid().equals(profile.getFirebase_uid()))) {
                            profilesDataList.add(profile);
                        }
                    }
                }
                if (extras.containsKey("groupList")) {
                    for (CommunityResponseModel.DataBean group : extras.<CommunityResponseModel.DataBean>getParcelableArrayList("groupList")) {
                        // Groups are matched by id under the same rule.
                        if (!groupList.stream().anyMatch(g -> g.getId().equals(group.getId()))) {
                            groupList.add(group);
                        }
                    }
                }
                break;

            case 203:
                // The end date is taken only when the start converts to something non-empty; a
                // blank or unconvertible start leaves both stored dates unchanged.
                String start = toUTC(extras.getString("startDate"));
                if (!start.equals("")) {
                    startDate = start;
                    // An end left empty on the duration screen comes back as a blank, which does
                    // not convert.
                    endDate = toUTC(extras.getString("endDate"));
                }
                break;
        }
        // Runs for every accepted result, so the counters and the duration text follow the merged
        // state.
        showSelection();
    }

    /**
     * The duration screen returns picked dates as 12-hour text ("05/20/2030 03:00 PM"), as
     * convertToUTC reads it. Anything else gives "".
     */
    private String toUTC(String localDate) {
        // Blank text returns "" before parsing, so strings of only spaces never reach
        // convertToUTC.
        if (localDate.trim().isEmpty()) {
            return "";
        }
        // No zone is set on inputFormat, so the text is read in the device's default time zone; on
        // a device at UTC+2, "05/20/2030 03:00 PM" becomes "2030-05-20T13:00:00Z".
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over, which sends such text to convertToUTC.
        inputFormat.setLenient(false);
        try {
            Date date = inputFormat.parse(localDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return outputFormat.format(date);
        } catch (ParseException e) {
            // Text that does not fit the 12-hour pattern is handed to convertToUTC as a second
            // attempt.
            return convertToUTC(localDate);
        }
    }

    private void addAssignUserId(String userId) {
        // Keeps first-seen order and drops repeats, so a user who is both picked and in a group,
        // or in two groups, is sent once.
        if (!assignUserIds.contains(userId)) {
            assignUserIds.add(userId);
        }
    }

    /**
     * Adds the members of the picked groups one group at a time, then sends the assignment.
     */
    private void getNextGroupMembers() {
        // Each call handles one group, and the chain continues only from the success branch of the
        // members callback, so groups are fetched strictly in list order.
        if (groupIndex < groupList.size()) {
            callGroupMembersAPI(groupList.get(groupIndex).getId());
        } else {
            // Reached only after every group has answered 200, or at once when no group is picked.
            callAssignCourseAPI();
        }
    }

    //--------Collection API------------------

    public void callChecklistAPI() {
        // Stored before sending, so running pendingCall repeats this exact request.
        pendingCall = this::callChecklistAPI;
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The callback receives an Object, which is cast here to the collection reply
                // type.
                setChecklistResponseData((Response<ChecklistResponseModel>) response);
            }
        });
    }

    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        // Only a 200 fills the name and the items; any other code leaves itemList as it was.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collectionObj = response.body().getData().getCollection();
            collectionName = collectionObj.getName();
            tvTitle.setText(collectionName);
            itemList = collectionObj.getItems();
        } else if (response.code() == 401) {
            // The progress dialog is left open in this branch, unlike the other two.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    //--------Group members API------------------

    /**
     * The ids of a group's members: .../api/community/{communityId}/allMembers?workspaceId=.
     */
    public void callGroupMembersAPI(final String communityId) {
        // The lambda captures communityId, so running pendingCall again fetches the same group,
        // and the chain resumes from there because groupIndex was not advanced.
        pendingCall = () -> callGroupMembersAPI(communityId);
        // Shown once for each group, and closed at the top of both callbacks whatever the reply
        // code.
        progressUtils.showProgressDialog();
        // The workspace id comes from the preferences and is empty when none is stored.
        String url = "https://functions.example/api/community/" + communityId + "/allMembers?workspaceId=" + Pref.getValue(context, "workSpaceId", "");
        ApiClient1.getClient().get_all_members(getAuthTokenFirebase(context), url).enqueue(new Callback<AllMembersResponseModel>() {
            @Override
            public void onResponse(Call<AllMembersResponseModel> call, Response<AllMembersResponseModel> response) {
                progressUtils.dismissProgressDialog();
                // A 500, any other error code and a network failure all stop the chain: groupIndex
                // is not advanced and the assignment is not sent.
                if (response.code() == 500) {
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
                } else if (response.code() == 200) {
                    // Member ids are merged into the same list, free of repeats, as the picked
                    // members' Firebase uids.
                    for (String memberId : response.body().getMemberIds()) {
                        addAssignUserId(memberId);
                    }
                    // Advanced only here, so a group counts as done only after its members have
                    // been added.
                    groupIndex++;
                    getNextGroupMembers();
                } else if (response.code() == 401) {
                    refreshToken();
                } else {
                    AlertUtils.showErrorMessage(context, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<AllMembersResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
            }
        });
    }

    //--------Assign API------------------

    /**
     * Sends the users for every item of the course, with the fixed action "before" and action
     * step "1" that the other assign screens send. There is no checklist yet, so none is named;
     * the start and end dates go with the step when they were picked.
     */
    public void callAssignCourseAPI() {
        pendingCall = this::callAssignCourseAPI;
        // Item ids follow the order of the collection's items.
        ArrayList<String> itemIds = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            itemIds.add(itemList.get(i).getId());
        }
        AssignUserBLModel assignUserModel = new AssignUserBLModel();
        assignUserModel.setCollectionId(collectionId);
        assignUserModel.setWorkspaceId(Pref.getValue(context, "workSpaceId", ""));
        AssignUserBLModel.StepEditAnswerResponseModel step = new AssignUserBLModel.StepEditAnswerResponseModel();
        step.setAction("before");
        step.setActionStepId("1");
        step.setItemIds(itemIds);
        step.setUserIds(assignUserIds);
        // Each date is set only when it was picked, so an unpicked date is left unset rather than
        // sent empty.
        if (!startDate.equals("")) {
            step.setStartDate(startDate);
        }
        if (!endDate.equals("")) {
            step.setEndDate(endDate);
        }
        assignUserModel.setStep(step);

        APICalls apiCalls = new APICalls(context);
        apiCalls.callAssignUsertoBLAPI(context, assignUserModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setAssignCourseResponseData((Response<AssignUserResponseModel>) object);
            }
        });
    }

    private void setAssignCourseResponseData(Response<AssignUserResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // finish runs only when the alert is tapped, so the screen stays up until then.
            AlertUtils.showSimpleAlert(context, "", "Course assigned", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else if (response.code() == 401) {
            // As in the collection handler, a 401 leaves the dialog open and goes to refreshToken.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }
}
