/*
 * Lets a user build and edit the ordered list of items (steps and sections) of one collection,
 * identified by dallalinID, and keeps the server in step with each change. The screen is filled in
 * one of two ways. A newly created dallalin gets one editor step requested at once. An existing
 * collection arrives as an item list in the intent. User actions set shared fields such as name,
 * isHeader, itemType and selectedPos, then call a request method. Each response handler updates
 * stepItemList and the StepsAdapter that shows it. Every request method except refreshToken first
 * stores itself in pendingCall, so that after a 401 reply and a successful token refresh the same
 * request is sent again.
 */
package com.dallalin.app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.model.SortStepModel;
import com.dallalin.app.network.model.StepsModel;
import com.dallalin.app.network.model.UpdateCollectionModel;
import com.dallalin.app.network.responseModel.ArchiveCollectionResponse;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.CreateItemResponse;
import com.dallalin.app.network.responseModel.CreateDallalinResponse;
import com.dallalin.app.network.responseModel.CreateStepsResponseModel;
import com.dallalin.app.network.responseModel.DeleteCollectionResponse;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.DuplicateStepResponseModel;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.SortStepsResponseModel;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.ui.adapter.StepsAdapter;
import com.dallalin.app.utils.ItemMoveCallback;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.StartDragListener;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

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
 * Acts as the adapter's stepActions listener (select, open, rename, reorder) and as its
 * StartDragListener, so every row event ends up in a method of this activity.
 */
