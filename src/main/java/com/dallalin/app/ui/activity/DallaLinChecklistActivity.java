/*
 * Shows one collection and its items in a list, with a hidden bottom sheet of actions on it. Input
 * comes from the intent's "bundle_data" bundle and from the checklist API, which is fetched by
 * collection id. The API reply fills collectionObj and the isPublished, isDeleted and isFavorited
 * flags, and decides which options are visible. When a tasks list is passed in, the list shows
 * those tasks' steps, and ticking one calls the complete-task API and then the completed-tasks
 * API. Handlers that get a 401 store the call to repeat in retryAction and call refreshToken,
 * which saves new tokens and replays that call.
 */
package com.dallalin.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.responseModel.ArchiveCollectionResponse;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.CompleteTaskResponseModel;
import com.dallalin.app.network.responseModel.CompletedTaskResponseModel;
import com.dallalin.app.network.responseModel.DeleteCollectionResponse;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.ui.adapter.DallalinChecklistAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Receives every view click through onClick and the adapter's item callbacks through the
 * itemActions methods (checkOnChecklist, onItemClick, stepClick), so the adapter is always given
 * this activity as its listener.
 */
public class DallaLinChecklistActivity extends BaseActivity implements View.OnClickListener, DallalinChecklistAdapter.itemActions {

    ImageView ivBack, ivEdit, ivSwipeUp, ivSwipeUpSheet;
    TextView tvAsk, tvDallalinName, tvUserName, tvCollectionName, tvCollectionDesc, tvEdit, tvActivities, tvAssignees, tvAssignCourse, tvArchive, tvPublish, tvDelete, tvLMShare, tvRunChecklist, tvDuplicateLM;
    /**
     * Collection passed in the bundle; it fills the header type, description and name, and is
     * forwarded as a parcelable to the course checklist and completed screens.
     */
    CollectionsResponseModel collectionList;
    /**
     * Checklist passed in the bundle; its id identifies the checklist in the complete-task and
     * completed-tasks calls, and its name, when present, takes priority over the collection name
     * in the header.
     */
    ChecklistDataModel checklistDataList;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    RecyclerView rvChecklist;
    View view1;

    /**
     * collectionId starts empty and is set from the bundle's "collectionId" or from the first
     * task; every collection-level request sends it. completedTaskId keeps the last ticked item so
     * a retry after a token refresh can send it again.
     */
    String collectionId = "", collectionType, completedTaskId;
    /**
     * Assigned only by a 200 checklist reply; the edit, assignees and item-click paths serialise
     * it with Gson and read its fields, so they depend on that fetch having succeeded.
     */
    ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collectionObj;
    /**
     * Either the steps of the passed tasks sorted by index, or the items list from the checklist
     * reply; edit, assignees and item clicks all read it.
     */
    List<ItemsResponseModel> itemList = new ArrayList<>();
    /**
     * Non-null only when the bundle held "tasksList"; throughout the class null means the plain
     * collection view and non-null means the task view.
     */
    List<TasksResponseModel> tasksList;

