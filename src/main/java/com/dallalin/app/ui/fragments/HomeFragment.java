/*
 * Shows the workspace home feed on top of HomeFragmentController, which holds the views, feed
 * lists, adapters and paging state used here. Each onStart calls initView, which binds the views,
 * registers the upload receiver, sets up the post-type spinner, feed list and comments bottom
 * sheet, and then loads feed page 1 and the notification count. Taps are routed through onClick to
 * navigation, search mode, comment actions and upload cancel or retry. Broadcasts from
 * UploadService drive the upload progress banner and swap finished items into the feed, while
 * MyBroadcastReceiver patches video and thumbnail URLs. onStop unregisters both receivers, so it
 * depends on onStart having registered them.
 */
package com.dallalin.app.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.HomeFragmentController;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.model.TopicsEntity;
import com.dallalin.app.ui.activity.AskAQuestionNewScreenActivity;
import com.dallalin.app.ui.activity.NotificationsScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.HomeFeedListAdapter;
import com.dallalin.app.ui.services.UploadService;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;

import io.realm.Realm;

import java.io.File;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends HomeFragmentController implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Static, so every HomeFragment instance and its receiver share it. It starts true, and the
     * first NOTIFY_ADDPOST, NOTIFY_UPDATE_PROCESS or NOTIFY_COMPLETED that passes its guard sets
     * it false. After that those guarded branches skip their work until something sets the flag to
     * true again.
     */
    public static boolean isBoardCastCalled = true;

    /**
     * Receiver for "ProfileList_ProcessDone". It is non-null only between onStart and onStop,
     * which lets onStop tell whether there is anything to unregister.
     */
    private MyBroadcastReceiver broadCast;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the values through setArguments rather than fields, so the fragment framework
     * restores them when it recreates the fragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogM.w("Home frag onStart");
        // getView() is non-null only after onCreateView has returned a view. Views and listeners
        // are therefore re-bound on every start, not once per view.
        initView(getView());
        LogM.d("dopple--------------", "onresume post");
        IntentFilter intentFilter = new IntentFilter("ProfileList_ProcessDone");
        broadCast = new MyBroadcastReceiver();
        // A new receiver is registered on every start and unregistered again in onStop.
        ContextCompat.registerReceiver(getActivity(), broadCast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        // Unregisters both receivers registered in onStart. Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered, so
        // these calls rely on onStart having run first.
        super.onStop();
        if (broadCast != null) {
            getActivity().unregisterReceiver(broadCast);
            // Cleared so that a later onStop without a matching onStart skips this unregister.
            broadCast = null;
        }
        context.unregisterReceiver(uploadBroadcastReceiver);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    /**
     * Binds every view field the controller uses and wires the adapters, listeners and receivers.
     * It then resets the header and loads the first feed page. It runs on each onStart, so each
     * step has to tolerate being repeated on the same views.
     */
    private void initView(View view) {
        //initialize view
        ivWorkSpaceLogo = view.findViewById(R.id.img_home_frag_work_space_logo);
        ivSearchButton = view.findViewById(R.id.img_home_frag_search_button);
        ivAddButton = view.findViewById(R.id.img_home_frag_add_button);
        ivNotificationsButton = view.findViewById(R.id.img_home_frag_notifications_button);
        ivProfile = view.findViewById(R.id.img_home_profile);
        ivEnterprise = view.findViewById(R.id.img_home_enterprise);
        ivUserImage = view.findViewById(R.id.img_home_frag_user_profile_image);
        llShareContent = view.findViewById(R.id.ll_home_frag_share_content);
        rvFeed = view.findViewById(R.id.rc_home_frag_home_feed);
        tvSend = view.findViewById(R.id.txt_home_frag_share_button);
        tvFeedContent = view.findViewById(R.id.txt_home_frag_whats_in_mind);
        tvNoFeed = view.findViewById(R.id.txt_home_frag_no_feed);
        tvNotificationCount = view.findViewById(R.id.txt_home_frag_notification_count);
        etSearchText = view.findViewById(R.id.edt_explore_frag_search_text);
        llSearchBox = view.findViewById(R.id.ll_explore_frag_search_box);
        tvClear = view.findViewById(R.id.txt_explore_frag_clear);
        llPostTypeOptions = view.findViewById(R.id.ll_home_frag_post_type);
        ll_progress=view.findViewById(R.id.ll_progress);
        ll_profile_update=view.findViewById(R.id.ll_profile_update);
        progressbarUpload=view.findViewById(R.id.progress_upload);
        spinnerPostTypeOptions = view.findViewById(R.id.sp_home_frag_post_type);
        tvProgressUploaded= view.findViewById(R.id.text_profile_progressuploaded);
        llProfileUpdateFail=view.findViewById(R.id.ll_profile_update_fail);
        ivUploadCancel=view.findViewById(R.id.img_profile_recent_cancel);
        ivUploadRetry=view.findViewById(R.id.img_profile_recent_restart);
        ivUploadRetry.setOnClickListener(this);
        // The spinner lists postTypeList. Choosing entry i sets flag to postTypeList[i] and
        // reloads the feed from page 1, keeping whatever search text is typed.
        ArrayAdapter<String> spinnerStringAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, postTypeList);
        spinnerStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPostTypeOptions.setAdapter(spinnerStringAdapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // reload the feed for the selected post type
                flag = postTypeList[i];
                isPagination = false;
                currentPage = 1;
                setFeedAPIData(etSearchText.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        spinnerPostTypeOptions.setOnItemSelectedListener(listener);

        // A new adapter is built on each start over the same shared lists. The layout manager is
        // attached only when none is present, so later starts keep the one already set.
        adapter = new HomeFeedListAdapter(context, workSpaceQuestionsList, workSpaceAllDataList, workSpaceAnswersList, this);
        if (rvFeed.getLayoutManager() == null) {
            rvFeed.setLayoutManager(layoutManager);
        }
        rvFeed.setAdapter(adapter);
        // Removing before adding keeps repeated onStart calls from stacking duplicate scroll
        // listeners. Removing a listener that is not attached does nothing.
        rvFeed.removeOnScrollListener(paginationScrollListener);
        rvFeed.addOnScrollListener(paginationScrollListener);
        // Covers the four UploadService actions plus the app's own "RefreshList" and "CommentBox"
        // actions. With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.NOTIFY_ADDPOST);
        intentFilter.addAction(UploadService.NOTIFY_FAILED);
        intentFilter.addAction(UploadService.NOTIFY_UPDATE_PROCESS);
        intentFilter.addAction(UploadService.NOTIFY_COMPLETED);
        intentFilter.addAction("RefreshList");
        intentFilter.addAction("CommentBox");
        // The same uploadBroadcastReceiver instance is registered on every start and
        // unregistered in onStop.
        ContextCompat.registerReceiver(context, uploadBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        frameBottomSheet = view.findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = view.findViewById(R.id.img_btm_sheet_comments_close);
        etComment = view.findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = view.findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = view.findViewById(R.id.rv_btm_sheet_comments_list);
        ivCommentProfileImage = view.findViewById(R.id.img_btm_sheet_user_profile_image);

        // sets the bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        // The comments sheet starts fully hidden with zero peek height, so it takes no space until
        // something changes its state.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        // Same remove-then-add pattern as the scroll listener, so only one search watcher stays
        // attached.
        etSearchText.removeTextChangedListener(searchTextListener);
        etSearchText.addTextChangedListener(searchTextListener);

        // enterprise check is done here
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            if (!Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) &&
                    !Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin))) {
                ivEnterprise.setVisibility(View.GONE);
            } else {
                ivEnterprise.setVisibility(View.VISIBLE);
            }
        } else {
            ivEnterprise.setVisibility(View.GONE);
        }

        // The comment button is active only when the trimmed text is non-empty. For example, "   "
        // trims to length 0 and leaves it disabled at half opacity.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1);
            btnComment.setClickable(true);
            btnComment.setEnabled(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
            btnComment.setEnabled(false);
        }
        etComment.addTextChangedListener(commentTextWatcher);

        String workSpaceImage = Pref.getValue(context, "workSpaceImage", "");
        String profileImage = Pref.getValue(context, "profile_image", "");

        // With a stored workspace image URL, the logo is center-cropped into a rounded target with
        // radius 10. Otherwise a tinted placeholder drawable is shown.
        if (!TextUtils.isEmpty(workSpaceImage)) {
            Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(workSpaceImage)
                    .into(ImageUtils.getRoundedImageTarget(context, ivWorkSpaceLogo, 10));
        } else {
            ivWorkSpaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
            ivWorkSpaceLogo.setColorFilter(ContextCompat.getColor(context, R.color.colorTextThin), PorterDuff.Mode.SRC_IN);
        }

        // The same profile URL fills both the header avatar and the avatar in the comment sheet,
        // each circle-cropped. Without a URL, both get the placeholder.
        if (!TextUtils.isEmpty(profileImage)) {
            Glide.with(context).load(profileImage).circleCrop().into(ivUserImage);
            Glide.with(context).load(profileImage).circleCrop().into(ivCommentProfileImage);
        } else {
            ivUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            ivCommentProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }

        // view comment adapter
        commentsListAdapter = new CommentsListAdapter(context, comments);

        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);

        setGetUserNotificationCountsAPIData();

        // Puts the header back in non-search mode. The notification badge starts hidden here.
        llSearchBox.setVisibility(View.GONE);
        tvClear.setVisibility(View.GONE);
        ivSearchButton.setVisibility(View.VISIBLE);
        ivNotificationsButton.setVisibility(View.VISIBLE);
        ivProfile.setVisibility(View.VISIBLE);
        tvNotificationCount.setVisibility(View.GONE);

        // Each start reloads from page 1 with no search filter, while flag keeps the last post
        // type chosen in the spinner.
        currentPage = 1;
        isPagination = false;
        setFeedAPIData("");

        // listener
        ivWorkSpaceLogo.setOnClickListener(this);
        ivSearchButton.setOnClickListener(this);
        ivAddButton.setOnClickListener(HomeFragment.this);
        ivNotificationsButton.setOnClickListener(HomeFragment.this);
        llShareContent.setOnClickListener(HomeFragment.this);
        ivClose.setOnClickListener(HomeFragment.this);
        btnComment.setOnClickListener(HomeFragment.this);
        tvClear.setOnClickListener(HomeFragment.this);
        ivProfile.setOnClickListener(HomeFragment.this);
        ivEnterprise.setOnClickListener(HomeFragment.this);
        ivUploadCancel.setOnClickListener(HomeFragment.this);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogM.d("dopple--------------", "ondestroy post");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_home_frag_work_space_logo:
                // start work space screen
                Navigator.startNewActivity(context, new WorkSpaceMenuScreenActivity(), null, false, false);
                break;

            // Search mode swaps the header icons and badge for the search box and the clear
            // button.
            case R.id.img_home_frag_search_button:
                // show search text box and hide the header buttons

                llSearchBox.setVisibility(View.VISIBLE);
                tvClear.setVisibility(View.VISIBLE);
                ivSearchButton.setVisibility(View.GONE);
                ivNotificationsButton.setVisibility(View.GONE);
                ivEnterprise.setVisibility(View.GONE);
                tvNotificationCount.setVisibility(View.GONE);
                ivProfile.setVisibility(View.GONE);
                break;

            case R.id.img_home_frag_add_button:
                createMenu();
                break;

            case R.id.img_home_frag_notifications_button:
                Navigator.startNewActivity(context, new NotificationsScreenActivity(),
                        null, false, false);
                break;

            case R.id.ll_home_frag_share_content:
                Bundle bundle = new Bundle();
                bundle.putBoolean("keyOwnProfile", true);
                Navigator.startNewActivity(context, new AskAQuestionNewScreenActivity(),
                        bundle, false, false);
                break;

            // Closing the sheet clears answerPosition and any input error before hiding it and the
            // keyboard.
            case R.id.img_btm_sheet_comments_close:
                answerPosition = "";
                etComment.setError(null);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;

            case R.id.btn_btm_sheet_submit_comment:
                validateData(answerId);
                break;

            // Expects user_id to be stored as an integer string. Integer.parseInt throws
            // NumberFormatException for anything else, including the empty default.
            case R.id.img_home_profile:
                loadFragment(YouFragment.newInstance(true, false,
                        Integer.parseInt(Pref.getValue(context, "user_id", ""))));
                break;

            case R.id.img_home_enterprise:
                loadFragment(new EnterpriseFragment());
                break;

            // Leaving search restores the header using the same enterprise rule as initView. The
            // badge reappears only when the stored notificationCount is above zero: "3" shows it,
            // while "0" leaves it hidden.
            case R.id.txt_explore_frag_clear:
                llSearchBox.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                ivSearchButton.setVisibility(View.VISIBLE);
                ivNotificationsButton.setVisibility(View.VISIBLE);
                if (!Pref.getValue(context, "enterprise_id", "").equals("") &&
                        (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) ||
                                Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin)))) {
                    ivEnterprise.setVisibility(View.VISIBLE);
                }
                ivProfile.setVisibility(View.VISIBLE);
                if (Integer.parseInt(Pref.getValue(context, "notificationCount", "0")) > 0) {
                    tvNotificationCount.setVisibility(View.VISIBLE);
                }

                // The paging state is reset before the text is cleared and page 1 is fetched with
                // no query.
                currentPage = 1;
                isPagination = false;
                etSearchText.setText("");
                setFeedAPIData("");
                break;
            // Deletes the first QuestionsEntity in the default Realm, not one chosen by id. The
            // delete is skipped when that thread's instance is already inside a transaction, but
            // the progress banner is hidden either way.
            case R.id.img_profile_recent_cancel:
                Realm realmCancel = Realm.getDefaultInstance();
                if (!realmCancel.isInTransaction()) {
                    realmCancel.beginTransaction();
                    QuestionsEntity entity = realmCancel.where(QuestionsEntity.class).findFirst();
                    if (entity != null) {
                        entity.deleteFromRealm();
                    }
                    realmCancel.commitTransaction();
                }
                realmCancel.close();
                ll_progress.setVisibility(View.GONE);
                break;
            // Retry needs connectivity. It reads the first stored QuestionsEntity, copies its
            // fields into an UploadService intent and starts the service. It then deletes that
            // record through a separate Realm instance, so every value reaches the intent before
            // the record is removed.
            case R.id.img_profile_recent_restart:
                LogM.e("on click retry,,,", " retry");
                if (!InternetUtils.checkAndShowAlert(context)) {
                    return;
                }

                String topics[] = {};
                Realm realm = Realm.getDefaultInstance();
                if (!realm.isInTransaction()) {
                    realm.beginTransaction();
                    QuestionsEntity entity = realm.where(QuestionsEntity.class).findFirst();
                    if (entity != null) {
                        // Collects topic ids in list order. For example, topics t1 and t2 give
                        // ["t1", "t2"]. With no entity, the array stays empty and no service
                        // starts.
                        topics = new String[entity.getTopics().size()];
                        int i = 0;
                        for (TopicsEntity topicsEntity : entity.getTopics()) {
                            topics[i] = topicsEntity.getTopic_id();
                            i++;
                        }
                        Intent serviceIntent = new Intent(context, UploadService.class);
                        serviceIntent.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""));
                        serviceIntent.putExtra("id", entity.getId());
                        serviceIntent.putExtra("question", entity.getQuestion());
                        serviceIntent.putExtra("question_id", entity.getQuestion_id());
                        serviceIntent.putExtra("keywords", entity.getKeywords().toString());
                        serviceIntent.putExtra("topic_id", topics);
                        serviceIntent.putExtra("answer", entity.getAnswer());
                        serviceIntent.putExtra("hasVideo", entity.isHas_video());
                        serviceIntent.putExtra("external_link", entity.getExternal_link());
                        serviceIntent.putExtra("self_answering", entity.isSelf_answering());
                        // A null getVideo_url() gives an empty path, since File rejects a null path.
                        if (entity.getVideo_url() != null)
                            serviceIntent.putExtra("video_path", Uri.fromFile(new File(entity.getVideo_url())).toString());
                        else
                            serviceIntent.putExtra("video_path", "");
                        if (!TextUtils.isEmpty(entity.getNotification_id()))
                            serviceIntent.putExtra("notification_id", entity.getNotification_id());
                        if (entity.getThumbnail_url() != null && !TextUtils.isEmpty(entity.getThumbnail_url()))
                            serviceIntent.putExtra("thumbnail", Uri.fromFile(new File(entity.getThumbnail_url())).toString());
                        else
                            serviceIntent.putExtra("thumbnail", "");
                        // Parses the entity id as an int, so the record's id must be numeric or
                        // parseInt throws.
                        serviceIntent.putExtra("notiId", Integer.parseInt(entity.getId()));
                        // From API 26 the service is started with startForegroundService. Older
                        // versions use plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                    }
                    realm.commitTransaction();
                }
                realm.close();
                Realm realmDelete = Realm.getDefaultInstance();
                if (!realmDelete.isInTransaction()) {
                    realmDelete.beginTransaction();
                    QuestionsEntity entity = realmDelete.where(QuestionsEntity.class).findFirst();
                    if (entity != null) {
                        entity.deleteFromRealm();
                    }
                    realmDelete.commitTransaction();
                }
                realmDelete.close();
                break;

            default:
                break;
        }
    }

    /**
     * Uses add, not replace, so the new fragment is layered over this one inside
     * frame_home_screen_holder, and Back pops it off. The back stack entry is named from getTag(),
     * which is null for a fragment that has not yet been added.
     */
    @Override
    public void loadFragment(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_home_screen_holder, fragment)
                    .addToBackStack(fragment.getTag())
                    .commit();
        }
    }

    /**
     * method is used add new created record to existing list
     */
    private void addNewRecordToExistingList(String id) {

        // Copies the matching record out of Realm so the list holds a plain object that stays
        // usable after realm.close(). The copy is inserted at the top, the adapter is refreshed,
        // and the feed scrolls to position 0.
        LogM.e("new added", "" + id);
        Realm realm = Realm.getDefaultInstance();
        QuestionsEntity itemType = realm.copyFromRealm(realm.where(QuestionsEntity.class).equalTo("id", id).findFirst());
        workSpaceQuestionsList.add(0, itemType);
        Log.d("workSpaceQueList 4: ", workSpaceQuestionsList.size() + " " + workSpaceQuestionsList.toString());

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        try {
            rvFeed.smoothScrollToPosition(0);

        } catch (Exception e) {
            e.printStackTrace();

        }
        realm.close();
    }

    /**
     * update the upload process bar while processing is in progress
     */
    private void updateProgressofRecordinExistingList(String profileId) {

        // Reads the managed record's progress before closing Realm, because managed objects cannot
        // be read after close. For example, 42 shows "42% uploaded" with the bar at 42 and the
        // banner visible. 100 or more hides the banner.
        Realm realm = Realm.getDefaultInstance();
        QuestionsEntity profileEntity = realm.where(QuestionsEntity.class).equalTo("id", profileId).findFirst();
        tvProgressUploaded.setText(profileEntity.getProgress() + "% uploaded");
        if (profileEntity.getProgress() >= 100) {
            progressbarUpload.setIndeterminate(true);
            ll_progress.setVisibility(View.GONE);
            ll_profile_update.setVisibility(View.GONE);
        } else {
            ll_progress.setVisibility(View.VISIBLE);
            ll_profile_update.setVisibility(View.VISIBLE);
            progressbarUpload.setIndeterminate(false);
            progressbarUpload.setProgress(profileEntity.getProgress());
        }
        realm.close();
    }


    private BroadcastReceiver uploadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch is chosen by intent action. The upload branches also dismiss any loading
            // dialog still showing.
            if (intent.getAction().equals(UploadService.NOTIFY_ADDPOST)) {
                if (progressUtils.isLoading())
                    progressUtils.dismissProgressDialog();
                LogM.e("Call:", "--NOTIFY_ADDPOST");
                if (isBoardCastCalled) {
                    isBoardCastCalled = false;
                    String profileId = intent.getStringExtra("id");
                }
            } else if (intent.getAction().equals(UploadService.NOTIFY_UPDATE_PROCESS)) {
                // Progress updates pass the flag guard only while isBoardCastCalled is still true.
                if (isBoardCastCalled) {
                    isBoardCastCalled = false;
                    String profileId = intent.getStringExtra("postId");
                    updateProgressofRecordinExistingList(profileId);
                }
            } else if (intent.getAction().equals(UploadService.NOTIFY_FAILED)) {
                // A failure shows the failure row inside the banner. Only a non-null, non-empty
                // failMessage hides the retry button and raises an alert with that text.
                if (progressUtils.isLoading())
                    progressUtils.dismissProgressDialog();
                String profileId = intent.getStringExtra("postId");
                String failedMessage = intent.getStringExtra("failMessage");
                LogM.e("ProfileId:", "-" + profileId + " " + failedMessage);
                llProfileUpdateFail.setVisibility(View.VISIBLE);
                ll_profile_update.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
                if (failedMessage != null && !failedMessage.equals("")) {
                    ivUploadRetry.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", failedMessage);
                }


            } else if (intent.getAction().equals(UploadService.NOTIFY_COMPLETED)) {
                if (progressUtils.isLoading())
                    progressUtils.dismissProgressDialog();
                // When the flag guard passes, the feed item whose id equals "postId" is replaced
                // by the parcelable "UpdatedModel" and redrawn, both immediately and again in a
                // posted main-thread pass. Only the first match is replaced, and the notification
                // count is then refreshed.
                if (isBoardCastCalled) {
                    isBoardCastCalled = false;
                    String profileId = intent.getStringExtra("postId");
                    QuestionsEntity questionsEntity = intent.getParcelableExtra("UpdatedModel");
                    LogM.d("dopple--------------", "onComplte broadcast:" + profileId);

                    for (int i = 0; i < workSpaceQuestionsList.size(); i++) {
                        try {
                            if (profileId != null && profileId.equals(workSpaceQuestionsList.get(i).getId())) {
                                final int finalI = i;
                                workSpaceQuestionsList.set(i, questionsEntity);
                                adapter.notifyItemChanged(i);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(finalI);
                                    }
                                });
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            workSpaceQuestionsList.set(i, questionsEntity);
                            adapter.notifyItemChanged(i);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            break;
                        }
                    }

                    setGetUserNotificationCountsAPIData();
                } else {
                    LogM.d("dopple--------------", "onComplte broadcast: not called");
                }

                // Whether or not the guard passed, completion marks the banner as finished and
                // hides it.
                tvProgressUploaded.setText("100% uploaded");
                progressbarUpload.setIndeterminate(true);
                ll_progress.setVisibility(View.GONE);
                ll_profile_update.setVisibility(View.GONE);

            } else if (intent.getAction().equals("RefreshList")) {
                // Reloads feed page 1 without a search filter, but only while the network is
                // connected.
                if (InternetUtils.isNetworkConnected(context)) {
                    isPagination = false;
                    currentPage = 1;
                    setFeedAPIData("");
                }
            } else if (intent.getAction().equals("CommentBox")) {
                // hide the comment bottom sheet
                answerPosition = "";
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                isCommentBoxOpen = false;
            }
        }
    };

    /**
     * Reads a JSON string from the "extra" extra holding question_id, video_url and thumbnail_url.
     * It updates the first feed item with the same question_id and redraws only that row. Parse
     * errors and missing keys are caught and logged, so when thumbnail_url is absent, video_url
     * may already have been set.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String recordState = intent.getExtras().getString("extra");
            LogM.e("state_List:", "--" + recordState);
            try {
                JSONObject jsonObject = new JSONObject(recordState);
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