public class StepsActivity extends BaseActivity implements View.OnClickListener, StepsAdapter.stepActions, StartDragListener {
    TextView tvTitle, tvStep, tvItem, tvDelete, tvSave, tvDuplicate;
    TextView tvEdit, tvDeleteLM, tvAssignees, tvAssignCourse, tvArchive, tvPublish, tvLMShare, tvRunChecklist, tvLearnerView;
    RecyclerView rv_steps;
    EditText tvLmName;
    EditText etLMDesc;
    ImageView ivBack, ivSwipeUp, ivSwipeUpSheet;
    BottomSheetBehavior bottomSheetBehavior;
    FrameLayout frameBottomSheet;
    /**
     * Shared by the delete and archive confirmations; each confirm listener dismisses it before
     * sending its request.
     */
    Dialog deleteDialog;
    /**
     * Set only when the screen opens with "DallalinData"; the save check uses it being non-null to
     * choose which saved name and description to compare against.
     */
    private CreateDallalinResponse.DataEditAnswerResponseModel DallalinDataList;
    /**
     * The list handed to each StepsAdapter this class builds; handlers add, remove or edit entries
     * here and then notify or rebuild the adapter.
     */
    ArrayList<ItemsResponseModel> stepItemList = new ArrayList<>();
    /**
     * Index into stepItemList of the row last picked, or -1 after the last item is deleted. Many
     * response handlers read it when the reply arrives, not when the request was sent.
     */
    int selectedPos = 0;
    /**
     * duplicateContent carries editor content copied from the selected item into exactly one
     * create request, and is then emptied.
     */
    String content = "", duplicateContent = "";
    String mediaDownloadUrl = "", mediaThumbnail = "";
    List<TasksResponseModel> tasksList = new ArrayList<>();
    List<ItemsResponseModel> itemList = new ArrayList<>();
    /**
     * Confirm action of the delete dialog: the dialog closes first, then the collection delete
     * request goes out.
     */
    private View.OnClickListener deleteLMClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteDialog.dismiss();
            deleteDallalinAPIData();

        }
    };
    /**
     * Confirm action of the archive dialog, built the same way as the delete one.
     */
    private View.OnClickListener archiveLMClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteDialog.dismiss();
            archiveDallalinAPIData();
        }
    };
    /**
     * Registered on the options sheet in initOptions; both methods are empty, so sliding or
     * changing state starts nothing here.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View view, float slideOffset) {
        }

        @Override
        public void onStateChanged(View view, int newState) {
        }
    };
    /**
     * name, isHeader and itemType describe the next item callCreateItemAPI will send; each caller
     * sets them just before the call. dallalinID is the collection id used by every request.
     */
    String name, dallalinID = "", collectionName = "", collectionDesc = "", collectionType;
    boolean isHeader = false, isInitialSteps = false;
    /**
     * Reused buffer for the sort request; callSortStepsAPI empties it each time.
     */
    ArrayList<SortStepModel.item> sortedStepsList = new ArrayList<>();
    String itemType = "";
    ChecklistDataModel checklistDataList;
    CollectionsResponseModel collectionList;
    /**
     * Parsed from the "collectionObj" JSON string in the bundle, so it stays null for a newly
     * created dallalin. Its publish flag is read when opening the publish screen and updated from
     * that screen's result.
     */
    ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collectionObj;
    /**
     * Replaced together with the adapter whenever the adapter is rebuilt; the old helper is
     * detached from the RecyclerView first, so only one helper handles drags.
     */
    ItemTouchHelper touchHelper;
    StepsAdapter stepsAdapter;
    /**
     * Marks that the next create is a copy of the item at selectedPos; it changes both the content
     * callCreateItemAPI sends and the extra media request made after a 200 reply.
     */
    boolean isDuplicated = false;
    // The request sent last, sent again once a 401 has refreshed the token.
    Runnable pendingCall;

    /**
     * Views are looked up in init, so init must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setFullScreen(StepsActivity.this, ContextCompat.getColor(StepsActivity.this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_steps);

        init();
    }

    /**
     * The adapter and touch helper are set up before the views are looked up. getBundleData runs
     * last because it writes into the title and name fields, hides ivSwipeUp from initOptions, and
     * may call callCreateItemAPI, whose reply uses the adapter and tvDelete.
     */
    private void init() {
        rv_steps = findViewById(R.id.rv_steps);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_steps.setLayoutManager(linearLayoutManager);

        stepsAdapter = new StepsAdapter(this, stepItemList, StepsActivity.this, selectedPos, this);
        rv_steps.setAdapter(stepsAdapter);

        // ItemMoveCallback forwards move events to the adapter; requestDrag later starts a drag on
        // this helper.
        ItemMoveCallback callback = new ItemMoveCallback(stepsAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv_steps);

        tvTitle = findViewById(R.id.tv_steps);
        tvStep = findViewById(R.id.tvStep);
        tvItem = findViewById(R.id.tvItem);
        tvLmName = findViewById(R.id.et_lm_name);
        etLMDesc = findViewById(R.id.et_lm_desc);
        tvDuplicate = findViewById(R.id.tvDuplicate);
        tvDelete = findViewById(R.id.tvDelete);
        ivBack = findViewById(R.id.ivBack);
        tvSave = findViewById(R.id.txt_save);

        tvStep.setOnClickListener(this);
        tvItem.setOnClickListener(this);
        tvDuplicate.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        initOptions();

        getBundleData();

    }

    /**
     * The options sheet starts hidden with a peek height of zero, so it shows only when ivSwipeUp
     * expands it and closes when ivSwipeUpSheet hides it.
     */
    private void initOptions() {

        frameBottomSheet = findViewById(R.id.frame_lm_options);

        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        ivSwipeUp = findViewById(R.id.ivSwipeUp);
        ivSwipeUpSheet = findViewById(R.id.ivSwipeUpSheet);

        tvEdit = findViewById(R.id.tv_edit);
        tvDeleteLM = findViewById(R.id.tv_delete);
        tvAssignees = findViewById(R.id.tv_assignees);
        tvAssignCourse = findViewById(R.id.tv_assign_course);
        tvArchive = findViewById(R.id.tv_archive);
        tvPublish = findViewById(R.id.tv_publish);
        tvLMShare = findViewById(R.id.tv_lm_share);
        tvRunChecklist = findViewById(R.id.tv_run_checklist);
        tvLearnerView = findViewById(R.id.tv_learner_view);

        // On this screen the options sheet offers the learner view and hides the edit entry.
        tvLearnerView.setVisibility(View.VISIBLE);
        tvEdit.setVisibility(View.GONE);

        tvAssignCourse.setOnClickListener(this);
        tvAssignees.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        tvLMShare.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDeleteLM.setOnClickListener(this);
        tvRunChecklist.setOnClickListener(this);
        ivSwipeUp.setOnClickListener(this);
        ivSwipeUpSheet.setOnClickListener(this);
        tvArchive.setOnClickListener(this);
        tvLearnerView.setOnClickListener(this);

    }

    /**
     * Called by the adapter through StartDragListener; it uses whichever helper is current, since
     * rebuilding the adapter replaces touchHelper.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }


    /**
     * There are two ways to open this screen. "DallalinData" means a newly created dallalin: one
     * editor step is created at once and the options button is hidden. "itemList" means an
     * existing collection: its items are sorted ascending by getIndex before they are shown. If
     * both keys are present, both branches run.
     */
    public void getBundleData() {
        if (this.getIntent() != null) {
            Bundle bundleData = this.getIntent().getBundleExtra("bundle_data");
            if (bundleData != null) {

                if (bundleData.containsKey("DallalinData")) {
                    isInitialSteps = true;
                    // The id, name and type of the new dallalin come from this parcel and are used
                    // by every later request.
                    DallalinDataList = (CreateDallalinResponse.DataEditAnswerResponseModel) bundleData.getParcelable("DallalinData");
                    dallalinID = DallalinDataList.getId();
                    name = "Step";
                    isHeader = false;
                    itemType = getString(R.string.editor);
                    // Sends the request for the first item; name, isHeader and itemType are set
                    // just above because callCreateItemAPI reads them from fields.
                    callCreateItemAPI();
                    tvTitle.setText(DallalinDataList.getName());
                    tvLmName.setText(DallalinDataList.getName());
                    collectionType = DallalinDataList.getType();
                    ivSwipeUp.setVisibility(View.GONE);
                }

                if (bundleData.containsKey("itemList")) {
                    itemList = bundleData.getParcelableArrayList("itemList");
                    collectionName = bundleData.getString("collectionName");
                    collectionDesc = bundleData.getString("collectionDesc");
                    collectionType = bundleData.getString("collectionType");
                    dallalinID = bundleData.getString("collectionID");
                    // If the bundle has no "collectionObj" string, getString gives null and Gson's
                    // fromJson returns null, leaving collectionObj null.
                    collectionObj = new Gson().fromJson(bundleData.getString("collectionObj"), ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel.class);

                    tvTitle.setText(collectionName);
                    tvLmName.setText(collectionName);
                    etLMDesc.setText(collectionDesc);

                    // An empty item list leaves stepItemList empty and does not touch the delete
                    // button.
                    if (itemList.size() != 0) {
                        // Orders items by their server index, ascending. For example, indexes 3,
                        // 1, 2 become 1, 2, 3. Collections.sort is stable, so items with equal
                        // indexes keep their incoming order.
                        Collections.sort(itemList, new Comparator<ItemsResponseModel>() {
                            @Override
                            public int compare(ItemsResponseModel first, ItemsResponseModel second) {

                                if (first.getIndex() < second.getIndex()) {
                                    return -1;
                                } else if (first.getIndex() > second.getIndex()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });

                        // Items are appended, so anything already in stepItemList (such as an item
                        // created by the branch above) stays in front.
                        stepItemList.addAll(itemList);
                        stepsAdapter.notifyDataSetChanged();

                        // A collection must keep at least one item, so delete is disabled and
                        // dimmed when only one remains. The same rule is applied in
                        // setCreateResponseData and setDeleteItemResponseData.
                        if (stepItemList.size() == 1) {
                            tvDelete.setEnabled(false);
                            tvDelete.setAlpha(0.5f);
                        } else {
                            tvDelete.setEnabled(true);
                            tvDelete.setAlpha(1f);
                        }

                    }
                }
            }
        }
    }


    /**
     * One handler for every clickable view on the screen and in the options sheet, chosen by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Save needs at least one item and a trimmed name of 3 to 50 characters. For example,
            // "ab" has length 2 and gets the range message, while an empty name gets the mandatory
            // message first.
            case R.id.txt_save:

                if (stepItemList.size() == 0) {
                    AlertUtils.showSimpleAlert(this, "", "Please add at least one step or section");
                } else {

                    if (tvLmName.getText().toString().trim().length() == 0) {
                        AlertUtils.showSimpleAlert(this, "", "DallaLin name field is Mandatory");
                    } else if ((tvLmName.getText().toString().trim().length() >= 3) && (tvLmName.getText().toString().trim().length() <= 50)) {
                        // If the name and description are unchanged, the screen goes straight to
                        // the checklist without a request. Otherwise callUpdateDallalinAPI sends
                        // them and navigates only after a 200 reply.
                        if (DallalinDataList != null) {
                            if (tvLmName.getText().toString().trim().equals(DallalinDataList.getName())
                                    && etLMDesc.getText().toString().trim().equals(DallalinDataList.getDescription())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("collectionId", dallalinID);
                                Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, true, false);
                            } else {
                                callUpdateDallalinAPI();
                            }
                        } else if (itemList != null) {
                            // itemList starts as an empty list, so this branch handles every case
                            // without DallalinDataList unless the bundle replaced itemList with
                            // null.
                            if (tvLmName.getText().toString().trim().equals(collectionName) &&
                                    etLMDesc.getText().toString().trim().equals(collectionDesc)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("collectionId", dallalinID);
                                Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, true, false);
                            } else {
                                callUpdateDallalinAPI();
                            }
                        }
                    } else {
                        AlertUtils.showSimpleAlert(this, "", "DallaLin name characters must be between 3 to 50");
                    }

                }

                break;

            // Back checks less than save does: only that the name is not blank. It does not send
            // the name or description before it leaves.
            case R.id.ivBack:
                if (stepItemList.size() == 0) {
                    AlertUtils.showSimpleAlert(this, "", "Please add at least one step or section");
                } else {

                    if (tvLmName.getText().toString().trim().length() == 0) {
                        AlertUtils.showSimpleAlert(this, "", "Valid DallaLin name is required");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("collectionId", dallalinID);
                        Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, true, false);
                    }

                }
                break;

            // The section button uses request code 502, which onActivityResult turns into a header
            // item.
            case R.id.tvStep:
                Navigator.startNewActivity(context, new StepTypeActivity(), null, 502);
                break;

            // The step button uses request code 501, which becomes a plain item.
            case R.id.tvItem:
                Navigator.startNewActivity(context, new StepTypeActivity(), null, 501);
                break;

            // Deleting needs a selection and at least two items. An image or video item is refused
            // while its id equals the id stored under "video_step_id" or "image_step_id", and the
            // media_process alert is shown instead.
            case R.id.tvDelete:
                if (selectedPos != -1 && stepItemList.size() > 1) {
                    itemType = stepItemList.get(selectedPos).getType();
                    if (itemType.equals(getString(R.string.video))) {
                        if (!(Pref.getValue(context, "video_step_id", "")).equals(stepItemList.get(selectedPos).getId())) {
                            callDeleteItemAPI();
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.media_process));
                        }
                    } else if (itemType.equals(getString(R.string.image))) {
                        if (!(Pref.getValue(context, "image_step_id", "")).equals(stepItemList.get(selectedPos).getId())) {
                            callDeleteItemAPI();
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.media_process));
                        }
                    } else

                        callDeleteItemAPI();
                } else
                    AlertUtils.showSimpleAlert(context, "", "Please select any item or create one first");
                break;

            // Duplicating copies the selected item's name, type and header flag into the shared
            // fields and sets isDuplicated. Editor content travels in duplicateContent; media
            // content is read from the selected item inside callCreateItemAPI.
            case R.id.tvDuplicate:

                if (stepItemList.size() == 0 || selectedPos == -1) {
                    AlertUtils.showSimpleAlert(context, "", "Please select any item");
                } else {
                    name = stepItemList.get(selectedPos).getName();
                    itemType = stepItemList.get(selectedPos).getType();
                    if (!stepItemList.get(selectedPos).isIsHeader())
                        isHeader = false;
                    else
                        isHeader = true;

                    // Set before any of the branches below, so it also stays set when a media item
                    // is refused with the media_process alert.
                    isDuplicated = true;

                    if (itemType.equals(getString(R.string.editor))) {
                        duplicateContent = stepItemList.get(selectedPos).getContent();
                        callCreateItemAPI();
                    } else if (itemType.equals(getString(R.string.video))) {
                        if (!(Pref.getValue(context, "video_step_id", "")).equals(stepItemList.get(selectedPos).getId())) {
                            callCreateItemAPI();
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.media_process));
                        }
                    } else if (itemType.equals(getString(R.string.image))) {
                        if (!(Pref.getValue(context, "image_step_id", "")).equals(stepItemList.get(selectedPos).getId())) {
                            callCreateItemAPI();
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.media_process));
                        }

                    } else
                        callCreateItemAPI();
                }
                break;

            case R.id.ivSwipeUp:

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            case R.id.ivSwipeUpSheet:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;

            // Shows a confirmation dialog with the current name; only the confirm button, through
            // deleteLMClickListener, sends the delete.
            case R.id.tv_delete:
                deleteDialog = AlertUtils.showLogoutFromAPI(context,
                        "Are you sure that you want to delete " + tvLmName.getText().toString() + "? \n" +
                                context.getResources(). getString(R.string.alert),
                        context.getResources(). getString(R.string.delete), deleteLMClickListener);
                break;

            case R.id.tv_archive:
                // Archive uses the same dialog helper, with archiveLMClickListener as its confirm
                // action.
                deleteDialog = AlertUtils.showLogoutFromAPI(context,
                        "The data will be saved with this "+tvLmName.getText().toString(),
                        context.getResources(). getString(R.string.archive), archiveLMClickListener);
                break;

            case R.id.tv_edit:

                break;

            case R.id.tv_publish:
                Bundle bundle = new Bundle();
                bundle.putString("DallalinID", dallalinID);
                bundle.putBoolean("isPublished", collectionObj != null && collectionObj.isIsPublished()); // a map just made has none yet: a draft
                // Request code 204 brings the publish screen's result back to onActivityResult,
                // which copies the new publish flag into collectionObj.
                Navigator.startNewActivity(context, new PublishActivity(), bundle, 204);
                break;

            case R.id.tv_run_checklist:
                Bundle bundleChecklist = new Bundle();
                bundleChecklist.putString("collectionId", dallalinID);
                Navigator.startNewActivity(context, new DallaLinDetailActivity(), bundleChecklist, true,false);
                break;

            case R.id.tv_assign_course:
                Bundle bundleCollection = new Bundle();
                bundleCollection.putString("collectionId", dallalinID);
                Navigator.startNewActivity(context, new AssignCourseActivity(), bundleCollection, false,false);
                break;

            // Opens the assignees screen for the selected item; the item id is sent both as taskId
            // and as itemId.
            case R.id.tv_assignees:
                if (stepItemList.size() == 0 || selectedPos == -1) {
                    AlertUtils.showSimpleAlert(context, "", "Please select any item");
                    break;
                }
                Bundle assigneesBundle = new Bundle();
                // The whole current list goes along with the item ids and the serialized
                // collectionObj.
                assigneesBundle.putParcelableArrayList("itemList", stepItemList);
                assigneesBundle.putString("taskId", stepItemList.get(selectedPos).getId());
                assigneesBundle.putString("itemId", stepItemList.get(selectedPos).getId());
                assigneesBundle.putString("collectionObj", new Gson().toJson(collectionObj));
                assigneesBundle.putString("checklistId", "");
                Navigator.startNewActivity(context, new AssigneesActivity(), assigneesBundle, 203);
                break;

            case R.id.tv_lm_share:
                Bundle shareBundle = new Bundle();
                shareBundle.putString("DallalinID", dallalinID);

                Navigator.startNewActivity(context, new ShareDallalinActivity(), shareBundle, false, false);
                break;

            // Opens the checklist for this collection, like save does, but with different
            // Navigator flags and with no validation.
            case R.id.tv_learner_view:
                Bundle learnerBundle = new Bundle();
                learnerBundle.putString("collectionId", dallalinID);
                Navigator.startNewActivity(context, new DallaLinChecklistActivity(), learnerBundle, false, false);
                break;
        }
    }

    /**
     * Request codes 502 and 501 come from the section and step buttons and create a header item or
     * a plain item of the type that was returned. Codes 207 and 208 write edited content, and for
     * 208 also the media URLs, back into the item at selectedPos. That works only if selectedPos
     * has not changed since stepNext ran. Code 204 keeps the publish state the publish screen
     * reports.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so backing out of a type picker or an editor
        // changes nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 502) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("type")) {
                        itemType = bundle.getString("type");
                        name = "Section";
                        isHeader = true;
                        isDuplicated = false;
                        callCreateItemAPI();
                    }
                }
            } else if (requestCode == 501) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("type")) {
                        itemType = bundle.getString("type");
                        name = "Step";
                        isHeader = false;
                        isDuplicated = false;
                        callCreateItemAPI();
                    }
                }
            } else if (requestCode == 207) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("content")) {
                        // Only the local row is updated; no request is sent and the adapter is not
                        // notified in this branch.
                        content = bundle.getString("content");
                        stepItemList.get(selectedPos).setContent(content);
                    }
                }
            } else if (requestCode == 208) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("content")) {
                        content = bundle.getString("content");
                        mediaDownloadUrl = bundle.getString("mediaDownloadUrl");
                        mediaThumbnail = bundle.getString("mediaThumbUrl");
                        stepItemList.get(selectedPos).setContent(content);
                        stepItemList.get(selectedPos).setMediaDownloadURL(mediaDownloadUrl);
                        stepItemList.get(selectedPos).setMediaThumbURL(mediaThumbnail);
                    }
                }
            } else if (requestCode == 204 && collectionObj != null && data != null && data.getExtras() != null) {
                collectionObj.setIsPublished(data.getExtras().getBoolean("isPublished"));
            }
        }

    }

    /**
     * Sends a one-item id list together with the workspace id from preferences;
     * deleteLMClickListener calls this.
     */
    public void deleteDallalinAPIData() {
        pendingCall = this::deleteDallalinAPIData;
        ArrayList<String> collectionIds = new ArrayList<>();

        collectionIds.add(dallalinID);

        CompleteTaskModel completeTaskModel = new CompleteTaskModel();

        completeTaskModel.setCollectionIds(collectionIds);
        completeTaskModel.setWorkspaceId(Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callDeleteCollectionAPI(context, completeTaskModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setDeleteLMResponseData((Response<DeleteCollectionResponse>) obj);
            }
        });
    }

    /**
     * A 200 reply goes back to the home screen on tab 2. With CLEAR_TOP, activities above an
     * existing home screen are closed. A 401 reply leads to a token refresh only when it has an
     * error body.
     */
    private void setDeleteLMResponseData(Response<DeleteCollectionResponse> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            Intent mIntent = new Intent(context, HomeScreenActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mIntent.putExtra("SELECTED_TAB", 2);
            startActivity(mIntent);

        } else if (response.code() == 401) {
            if (response.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.errorBody() != null) {
            try {
                // The error body is read as JSON with a "message" field; a body that is not JSON,
                // or lacks that key, throws JSONException and gets the generic alert.
                JSONObject jObjError = new JSONObject(response.errorBody().string());
                String message = jObjError.get("message").toString();
                AlertUtils.showSimpleAlert(context, "", message);
            } catch (IOException | JSONException e) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                e.printStackTrace();
            }
        } else
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
    }

    /**
     * Same request shape as deleteDallalinAPIData, sent to the archive endpoint;
     * archiveLMClickListener calls this.
     */
    public void archiveDallalinAPIData() {
        pendingCall = this::archiveDallalinAPIData;
        ArrayList<String> collectionIds = new ArrayList<>();

        collectionIds.add(dallalinID);

        CompleteTaskModel completeTaskModel = new CompleteTaskModel();

        completeTaskModel.setCollectionIds(collectionIds);
        completeTaskModel.setWorkspaceId(Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callArchiveCollectionAPI(context, completeTaskModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setArchiveLMResponseData((Response<ArchiveCollectionResponse>) obj);
            }
        });
    }

    /**
     * Handles replies like setDeleteLMResponseData: home tab 2 on 200, refresh on 401 with an
     * error body, the server message otherwise.
     */
    private void setArchiveLMResponseData(Response<ArchiveCollectionResponse> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            Intent mIntent = new Intent(context, HomeScreenActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mIntent.putExtra("SELECTED_TAB", 2);
            startActivity(mIntent);

        } else if (response.code() == 401) {
            if (response.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.errorBody() != null) {
            try {
                JSONObject jObjError = new JSONObject(response.errorBody().string());
                String message = jObjError.get("message").toString();
                AlertUtils.showSimpleAlert(context, "", message);
            } catch (IOException | JSONException e) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                e.printStackTrace();
            }
        } else
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
    }

    /**
     * The name is sent trimmed; the description is sent as typed, while the save check compares it
     * trimmed.
     */
    public void callUpdateDallalinAPI() {
        pendingCall = this::callUpdateDallalinAPI;
        UpdateCollectionModel updateCollectionModel = new UpdateCollectionModel();

        updateCollectionModel.setName(tvLmName.getText().toString().trim());
        updateCollectionModel.setDescription(etLMDesc.getText().toString());

        new APICalls(context).callUpdateDallalinAPI(context,dallalinID, updateCollectionModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setUpdateDallalinResponseData((Response<CreateDallalinResponse>) obj);
            }
        });
    }

    /**
     * On 200 the checklist opens for dallalinID. Unlike the delete and archive handlers, any 401
     * here starts a token refresh, with or without an error body.
     */
    private void setUpdateDallalinResponseData(Response<CreateDallalinResponse> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            Bundle bundle = new Bundle();
            bundle.putString("collectionId", dallalinID);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, true, false);

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Registers a media step for a newly created image or video item; object and thumbnail are
     * sent empty.
     */
    public void callCreateStepAPI(String stepId) {
        pendingCall = () -> callCreateStepAPI(stepId);
        HashMap<String, String> step = new HashMap<>();

        step.put("step_id", stepId);
        step.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        step.put("dallalin_id", dallalinID);
        step.put("community_id", Pref.getValue(context, "community_id", ""));
        // itemType is read when the request is built, so a retry after a token refresh sends
        // whatever type the field holds by then.
        step.put("step_type", itemType.toLowerCase());
        step.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        step.put("object", "");
        step.put("thumbnail", "");

        new APICalls(context).callCreateStepsAPI(context, step, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setCreateStepResponseData((Response<CreateStepsResponseModel>) obj);
            }
        });
    }

    /**
     * A 200 reply only closes the progress dialog; the list was already updated when the item was
     * created.
     */
    private void setCreateStepResponseData(Response<CreateStepsResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Builds the new item from name, isHeader and itemType and picks its content in one of three
     * ways. Copied editor content is used first. A duplicated image or video item reuses the
     * selected item's content. In every other case content and media URLs are empty.
     */
    public void callCreateItemAPI() {
        pendingCall = this::callCreateItemAPI;
        CreateItemResponse createItemResponse = new CreateItemResponse();

        createItemResponse.setName(name);
        createItemResponse.setHeader(isHeader);
        createItemResponse.setType(itemType);
        createItemResponse.setSourceUrl("");

        // For example, duplicating an editor item whose content is "<p>Hi</p>" lands here. An
        // editor item with empty content falls through to the next branch and is sent with empty
        // content.
        if (!duplicateContent.equals("")) {
            createItemResponse.setContent(duplicateContent);
            // Emptied as soon as it is placed in the request, so the next create does not copy it
            // again.
            duplicateContent = "";
        } else if (stepItemList.size() != 0 && isDuplicated) {
            if (stepItemList.get(selectedPos).getType().equals(getString(R.string.video)) ||
                    stepItemList.get(selectedPos).getType().equals(getString(R.string.image))) {
                createItemResponse.setContent(stepItemList.get(selectedPos).getContent());
            } else {
                createItemResponse.setContent("");
                createItemResponse.setMediaDownloadURL("");
                createItemResponse.setMediaThumbURL("");
            }

        } else {
            createItemResponse.setContent("");
            createItemResponse.setMediaDownloadURL("");
            createItemResponse.setMediaThumbURL("");
        }

        new APICalls(context).callCreateItemAPI(context, dallalinID, createItemResponse, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setCreateResponseData((Response<StepsModel>) obj);
            }
        });
    }

    /**
     * On 200 the returned item is appended at the end. When it is the only item, it becomes the
     * selection and delete is disabled; otherwise delete is enabled.
     */
    private void setCreateResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            // The list keeps the server's copy of the new item, including its id, which the step
            // requests below use.
            stepItemList.add(response.body().getData());
            if (stepItemList.size() == 1) {
                selectedPos = 0;
                tvDelete.setEnabled(false);
                tvDelete.setAlpha(0.5f);
            } else {
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1f);
            }

            stepsAdapter.notifyDataSetChanged();

            // isDuplicated is cleared here on a 200 response; a new section or step clears it too,
            // so a failed duplicate does not change the content of the next create.
            if (isDuplicated) {
                // selectedPos still points at the source item, so its type decides whether the
                // server must also copy the media step. The new id goes in as step_id and the
                // source id as step_duplicate_id.
                if (stepItemList.get(selectedPos).getType().equals(getString(R.string.image)) ||
                        stepItemList.get(selectedPos).getType().equals(getString(R.string.video))) {
                    callDuplicateStepAPI(response.body().getData().getId());
                }
                isDuplicated = false;
            }

            // The last entry is the item just added. Every new image or video item, copied or not,
            // also gets a step registered. When both requests go out, pendingCall ends up holding
            // the create step call, since it is set last.
            if (stepItemList.get(stepItemList.size() - 1).getType().equals(getString(R.string.image)) ||
                    stepItemList.get(stepItemList.size() - 1).getType().equals(getString(R.string.video))) {
                callCreateStepAPI(response.body().getData().getId());
            }

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Does not touch pendingCall, so the request it later runs again is the last one a request
     * method stored.
     */
    public void refreshToken() {
        HashMap<String, String> token = new HashMap<>();

        // Sends the refresh token saved in preferences; setTokenResponseData saves the new pair on
        // success.
        token.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, token, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) obj);
            }
        });
    }

    /**
     * On a successful token refresh the new access and refresh tokens are stored and then the
     * request that got the 401 runs again. A create retry uses the current name, isHeader and
     * itemType fields. On failure the progress dialog is dismissed and a message from the body, or
     * from a 400 error body, is shown when one is present.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginData = response.body().getGoogleLogin();


            Pref.setValue(context, "auth_token", googleLoginData.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginData.getRefreshToken());
            // pendingCall holds the request most recently sent, which is the one that got the 401
            // unless another request was started in between.
            pendingCall.run();
        } else {
            progressUtils.dismissProgressDialog();

            // Retrofit gives a body only for 2xx codes, so this branch covers 2xx replies other
            // than 200; other codes use the error body below.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Sends the new name and keeps the item's current type, header flag and content. The index
     * sent is the 1-based position, as sorting and the step editors send it.
     */
    public void callUpdateItemAPI(String updatedName) {
        pendingCall = () -> callUpdateItemAPI(updatedName);

        CreateItemResponse itemResponse = new CreateItemResponse();

        itemResponse.setName(updatedName.trim());
        itemResponse.setIndex(selectedPos + 1);
        itemResponse.setType(stepItemList.get(selectedPos).getType());
        itemResponse.setHeader(stepItemList.get(selectedPos).isIsHeader());
        itemResponse.setContent(stepItemList.get(selectedPos).getContent());

        // The item id comes from selectedPos when the request is built, which nameUpdate has just
        // set.
        new APICalls(context).callUpdateItemAPI(context, dallalinID, stepItemList.get(selectedPos).getId(), itemResponse, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setUpdateItemResponseData((Response<StepsModel>) obj);
            }
        });
    }

    private void setUpdateItemResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // The reply names its step: another row may have been selected since the request went out.
            for (ItemsResponseModel item : stepItemList)
                if (item.getId().equals(response.body().getData().getId())) item.setName(response.body().getData().getName());
            stepsAdapter.notifyDataSetChanged();
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Called from setDeleteItemResponseData for image and video items, with the id of the item
     * being removed.
     */
    public void callDeleteStepAPI(String stepId) {
        pendingCall = () -> callDeleteStepAPI(stepId);
        HashMap<String, String> step = new HashMap<>();

        step.put("step_id", stepId);
        step.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callDeleteStepAPI(context, step, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setDeleteStepResponseData((Response<DeleteUserResponseModel>) obj);
            }
        });
    }

    /**
     * A 200 reply only closes the progress dialog; the item has already left the local list.
     */
    private void setDeleteStepResponseData(Response<DeleteUserResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }


    /**
     * Asks the server to copy the media step of the item at selectedPos into the new item
     * identified by stepId.
     */
    public void callDuplicateStepAPI(String stepId) {
        pendingCall = () -> callDuplicateStepAPI(stepId);
        HashMap<String, String> step = new HashMap<>();

        step.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        step.put("step_id", stepId);
        // Read when the request is built, so a retry after a token refresh uses the selection at
        // that moment.
        step.put("step_duplicate_id", stepItemList.get(selectedPos).getId());

        new APICalls(context).callDuplicateStepAPI(context, step, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setDuplicateStepResponseData((Response<DuplicateStepResponseModel>) obj);
            }
        });
    }

    private void setDuplicateStepResponseData(Response<DuplicateStepResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Sends a one-element id list and the type of the selected item; the reply handler removes
     * that same position.
     */
    public void callDeleteItemAPI() {
        pendingCall = this::callDeleteItemAPI;
        ArrayList<String> itemId = new ArrayList<>();
        itemId.add(stepItemList.get(selectedPos).getId());

        CreateItemResponse itemResponse = new CreateItemResponse();

        itemResponse.setItemIds(itemId);
        itemResponse.setType(stepItemList.get(selectedPos).getType());

        new APICalls(context).callDeleteItemAPI(context, dallalinID, itemResponse, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setDeleteItemResponseData((Response<StepsModel>) obj);
            }
        });
    }


    /**
     * On 200 the item at selectedPos leaves the list, the selection moves to the first row, and
     * the adapter and touch helper are rebuilt so that rows and drags use the new selection.
     */
    private void setDeleteItemResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // Must run before the removal below, since it reads the id of the item that is about
            // to be removed.
            if (stepItemList.get(selectedPos).getType().equals(getString(R.string.video)) ||
                    stepItemList.get(selectedPos).getType().equals(getString(R.string.image))) {
                callDeleteStepAPI(stepItemList.get(selectedPos).getId());
            }
            stepItemList.remove(selectedPos);
            // For example, deleting from three items leaves two and delete stays enabled; deleting
            // from two leaves one and disables it.
            if (stepItemList.size() == 1) {
                tvDelete.setEnabled(false);
                tvDelete.setAlpha(0.5f);
            }

            // After a delete the selection always moves to the first row, or to -1 when nothing is
            // left.
            if (stepItemList.size() != 0)
                selectedPos = 0;
            else
                selectedPos = -1;

            // The adapter is rebuilt here, not just notified, so the new selectedPos reaches it.
            stepsAdapter = new StepsAdapter(this, stepItemList, this, selectedPos, StepsActivity.this);
            rv_steps.setAdapter(stepsAdapter);
            touchHelper.attachToRecyclerView(null);
            touchHelper = new ItemTouchHelper(new ItemMoveCallback(stepsAdapter));
            touchHelper.attachToRecyclerView(rv_steps);

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Records the tapped row only. The adapter is not rebuilt, so later delete, duplicate and
     * assignees actions use this position.
     */
    @Override
    public void stepClick(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    /**
     * Selects the row, rebuilds the adapter and touch helper with that selection, then opens the
     * editor that matches the item's type.
     */
    @Override
    public void stepNext(int selectedPos) {
        this.selectedPos = selectedPos;

        // Detaching the old helper before attaching a new one keeps a single drag handler on the
        // RecyclerView.
        stepsAdapter = new StepsAdapter(this, stepItemList, this, selectedPos, StepsActivity.this);
        rv_steps.setAdapter(stepsAdapter);
        touchHelper.attachToRecyclerView(null);
        touchHelper = new ItemTouchHelper(new ItemMoveCallback(stepsAdapter));
        touchHelper.attachToRecyclerView(rv_steps);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("stepItemList", stepItemList);
        bundle.putInt("selectedPos", selectedPos);
        bundle.putString("dallalinID", dallalinID);

        // Editor and video editors are started with request codes 207 and 208, so their results
        // come back to onActivityResult. Web content, quiz and image editors return nothing to
        // this screen, and any other type opens no editor.
        if (stepItemList.get(selectedPos).getType().equals(context.getString(R.string.editor)))
            Navigator.startNewActivity(context, new HtmlEditorActivity(), bundle, 207);
        else if (stepItemList.get(selectedPos).getType().equals(context.getString(R.string.web_content)))
            Navigator.startNewActivity(context, new WebContentActivity(), bundle, false,false);
        else if (stepItemList.get(selectedPos).getType().equals(context.getString(R.string.quiz)))
            Navigator.startNewActivity(context, new CreateQuizActivity(), bundle, false,false);
        else if (stepItemList.get(selectedPos).getType().equals(context.getString(R.string.video)))
            Navigator.startNewActivity(context, new MediaContentActivity(), bundle, 208);
        else if (stepItemList.get(selectedPos).getType().equals(context.getString(R.string.image)))
            Navigator.startNewActivity(context, new ImageContentActivity(), bundle, false,false);

    }

    /**
     * The position is stored first because callUpdateItemAPI reads the item through selectedPos.
     */
    @Override
    public void nameUpdate(int selectedPos, String updatedName) {
        this.selectedPos = selectedPos;
        callUpdateItemAPI(updatedName);
    }

    /**
     * The adapter hands over its list in the new order after a drag; the order is sent to the
     * server as is.
     */
    @Override
    public void sortRow(ArrayList<ItemsResponseModel> itemList) {
        callSortStepsAPI(itemList);
    }


    /**
     * Gives each item its 1-based position in the given list. For example, ids A, B, C in that
     * order are sent as A:1, B:2, C:3.
     */
    public void callSortStepsAPI(ArrayList<ItemsResponseModel> itemList) {
        pendingCall = () -> callSortStepsAPI(itemList);
        SortStepModel sortStepModel = new SortStepModel();

        // send only the current order, not entries left from earlier sorts
        sortedStepsList.clear();
        for (int i = 0; i < itemList.size(); i++) {
            SortStepModel.item stepItem = new SortStepModel.item();

            // 1-based, matching the index callUpdateItemAPI sends (selectedPos + 1).
            stepItem.setIndex(i + 1);
            stepItem.setId(itemList.get(i).getId());
            sortedStepsList.add(stepItem);
        }
        sortStepModel.setItemList(sortedStepsList);

        new APICalls(context).callSortStepsAPI(context, dallalinID, sortStepModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                setSortStepsResponseData((Response<SortStepsResponseModel>) obj);
            }
        });
    }

    /**
     * On 200 the rows are redrawn. On any other reply, except a 401, the server message or the
     * generic alert is shown.
     */
    private void setSortStepsResponseData(Response<SortStepsResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            stepsAdapter.notifyDataSetChanged();

        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }
}
