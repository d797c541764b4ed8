/*
 * Shows the home feed and a comments bottom sheet, and keeps the feed in step with upload
 * broadcasts. onCreate binds the views through initView, builds the feed adapter over the lists
 * held by the controller, and registers uploadBroadcastReceiver for five actions until onDestroy.
 * Each onResume reloads the feed and registers a second receiver for "ProfileList_ProcessDone",
 * which onPause removes again; that receiver patches video and thumbnail URLs into matching rows.
 * The receivers change rows in the shared lists in place and then tell the adapter which position
 * changed. Upload progress is read from the default Realm by record id.
 */
package com.dallalin.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.DallaLinHomeController;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.HomeFeedListAdapter;
import com.dallalin.app.ui.services.UploadService;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Activity for showing home screen
 */
public class DallaLinHomeActivity extends DallaLinHomeController implements View.OnClickListener {

    /**
     * Static flag shared by every instance of this screen; a receiver branch that sees it true
     * clears it, so the add-post, progress and completed branches run their body at most once
     * until UploadService sets it back to true with each broadcast it sends.
     */
    public static boolean isBoardCastCalled = true;

    private MyBroadcastReceiver broadCast;

    /**
     * Dispatches on the intent action; the add-post, progress and completed branches consume the
     * static flag, while the failed and refresh branches act on every broadcast.
     */
    private BroadcastReceiver uploadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a new post, only the loading dialog is closed; the feed list is not touched
            // here.
            if (intent.getAction().equals(UploadService.NOTIFY_ADDPOST)) {
                //Progress dialog
                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }
                LogM.e("Call:", "--" + "NOTIFY_ADDPOST");
                if (isBoardCastCalled) {
                    isBoardCastCalled = false;
                    String id = intent.getStringExtra("id");
                }

            } else if (intent.getAction().equals(UploadService.NOTIFY_UPDATE_PROCESS)) {
                // Only the first progress broadcast seen while the flag is true refreshes the
                // upload bar.
                if (isBoardCastCalled) {
                    isBoardCastCalled = false;
                    String id = intent.getStringExtra("postId");
                    updateProgressofRecordinExistingList(id);
                }
            } else if (intent.getAction().equals(UploadService.NOTIFY_FAILED)) {
                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }
                // Failure handling ignores the flag: the fail row is shown, the in-progress row
                // hidden, and the surrounding progress container kept visible so the fail row can
                // be seen.
                String profileId = intent.getStringExtra("postId");
                LogM.e("ProfileId:", "-" + profileId);
                llProfileUpdateFail.setVisibility(View.VISIBLE);
                ll_profile_update.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(UploadService.NOTIFY_COMPLETED)) {
                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }
                if (isBoardCastCalled) {
                    isBoardCastCalled = false;
                    String id = intent.getStringExtra("postId");
                    QuestionsEntity model = intent.getParcelableExtra("UpdatedModel");
                    LogM.d("dopple--------------", "onComplte broadcast:" + id);
                    // Linear scan for the first row whose id equals the broadcast id; that whole
                    // entity is replaced by the parcelled model and the scan stops. If no row
                    // matches, nothing changes.
                    for (int i = 0; i < workSpaceQuestionsList.size(); i++) {
                        try {
                            if (TextUtils.equals(workSpaceQuestionsList.get(i).getId(), id)) {
                                workSpaceQuestionsList.set(i, model);
                                adapter.notifyItemChanged(i);
                                final int finalI = i;
                                // Queues a second refresh of the same position on the main thread,
                                // to run after this callback returns.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(finalI);

                                    }
                                });
                                break;

                            }
                        } catch (Exception e) {
                            // If reading a row throws, that row is replaced by the incoming model
                            // regardless of whether it matches, and the loop ends.
                            e.printStackTrace();
                            workSpaceQuestionsList.set(i, model);
                            adapter.notifyItemChanged(i);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            break;
                        }
                    }
                } else {
                    LogM.d("dopple--------------", "onComplte broadcast: not called");
                }
            } else if (intent.getAction().equals("RefreshList")) {
                // Offline, a refresh request is dropped; online, pagination is reset to page 1
                // before the feed is reloaded.
                if (InternetUtils.isNetworkConnected(context)) {
                    isPagination = false;
                    currentPage = 1;
                    setFeedAPIData("");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_dallalin_home);
        initView();
    }

    /**
     * init view
     */
    private void initView() {
        ivBack = findViewById(R.id.img_lm_back);
        llShareContent = findViewById(R.id.ll_home_frag_share_content);
        ivUserImage = findViewById(R.id.img_home_frag_user_profile_image);
        tvNoFeed = findViewById(R.id.txt_home_frag_no_feed);
        tvDallalinName = findViewById(R.id.txt_lm_name);
        ll_progress = findViewById(R.id.ll_progress);
        ll_profile_update = findViewById(R.id.ll_profile_update);
        llProfileUpdateFail = findViewById(R.id.ll_profile_update_fail);
        progressbarUpload = findViewById(R.id.progress_upload);
        tvProgressUploaded = findViewById(R.id.text_profile_progressuploaded);
        rvFeed = findViewById(R.id.rc_home_frag_home_feed);

        // The adapter receives the controller's list objects, so the receivers' in-place edits
        // followed by notifyItemChanged show up without rebuilding the adapter.
        adapter = new HomeFeedListAdapter(context, workSpaceQuestionsList, workSpaceAllDataList, workSpaceAnswersList, this);

        // The shared layoutManager is attached only when the layout gave the RecyclerView none.
        if (rvFeed.getLayoutManager() == null) {
            rvFeed.setLayoutManager(layoutManager);
        }

        rvFeed.setAdapter(adapter);
        rvFeed.addOnScrollListener(paginationScrollListener);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.NOTIFY_ADDPOST);
        intentFilter.addAction(UploadService.NOTIFY_FAILED);
        intentFilter.addAction(UploadService.NOTIFY_UPDATE_PROCESS);
        intentFilter.addAction(UploadService.NOTIFY_COMPLETED);
        intentFilter.addAction("RefreshList");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within this app.
        ContextCompat.registerReceiver(context, uploadBroadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


        frameBottomSheet = findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = findViewById(R.id.img_btm_sheet_comments_close);
        etComment = findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = findViewById(R.id.rv_btm_sheet_comments_list);
        ivCommentProfileImage = findViewById(R.id.img_btm_sheet_user_profile_image);
        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);

        // Hidden state, zero peek height and hideable together mean the comments sheet appears
        // only when code expands it, and collapsing it shows nothing.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        //set default state
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        //set peek height
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        //add callback
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        // The comment field is normally empty at this point, so the submit button starts dimmed at
        // half alpha and unclickable; commentTextWatcher is attached next to react to later edits.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1f);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
        }
        //add text changed listener
        etComment.addTextChangedListener(commentTextWatcher);

        // With an empty default, a missing profile image URL falls through to the placeholder for
        // both avatar views.
        String str_url = Pref.getValue(context, "profile_image", "");
        if (!TextUtils.isEmpty(str_url)) {
            Glide.with(context).load(str_url).circleCrop().into(ivUserImage);
            Glide.with(context).load(str_url).circleCrop().into(ivCommentProfileImage);
        } else {
            ivUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            ivCommentProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));


        }

        // Runs after all views are bound, so bundle values can be written straight into them.
        getBundleData();

        llShareContent.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnComment.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogM.w("Home frag onResume");
        //Refresh the screen
        setFeedAPIData("");
        LogM.d("dopple--------------", "onresume post");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ProfileList_ProcessDone");
        // A new receiver instance is registered on each resume and unregistered again in onPause.
        broadCast = new MyBroadcastReceiver();
        // A new receiver instance is created on each resume, so each onPause unregisters exactly
        // the instance registered last.
        ContextCompat.registerReceiver(this, broadCast, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and reset stop a second unregister of the same receiver, which would
        // throw.
        if (broadCast != null) {
            unregisterReceiver(broadCast);
            broadCast = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView, which runs once from onCreate.
        context.unregisterReceiver(uploadBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Opens its own Realm instance and closes it at the end. Example: progress 40 shows "40%
     * uploaded" with a determinate bar at 40; progress 100 or more sets the bar to indeterminate
     * and hides both the progress container and the update row.
     */
    private void updateProgressofRecordinExistingList(String id) {
        LogM.i("update progress at. . .", "" + id);
        Realm mRealm = Realm.getDefaultInstance();
        QuestionsEntity workspaceModel = mRealm.where(QuestionsEntity.class).equalTo("id", id).findFirst();
        tvProgressUploaded.setText(workspaceModel.getProgress() + "% uploaded");
        if (workspaceModel.getProgress() >= 100) {
            progressbarUpload.setIndeterminate(true);
            ll_progress.setVisibility(View.GONE);
            ll_profile_update.setVisibility(View.GONE);
        } else {
            ll_progress.setVisibility(View.VISIBLE);
            ll_profile_update.setVisibility(View.VISIBLE);
            progressbarUpload.setIndeterminate(false);
            progressbarUpload.setProgress(workspaceModel.getProgress());
        }
        mRealm.close();
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the four views given this listener in initView.
        switch (view.getId()) {
            case R.id.img_lm_back:
                finish();
                break;
            case R.id.ll_home_frag_share_content:
                // The ask-a-question screen receives the own-profile flag plus the current name
                // and id.
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("keyOwnProfile", true);
                bundle1.putString("DallalinName", DallalinName);
                bundle1.putString("DallalinID", DallalinID);
                Navigator.startNewActivity(context, new AskAQuestionNewScreenActivity(), bundle1, false, false);
                break;
          case R.id.img_btm_sheet_comments_close:
                // Clearing answerPosition before hiding the sheet drops the answer the sheet was
                // opened for.
                answerPosition = "";
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
            case R.id.btn_btm_sheet_submit_comment:
                // Submits the comment for the answer whose comments the sheet currently shows.
                validateData(answerId);
                break;
        }
    }

    /**
     * Expects a JSON string under "extra" with question_id, video_url and thumbnail_url, and
     * updates the first row whose question id matches.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            String responseString = bundle.getString("extra");
            LogM.e("state_List:", "--" + responseString);
            try {
                // A missing key or malformed JSON throws JSONException, which the catch below
                // prints and ignores, so the list stays unchanged.
                JSONObject jsonObject = new JSONObject(responseString);
                for (int i = 0; i < workSpaceQuestionsList.size(); i++) {
                    if (jsonObject.getString("question_id").equals(workSpaceQuestionsList.get(i).getQuestion_id())) {
                        workSpaceQuestionsList.get(i).setVideo_url(jsonObject.getString("video_url"));
                        workSpaceQuestionsList.get(i).setThumbnail_url(jsonObject.getString("thumbnail_url"));
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