    LinearLayout ll_swipe;
    DallalinChecklistAdapter dallalinChecklistAdapter;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * -1 means no step has been chosen yet; stepClick sets it, and the assignees option falls back
     * to position 0.
     */
    int selectedPos = -1;
    /**
     * isDeleted holds the archived state from the reply and is flipped by each successful archive
     * call; isPublished also changes when the publish screen returns a result.
     */
    boolean isPublished, isFavorited, isDeleted, isChecklistCompleted = false;
    FrameLayout frameBottomSheet;
    /**
     * Whichever confirmation dialog showArchiveAlert built last is stored in archiveDialog, which
     * is the one the OK and cancel listeners dismiss.
     */
    Dialog archiveDialog, deleteDialog;
    /**
     * Names the request to repeat after a token refresh: "completeTask", "completedTasks",
     * "delete" or "archive"; an empty value makes the refresh refetch the checklist.
     */
    private String retryAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_lm_checklist);
        // Must run after setContentView, because initView looks up views that only exist once the
        // layout is inflated.
        initView();
    }

    /**
     * Binds the header views and the list, then calls initOptions before getBundleData, because
     * getBundleData hides ivSwipeUp and ll_swipe, which only initOptions binds.
     */
    private void initView() {
        view1 = findViewById(R.id.view1);
        ivEdit = findViewById(R.id.ivEdit);
        tvAsk = findViewById(R.id.btn_lm_ask);
        tvDallalinName = findViewById(R.id.txt_lm_name);
        tvUserName = findViewById(R.id.txt_lm_username);
        tvCollectionName = findViewById(R.id.tvCollectionName);
        tvCollectionDesc = findViewById(R.id.tvCollectionDesc);
        ivBack = findViewById(R.id.img_lm_back);
        rvChecklist = findViewById(R.id.rv_lm_checklist);
        sectionedAdapter = new SectionedRecyclerViewAdapter();
        // A placeholder layout manager; the paths that set an adapter later install a fresh
        // LinearLayoutManager of their own.
        rvChecklist.setLayoutManager(new LinearLayoutManager(this));

        ivBack.setOnClickListener(this);
        tvAsk.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        initOptions();
        getBundleData();


    }

    /**
     * Sets up the options sheet to start hidden, with a peek height of 0 and hideable, so it shows
     * only when ivSwipeUp sets it to expanded, and the button in the sheet hides it again.
     */
    private void initOptions() {
        frameBottomSheet = findViewById(R.id.frame_lm_options);
        // BottomSheetBehavior.from throws if the frame's layout params carry no
        // BottomSheetBehavior, so the layout has to declare one on frame_lm_options.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);
        ll_swipe = findViewById(R.id.ll_swipe);
        ivSwipeUp = findViewById(R.id.ivSwipeUp);
        ivSwipeUpSheet = findViewById(R.id.ivSwipeUpSheet);
        tvEdit = findViewById(R.id.tv_edit);
        tvDelete = findViewById(R.id.tv_delete);
        tvAssignees = findViewById(R.id.tv_assignees);
        tvActivities = findViewById(R.id.tv_activities);
        tvAssignCourse = findViewById(R.id.tv_assign_course);
        tvArchive = findViewById(R.id.tv_archive);
        tvPublish = findViewById(R.id.tv_publish);
        tvLMShare = findViewById(R.id.tv_lm_share);
        tvRunChecklist = findViewById(R.id.tv_run_checklist);
        tvDuplicateLM = findViewById(R.id.tv_duplicate);
        tvActivities.setOnClickListener(this);
        tvAssignCourse.setOnClickListener(this);
        tvAssignees.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        tvLMShare.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvRunChecklist.setOnClickListener(this);
        ivSwipeUp.setOnClickListener(this);
        ivSwipeUpSheet.setOnClickListener(this);
        tvArchive.setOnClickListener(this);
        tvDuplicateLM.setOnClickListener(this);
    }


    /*
     * Get checklist details data
     * */

    public void getBundleData() {
        // Reads the bundle keys in a fixed order: collectionId starts a fetch, checklistDataList
        // is stored, tasksList builds the task view, and collectionList fills the header. The last
        // check is a separate if, not an else, so several keys can apply together.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                if (bundle.containsKey("collectionId")) {
                    collectionId = bundle.getString("collectionId");
                    callChecklistAPI();
                }
                if (bundle.containsKey("checklistDataList")) {
                    checklistDataList = bundle.getParcelable("checklistDataList");
                }
                // In the task view the swipe handle, divider and swipe bar are hidden, so the
                // options sheet cannot be opened there.
                if (bundle.containsKey("tasksList")) {
                    ivSwipeUp.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    ll_swipe.setVisibility(View.GONE);
                    itemList.clear();
                    tasksList = bundle.getParcelableArrayList("tasksList");
                    // The collection id comes from the first task, so this path needs at least one
                    // task or get(0) throws.
                    collectionId = tasksList.get(0).getCollectionId();

                    // Accounts other than the learner type fetch the checklist; its reply leaves
                    // this adapter alone because tasksList is set. Learners make no call, so the
                    // header comes from checklistDataList, which must then be present, and from
                    // the task count, e.g. "4 item(s)".
                    if (!Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                        callChecklistAPI();
                    } else {
                        tvCollectionName.setText(checklistDataList.getName());
                        tvUserName.setText(tasksList.size() + " item(s)");
                    }
                    for (int i = 0; i < tasksList.size(); i++) {
                        itemList.add(tasksList.get(i).getStep());
                    }
                    // Sorts ascending by index, returning -1, 1 or 0. For example, steps with
                    // indices 3, 1, 2 are shown as 1, 2, 3. Collections.sort is stable, so equal
                    // indices keep the order of tasksList.
                    Collections.sort(itemList, new Comparator<ItemsResponseModel>() {
                        @Override
                        public int compare(ItemsResponseModel orderModel1, ItemsResponseModel orderModel2) {
                            return orderModel1.getIndex() < orderModel2.getIndex() ? -1 : orderModel1.getIndex() > orderModel2.getIndex() ? 1 : 0;
                        }
                    });

                    // Read from the bundle's checklist before the adapter is built, so
                    // checklistDataList is required here for every account type.
                    isChecklistCompleted = checklistDataList.isIsCompleted();

                    rvChecklist.setLayoutManager(new LinearLayoutManager(context));
                    // The task-view adapter gets both the sorted steps and the raw tasks, plus the
                    // completion flag at the time it is built.
                    dallalinChecklistAdapter = new DallalinChecklistAdapter(context, itemList, tasksList, isChecklistCompleted, this);
                    rvChecklist.setAdapter(dallalinChecklistAdapter);
                }if (bundle.containsKey("collectionList")) {
                    collectionList = bundle.getParcelable("collectionList");
                    if (collectionList != null) {
                        collectionType = collectionList.getType();
                        tvCollectionDesc.setText(collectionList.getDescription());
                        // Names of 30 characters or more are cut to their first 29 characters plus
                        // "...". For example, a 40-character name is shown as 32 characters.
                        // setChecklistResponseData applies the same rule.
                        if (collectionList.getName().length() < 30) {
                            tvDallalinName.setText(collectionList.getName());
                        } else {
                            tvDallalinName.setText(collectionList.getName().substring(0, 29) + "...");
                        }
                    }
                }
            }
        }
    }

    /*
     * On view clicks
     * */

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.img_lm_back:
                finish();
                break;

            case R.id.btn_lm_ask:
                Bundle bundle = new Bundle();
                // Passes the header text, which may be the truncated "..." form, not the full
                // collection name.
                bundle.putString("DallalinName", tvDallalinName.getText().toString());
                bundle.putString("DallalinID", collectionId);
                Navigator.startNewActivity(context, new DallaLinHomeActivity(), bundle, false, false);
                break;

            case R.id.ivEdit:
            case R.id.tv_edit:
                Bundle bundleEdit = new Bundle();
                // The edit screen gets the items and the fields of collectionObj, both separately
                // and as Gson JSON, so this needs a completed checklist fetch; the ivEdit icon
                // only becomes visible inside that reply. The cast works because itemList is an
                // ArrayList of parcelable items.
                bundleEdit.putParcelableArrayList("itemList", (ArrayList<? extends Parcelable>) itemList);
                bundleEdit.putString("collectionName", collectionObj.getName());
                bundleEdit.putString("collectionDesc", collectionObj.getDescription());
                bundleEdit.putString("collectionType", collectionObj.getType());
                bundleEdit.putString("collectionID", collectionObj.getId());
                bundleEdit.putString("collectionObj", new Gson().toJson(collectionObj));
                Navigator.startNewActivity(context, new StepsActivity(), bundleEdit, true, false);
                break;

            case R.id.ivSwipeUp:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            case R.id.ivSwipeUpSheet:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;

            case R.id.tv_assignees:
                // With no step chosen yet, the first item is used, so itemList must not be empty.
                if (selectedPos == -1) {
                    selectedPos = 0;
                }
                Bundle assigneesBundle = new Bundle();
                assigneesBundle.putParcelableArrayList("itemList", (ArrayList<? extends Parcelable>) itemList);
                assigneesBundle.putString("taskId", itemList.get(selectedPos).getId());
                // taskId and itemId both carry the same item id; checklistId is sent as an empty
                // string when the screen has no checklist.
                assigneesBundle.putString("itemId", itemList.get(selectedPos).getId());
                assigneesBundle.putString("collectionObj", new Gson().toJson(collectionObj));
                if (checklistDataList != null) {
                    assigneesBundle.putString("checklistId", checklistDataList.getId());
                } else {
                    assigneesBundle.putString("checklistId", "");
                }
                // Started with request code 203, but onActivityResult only handles 204, so no
                // result is read back from this screen.
                Navigator.startNewActivity(context, new AssigneesActivity(), assigneesBundle, 203);
                break;

            case R.id.tv_assign_course:
                Bundle bundleAssign = new Bundle();
                bundleAssign.putString("collectionId", collectionId);
                Navigator.startNewActivity(context, new AssignCourseActivity(), bundleAssign, true, false);
                break;

            case R.id.tv_activities:
                Bundle bundleActivities = new Bundle();
                bundleActivities.putString("collectionId", collectionId);
                bundleActivities.putString("collectionType", collectionType);
                Navigator.startNewActivity(context, new DallaLinActivities(), bundleActivities, false, false);
                break;

            case R.id.tv_publish:
                Bundle bundlePublish = new Bundle();
                bundlePublish.putString("DallalinID", collectionId);
                bundlePublish.putBoolean("isPublished", isPublished);
                // Started with request code 204 so onActivityResult can pick up the new
                // isPublished value and update the options.
                Navigator.startNewActivity(context, new PublishActivity(), bundlePublish, 204);
                break;

            case R.id.tv_lm_share:
                Bundle bundleShare = new Bundle();
                bundleShare.putString("DallalinID", collectionId);
                Navigator.startNewActivity(context, new ShareDallalinActivity(), bundleShare, false, false);
                break;

            case R.id.tv_archive:
                // isDeleted holds the archived state, so the same option offers archive or
                // unarchive. Both go to archiveDallalinAPIData, which toggles the state.
                if (isDeleted == false) {
                    showArchiveAlert(context, context.getResources().getString(R.string.opt_archive), true);
                } else {
                    showArchiveAlert(context, context.getResources().getString(R.string.unarchive), true);
                }
                break;

            case R.id.tv_delete:
                // Passing false selects the delete wording and wires OK to deleteLMClickListener.
                showArchiveAlert(context, context.getResources().getString(R.string.opt_delete), false);
                break;

            case R.id.tv_duplicate:
                String videoStepId = Pref.getValue(context, "video_step_id", "");
                String imageStepId = Pref.getValue(context, "image_step_id", "");
                // Duplication is allowed only when neither "video_step_id" nor "image_step_id" is
                // stored in Pref; otherwise an alert with R.string.media_process is shown instead.
                if (videoStepId.equals("") && imageStepId.equals("")) {
                    Bundle bundleDuplicate = new Bundle();
                    bundleDuplicate.putString("collectionId", collectionId);
                    Navigator.startNewActivity(context, new DuplicateLMActivity(), bundleDuplicate, false, false);
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.media_process));
                }
                break;

            case R.id.tv_run_checklist:
                Bundle bundleRun = new Bundle();
                bundleRun.putString("collectionId", collectionId);
                Navigator.startNewActivity(context, new DallaLinDetailActivity(), bundleRun, true, false);
                break;
        }
    }

    /*
     * dialog to archive/delete dallalin
     * */

    public Dialog showArchiveAlert(Context mContext, String options, boolean isArchive) {
        archiveDialog = new Dialog(mContext);
        try {
            archiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            archiveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            archiveDialog.setContentView(R.layout.dialog_archive);
            TextView tvTitle = archiveDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = archiveDialog.findViewById(R.id.tvMessage);
            Button btnOk = archiveDialog.findViewById(R.id.btnOk);
            TextView tvCancel = archiveDialog.findViewById(R.id.tvCancel);

            tvMessage.setGravity(Gravity.LEFT);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            tvTitle.setText(options + "?");
            if (isArchive) {
                SpannableString str1 = new SpannableString("The data will be saved with this ");
                // The span end 33 is exactly the length of the literal before it, as 37 is below;
                // setSpan throws IndexOutOfBoundsException if the end passes the text, so any
                // change to these strings needs the offsets changed too.
                str1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 33, 0);
                builder.append(str1);

                String dallalinName = tvDallalinName.getText().toString();
                SpannableString str2 = new SpannableString(dallalinName);
                str2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, dallalinName.length(), 0);
                builder.append(str2);
            } else {
                SpannableString str1 = new SpannableString("Are you sure that you want to delete ");
                str1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 37, 0);
                builder.append(str1);

                // For delete, the name gets a trailing "?" and is coloured blue, followed by
                // R.string.alert in red.
                String dallalinName = tvDallalinName.getText().toString() + "?";
                SpannableString str2 = new SpannableString(dallalinName);
                str2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, dallalinName.length(), 0);
                builder.append(str2);
                String alert = "" + mContext.getResources().getString(R.string.alert);
                SpannableString str3 = new SpannableString(alert);
                str3.setSpan(new ForegroundColorSpan(Color.RED), 0, alert.length(), 0);
                builder.append(str3);
            }
            tvMessage.setText(builder, TextView.BufferType.SPANNABLE);

            if (isArchive == true) {
                // The archive listener serves both archive and unarchive, since the OK action does
                // not depend on the current state.
                btnOk.setOnClickListener(archiveLMClickListener);
            } else {
                btnOk.setOnClickListener(deleteLMClickListener);
            }
            tvCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    archiveDialog.dismiss();
                }
            });

            archiveDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return archiveDialog;

    }

    private View.OnClickListener deleteLMClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before the request starts, so the dialog is gone while the reply is
            // awaited.
            archiveDialog.dismiss();
            deleteDallalinAPIData();
        }
    };

    private View.OnClickListener archiveLMClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            archiveDialog.dismiss();
            archiveDallalinAPIData();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 204:
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("isPublished")) {
                                isPublished = extras.getBoolean("isPublished");
                                if (isPublished) {
                                    ivEdit.setVisibility(View.INVISIBLE);
                                    tvEdit.setVisibility(View.GONE);
                                    tvDelete.setVisibility(View.GONE);
                                    tvPublish.setText(R.string.unpublish);
                                } else {
                                    ivEdit.setVisibility(View.VISIBLE);
                                    tvEdit.setVisibility(View.VISIBLE);
                                    tvArchive.setVisibility(View.VISIBLE);
                                    tvDelete.setVisibility(View.VISIBLE);
                                    tvPublish.setText(R.string.publish_lm);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /*
     * Set collection data
     * */
    public void callChecklistAPI() {
        // Fetches the collection by the current collectionId and casts the untyped reply to the
        // checklist response type. It is called from getBundleData and as the default replay after
        // a token refresh.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setChecklistResponseData((Response<ChecklistResponseModel>) response);
            }
        });
    }

    /**
     * On 200 the option visibility is set by blocks in order: published, type, archived,
     * ownership, then account type. Later blocks override earlier ones. For example, for an
     * archived course seen by a workspace manager, the archived block hides assignees and assign
     * course, and the final block shows them again.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            ivEdit.setVisibility(View.VISIBLE);
            // Assumes a 200 reply carries a body with data and a collection; there is no null
            // check on this chain.
            collectionObj = response.body().getData().getCollection();
            collectionType = collectionObj.getType();
            if (checklistDataList != null) {
                tvCollectionName.setText(checklistDataList.getName());
            } else {
                tvCollectionName.setText(collectionObj.getName());
            }
            tvCollectionDesc.setText(collectionObj.getDescription());
            // The item count comes from the server's getItemCount, not from itemList.size().
            tvUserName.setText(collectionObj.getItemCount() + " item(s)");
            if (collectionObj.getName().length() < 30) {
                tvDallalinName.setText(collectionObj.getName());
            } else {
                tvDallalinName.setText(collectionObj.getName().substring(0, 29) + "...");
            }
            // From here on itemList holds the server's items, which edit, assignees and item
            // clicks use in both views.
            itemList = collectionObj.getItems();
            isPublished = collectionObj.isIsPublished();
            isDeleted = collectionObj.isIsDeleted();
            isFavorited = collectionObj.isIsFavorite();

            if (isPublished) {
                ivEdit.setVisibility(View.INVISIBLE);
                tvEdit.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
                tvPublish.setText(R.string.unpublish);
                tvAsk.setVisibility(View.VISIBLE);
                tvAssignees.setVisibility(View.VISIBLE);
            } else {
                tvAssignees.setVisibility(View.GONE);
            }
            // Only "course", in any case, counts as a course; any other type is treated as a
            // checklist, whose assignees option shows only in the task view.
            if (collectionType.equalsIgnoreCase("course")) {
                tvAssignCourse.setVisibility(View.VISIBLE);
                tvRunChecklist.setVisibility(View.GONE);
                tvEdit.setText(R.string.edit_course);
            } else {
                tvAssignCourse.setVisibility(View.GONE);
                tvRunChecklist.setVisibility(View.VISIBLE);
                tvEdit.setText(R.string.edit_blueprint);
                if (tasksList == null) {
                    tvAssignees.setVisibility(View.GONE);
                } else {
                    tvAssignees.setVisibility(View.VISIBLE);
                }
            }

            // An archived collection loses every action except archive, which is relabelled
            // unarchive, and the ones the later blocks re-enable.
            if (isDeleted) {
                ivEdit.setVisibility(View.INVISIBLE);
                tvEdit.setVisibility(View.GONE);
                tvRunChecklist.setVisibility(View.GONE);
                tvArchive.setText(R.string.unarchive);
                tvDelete.setVisibility(View.GONE);
                tvAssignees.setVisibility(View.GONE);
                tvPublish.setVisibility(View.GONE);
                tvAssignCourse.setVisibility(View.GONE);
                tvAsk.setVisibility(View.GONE);
            }

            String UserId = Pref.getValue(context, "firebase_userId", "");
            // Applies only in the collection view and only when the stored "firebase_userId"
            // differs from the collection's owner. A published collection then offers run and
            // activities, while an unpublished one offers activities only.
            if (!UserId.equals(collectionObj.getUserId()) && tasksList == null && isPublished) {
                ll_swipe.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.INVISIBLE);
                tvEdit.setVisibility(View.GONE);
                tvRunChecklist.setVisibility(View.VISIBLE);
                tvActivities.setVisibility(View.VISIBLE);
                tvArchive.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
                tvAssignees.setVisibility(View.GONE);
                tvPublish.setVisibility(View.GONE);
                tvAssignCourse.setVisibility(View.GONE);
                tvAsk.setVisibility(View.GONE);
            } else if (!UserId.equals(collectionObj.getUserId()) && tasksList == null && !isPublished) {
                ll_swipe.setVisibility(View.VISIBLE);
                tvRunChecklist.setVisibility(View.GONE);
                tvActivities.setVisibility(View.VISIBLE);
                tvArchive.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
                tvAssignees.setVisibility(View.GONE);
                tvPublish.setVisibility(View.GONE);
                tvAssignCourse.setVisibility(View.GONE);
                tvAsk.setVisibility(View.GONE);
            }

            // Runs last, so for this account type its settings win over every earlier block.
            if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
                tvDuplicateLM.setVisibility(View.GONE);
                tvPublish.setVisibility(View.GONE);
                tvArchive.setVisibility(View.GONE);
                tvRunChecklist.setVisibility(View.GONE);
                tvAssignees.setVisibility(View.VISIBLE);
                tvAssignCourse.setVisibility(View.VISIBLE);
                tvActivities.setVisibility(View.VISIBLE);
            }

            // The task view already built its adapter in getBundleData, so only the collection
            // view builds one here, from the server items.
            if (tasksList == null) {
                rvChecklist.setLayoutManager(new LinearLayoutManager(context));
                dallalinChecklistAdapter = new DallalinChecklistAdapter(context, itemList, this);
                rvChecklist.setAdapter(dallalinChecklistAdapter);
            }

        } else if (response.code() == 401) {
            // retryAction is not set here, so after the refresh the default branch fetches the
            // checklist again.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    String message = new JSONObject(response.errorBody().string()).get("message").toString();
                    // The alert text is the "message" field of the JSON error body. On 404,
                    // tapping the alert closes this screen; a body that cannot be read or parsed
                    // falls back to R.string.response_error.
                    if (response.code() == 404) {
                        AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        AlertUtils.showSimpleAlert(context, "", message);
                    }
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /*
     * Call complete Task API
     * */
    @Override
    public void checkOnChecklist(String itemId) {
        // Called by the adapter when a task is ticked; the id is stored in a field so a replay
        // after a 401 sends the same task.
        completedTaskId = itemId;
        setCompleteTaskAPIData();
    }

    @Override
    public void onItemClick(int position) {
        // Both views open the same screen. The collection view sends the items, collectionObj as
        // JSON and the tapped item's id. The task view sends the tasks, the tapped task's id, and
        // the collection and checklist parcelables.
        Bundle bundle = new Bundle();
        if (tasksList == null) {
            bundle.putParcelableArrayList("itemList", (ArrayList<? extends Parcelable>) itemList);
            bundle.putString("collectionObj", new Gson().toJson(collectionObj));
            bundle.putString("taskId", itemList.get(position).getId());
            bundle.putString("collectionId", collectionObj.getId());
            Navigator.startNewActivity(context, new DallalinCourseChecklistActivity(), bundle, true, false);
        } else {
            bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
            bundle.putString("taskId", tasksList.get(position).getId());
            bundle.putParcelable("collectionList", collectionList);
            bundle.putParcelable("checklistDataList", checklistDataList);
            Navigator.startNewActivity(context, new DallalinCourseChecklistActivity(), bundle, true, false);
        }
    }

    @Override
    public void stepClick(int selectedPos) {
        this.selectedPos = selectedPos;
    }


    private void setCompleteTaskAPIData() {
        // This local list shadows the tasksList field; it holds only the one ticked id.
        ArrayList<String> tasksList = new ArrayList<>();
        tasksList.add(completedTaskId);
        final CompleteTaskModel completeTaskModel = new CompleteTaskModel();
        completeTaskModel.setTaskIds(tasksList);
        // Needs checklistDataList, which only the bundle supplies, so ticking works in screens
        // opened with a checklist.
        completeTaskModel.setChecklistId(checklistDataList.getId());

        APICalls apiCalls = new APICalls(context);
        apiCalls.callCompleteTaskAPI(context, completeTaskModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCompleteTaskResponseData((Response<CompleteTaskResponseModel>) response);
            }
        });
    }

    /**
     * A reply with a body and code 200 or 201 moves on to the completed-tasks check. With no body,
     * 400 and 403 show the error's "message" field. 401 refreshes and retries only when an error
     * body exists. Anything else shows R.string.response_error.
     */
    private void setCompleteTaskResponseData(Response<CompleteTaskResponseModel> response) {
        if (response.body() != null) {
            if (response.code() == 200 || response.code() == 201) {
                progressUtils.dismissProgressDialog();
                checkCompletedTasksAPI();
            } else {
                if (response.errorBody() != null) {
                    try {
                        String message = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String message = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            if (response.errorBody() != null) {
                retryAction = "completeTask";
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 403) {
            try {
                String message = new JSONObject(response.errorBody().string()).get("message").toString();
                AlertUtils.showSimpleAlert(context, "", message);
            } catch (IOException | JSONException e) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                e.printStackTrace();
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /*
     * Call completed tasks API
     * */

    public void checkCompletedTasksAPI() {
        // With no checklist the query is sent with an empty checklist id.
        String checklistId = "";
        if (checklistDataList != null) {
            checklistId = checklistDataList.getId();
        }
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetCompletedTasksAPI(context, checklistId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCompletedTasksAPIResponseData((Response<CompletedTaskResponseModel>) response);
            }
        });
    }

    private void setCompletedTasksAPIResponseData(Response<CompletedTaskResponseModel> response) {
        if (response.body() != null) {
            if (response.code() == 200) {
                progressUtils.dismissProgressDialog();
                if (response.body() != null) {
                    // Only when the server reports every task done does anything change: the flag
                    // and the checklist copy are set to completed, the list is redrawn, and the
                    // completed screen opens with the tasks, the collection and the updated
                    // checklist. Otherwise the progress dialog is just closed.
                    if (response.body().isAllTaskCompleted()) {
                        isChecklistCompleted = true;
                        // Requires the adapter to exist; in the task view getBundleData builds it
                        // before any tick can happen.
                        dallalinChecklistAdapter.notifyDataSetChanged();
                        checklistDataList.setIsCompleted(true);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
                        bundle.putParcelable("collectionList", collectionList);
                        bundle.putParcelable("checklistDataList", checklistDataList);
                        Navigator.startNewActivity(context, new DallalinCompletedActivity(), bundle, true, false);
                    }
                }
            } else if (response.errorBody() != null) {
                try {
                    String message = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String message = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            // The token refresh then sends this completed-tasks query again.
            retryAction = "completedTasks";
            refreshToken();
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }

    }

    /*
     * Call delete dallalin API
     * */

    public void deleteDallalinAPIData() {
        // Sends a one-element collection id list and the workspace id stored under "workSpaceId",
        // using CompleteTaskModel as the request body.
        ArrayList<String> collectionIdList = new ArrayList<>();
        collectionIdList.add(collectionId);
        final CompleteTaskModel completeTaskModel = new CompleteTaskModel();
        completeTaskModel.setCollectionIds(collectionIdList);
        completeTaskModel.setWorkspaceId(Pref.getValue(context, "workSpaceId", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteCollectionAPI(context, completeTaskModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setDeleteLMResponseData((Response<DeleteCollectionResponse>) response);
            }
        });
    }

    private void setDeleteLMResponseData(Response<DeleteCollectionResponse> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // After deletion the app returns to HomeScreenActivity on tab 2.
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing home screen in the
            // task, this one included.
            Intent i = new Intent(context, HomeScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("SELECTED_TAB", 2);
            startActivity(i);
        } else if (response.code() == 401) {
            // A 401 is retried through the token refresh only when it carries an error body;
            // without one, the generic error is shown.
            if (response.errorBody() != null) {
                retryAction = "delete";
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.errorBody() != null) {
            try {
                String message = new JSONObject(response.errorBody().string()).get("message").toString();
                AlertUtils.showSimpleAlert(context, "", message);
            } catch (IOException | JSONException e) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                e.printStackTrace();
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }

    }

    /*
     * Call archive dallalin API
     * */
    public void archiveDallalinAPIData() {
        // Builds the same request shape as delete, a one-element list plus the workspace id, and
        // sends it to the archive endpoint.
        ArrayList<String> collectionIdList = new ArrayList<>();
        collectionIdList.add(collectionId);
        final CompleteTaskModel completeTaskModel = new CompleteTaskModel();
        completeTaskModel.setCollectionIds(collectionIdList);
        completeTaskModel.setWorkspaceId(Pref.getValue(context, "workSpaceId", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callArchiveCollectionAPI(context, completeTaskModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setArchiveLMResponseData((Response<ArchiveCollectionResponse>) response);
            }
        });
    }

    private void setArchiveLMResponseData(Response<ArchiveCollectionResponse> response) {
        // On 200 the options are first reset by type, then isDeleted is flipped and the options
        // for the new state are applied, and finally a published collection hides edit and delete
        // again. For example, unarchiving an unpublished course shows edit, delete, publish,
        // assignees, assign course and the edit icon, and relabels the option archive.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // collectionType has to be set by this point, from the bundle or the checklist reply,
            // because equalsIgnoreCase is called on it.
            if (collectionType.equalsIgnoreCase("course")) {
                tvAssignCourse.setVisibility(View.VISIBLE);
                tvRunChecklist.setVisibility(View.GONE);
                tvEdit.setText(R.string.edit_course);
                tvAssignees.setVisibility(View.VISIBLE);
            } else {
                tvAssignees.setVisibility(View.GONE);
                tvAssignCourse.setVisibility(View.GONE);
                tvRunChecklist.setVisibility(View.VISIBLE);
                tvEdit.setText(R.string.edit_blueprint);
            }
            if (!isDeleted) {
                isDeleted = true;
                tvEdit.setVisibility(View.GONE);
                tvRunChecklist.setVisibility(View.GONE);
                tvArchive.setText(R.string.unarchive);
                tvDelete.setVisibility(View.GONE);
                tvAssignees.setVisibility(View.GONE);
                tvPublish.setVisibility(View.GONE);
                tvAssignCourse.setVisibility(View.GONE);

                ivEdit.setVisibility(View.INVISIBLE);
            } else {
                isDeleted = false;
                tvEdit.setVisibility(View.VISIBLE);
                tvArchive.setText(R.string.opt_archive);
                tvDelete.setVisibility(View.VISIBLE);
                tvPublish.setVisibility(View.VISIBLE);
                if (collectionType.equalsIgnoreCase("course")) {
                    tvAssignees.setVisibility(View.VISIBLE);
                }

                ivEdit.setVisibility(View.VISIBLE);
                if (collectionType.equalsIgnoreCase("course")) {
                    tvAssignCourse.setVisibility(View.VISIBLE);
                } else {
                    tvRunChecklist.setVisibility(View.VISIBLE);
                }
            }

            if (isPublished) {
                tvEdit.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
            }
        } else if (response.code() == 401) {
            if (response.errorBody() != null) {
                retryAction = "archive";
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.errorBody() != null) {
            try {
                String message = new JSONObject(response.errorBody().string()).get("message").toString();
                AlertUtils.showSimpleAlert(context, "", message);
            } catch (IOException | JSONException e) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                e.printStackTrace();
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /*
     * Bottom sheet dialog
     * */

    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /*
     * Refresh Token API
     * */

    public void refreshToken() {
        // Sends the stored "refresh_token" to the reset-token endpoint; the reply is handled by
        // setTokenResponseData.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });

    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // retryAction is copied and cleared before anything else, so a replayed call that gets
        // another 401 has to set it again.
        String retry = retryAction;
        retryAction = "";

        if (response.code() == 200) {
            // Both new tokens come from the reply's getGoogleLogin object and replace the
            // "auth_token" and "refresh_token" values in Pref.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel parsedResponse = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", parsedResponse.getJwtToken());
            Pref.setValue(context, "refresh_token", parsedResponse.getRefreshToken());
            // On success both tokens are stored before the request that got the 401 is sent
            // again.
            if (retry.equals("completeTask")) {
                setCompleteTaskAPIData();
            } else if (retry.equals("completedTasks")) {
                checkCompletedTasksAPI();
            } else if (retry.equals("delete")) {
                deleteDallalinAPIData();
            } else if (retry.equals("archive")) {
                archiveDallalinAPIData();
            } else {
                // An empty or unknown retryAction falls back to fetching the checklist again.
                callChecklistAPI();
            }
        } else {
            // A failed refresh replays nothing. It shows the body's message when there is a body,
            // the error body's "message" field for a 400, and R.string.response_error otherwise.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            String message = new JSONObject(response.errorBody().string()).get("message").toString();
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
    }
}
