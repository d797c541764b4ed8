/*
 * Runs a group page in two stages. onCreate shows the group row passed in by the list. Then every
 * onResume fetches the server's copy of the group, decides the admin options from it and restarts
 * the feed at page one. Clicks open the ask, members, add-member and edit screens, the delete
 * dialog or the shared comment bottom sheet. A 401 from the group or delete call goes through the
 * overridden refreshToken, which stores the new tokens and loads the group again.
 */
package com.dallalin.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.DallaLinHomeController;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommunityResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ParticularCommunityResponse;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.HomeFeedListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Response;

/**
 * A group's (community's) page: its picture, name, description, members and creation date above
 * the group's question feed. The feed, its answers and comments come from DallaLinHomeController,
 * which switches to the group feed (community_questions) once communityData is set. Admins of a
 * group that is not mandatory can also edit it, add members and delete it.
 */
public class GroupDetailActivity extends DallaLinHomeController implements View.OnClickListener {

    /**
     * The group row the list was opened from ("community_details"); communityData holds the
     * server's copy once it has loaded.
     */
    CommunityResponseModel.DataBean groupData;
    /**
     * Set from the bundle row in getBundleData and used for the group, delete, members and
     * add-member calls. It starts empty so nothing reads null before the bundle is parsed.
     */
    String communityId = "";
    /**
     * Both flags are recomputed from each group response; isAdmin is never true for a mandatory
     * group.
     */
    boolean isAdmin = false, isMandatoryCommunity = false;
    /**
     * Kept as a field so the OK and Cancel listeners, created inside showDeleteGroupAlert, dismiss
     * the same dialog that was shown.
     */
    Dialog deleteGroupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_group_detail);
        // initView reads the bundle and fills the header, so it has to follow setContentView.
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_lm_back);
        ivCoverPic = findViewById(R.id.ivCoverPic);
        ivProfile = findViewById(R.id.ivProfile);
        ivEditCover = findViewById(R.id.img_edit_group);
        ivDeleteGroup = findViewById(R.id.img_delete_group);
        tvGroupName = findViewById(R.id.txt_group_name);
        tvDesc = findViewById(R.id.txt_desc);
        tvCreatedAt = findViewById(R.id.txt_createdAt);
        tvMembers = findViewById(R.id.txt_members);
        tvAddMember = findViewById(R.id.txt_add_member);
        llShareContent = findViewById(R.id.ll_home_frag_share_content);
        ivUserImage = findViewById(R.id.img_home_frag_user_profile_image);
        tvNoFeed = findViewById(R.id.txt_home_frag_no_feed);
        rvFeed = findViewById(R.id.rc_home_frag_home_feed);

        // The feed adapter works on the controller's shared lists, which the feed response fills
        // in place.
        adapter = new HomeFeedListAdapter(context, workSpaceQuestionsList, workSpaceAllDataList, workSpaceAnswersList, this);
        // The layout manager and the pagination listener are the controller's, and they page
        // through the controller's feed lists that the adapter above shares.
        rvFeed.setLayoutManager(layoutManager);
        rvFeed.setAdapter(adapter);
        rvFeed.addOnScrollListener(paginationScrollListener);

        frameBottomSheet = findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = findViewById(R.id.img_btm_sheet_comments_close);
        etComment = findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = findViewById(R.id.rv_btm_sheet_comments_list);
        ivCommentProfileImage = findViewById(R.id.img_btm_sheet_user_profile_image);
        // The comments adapter shares the controller's comments list, so the controller updates
        // what the sheet shows.
        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);

        // The comments sheet starts fully hidden and opens when an answer's comments load.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // A zero peek height means even the collapsed state shows no strip of the sheet.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        // Submit starts dimmed and not clickable, and the controller's comment text watcher is
        // attached right after.
        btnComment.setAlpha(0.5f);
        btnComment.setClickable(false);
        etComment.addTextChangedListener(commentTextWatcher);

        // The viewer's own picture from preferences goes both beside the ask-a-question row and
        // beside the comment box. An empty value puts the placeholder in both places.
        String str_url = Pref.getValue(context, "profile_image", "");
        if (!TextUtils.isEmpty(str_url)) {
            Glide.with(context).load(str_url).circleCrop().into(ivUserImage);
            Glide.with(context).load(str_url).circleCrop().into(ivCommentProfileImage);
        } else {
            ivUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            ivCommentProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }

        // The admin options stay hidden until the group has loaded and says who the viewer is.
        ivEditCover.setVisibility(View.GONE);
        ivDeleteGroup.setVisibility(View.GONE);
        tvAddMember.setVisibility(View.GONE);

        // This runs before the listeners are set, so the header already shows the bundle's group;
        // the server's copy replaces it once onResume loads it.
        getBundleData();

        ivBack.setOnClickListener(this);
        llShareContent.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        tvMembers.setOnClickListener(this);
        tvAddMember.setOnClickListener(this);
        ivEditCover.setOnClickListener(this);
        ivDeleteGroup.setOnClickListener(this);
    }

    /**
     * Shows the group row from "community_details" until the server's copy has loaded.
     */
    public void getBundleData() {
        // The row arrives as JSON under "community_details" inside the "bundle_data" bundle and is
        // parsed back into the list's model.
        groupData = new Gson().fromJson(getIntent().getBundleExtra("bundle_data").getString("community_details"), CommunityResponseModel.DataBean.class);
        communityId = groupData.getId();
        showGroup(groupData.getName(), groupData.getDescription(), groupData.getProfilePhotoURL(), groupData.getCoverPhotoURL());
        // The member count and the date are set only here, from the bundle row. The server's copy
        // refreshes only the name, description and pictures through showGroup. For example, a
        // count of 5 shows "5 Member(s)".
        tvMembers.setText(groupData.getMemberCount() + " Member(s)");
        tvCreatedAt.setText(formatCreatedAt(groupData.getCreatedAt()));
    }

    /**
     * The group and the feed are loaded again on every return, so an edit, a new member or a new
     * question shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first server fetch happens here and not
        // in initView.
        callParticularCommunityAPI();
    }

    /**
     * Shared by the bundle row and the server's copy, so both fill the header the same way. An
     * empty description hides its view, and empty picture URLs fall back to the grey round and
     * default cover drawables.
     */
    private void showGroup(String name, String description, String profilePhotoURL, String coverPhotoURL) {
        tvGroupName.setText(name);
        if (!TextUtils.isEmpty(description)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(description);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profilePhotoURL)) {
            // The profile picture is loaded as a bitmap into the rounded target from ImageUtils,
            // while the cover is a plain centre crop.
            Glide.with(context).asBitmap().centerCrop().load(profilePhotoURL)
                    .into(ImageUtils.getRoundedImageTarget(context, ivProfile, 110f));
        } else {
            ivProfile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_grey_round));
        }
        if (!TextUtils.isEmpty(coverPhotoURL)) {
            Glide.with(context).load(coverPhotoURL).centerCrop().into(ivCoverPic);
        } else {
            ivCoverPic.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_coverphoto));
        }
    }

    /**
     * "2021-03-02T10:00:00" becomes "Created Mar 02, 2021"; a date in another shape is left out.
     */
    private String formatCreatedAt(String createdAt) {
        // Both formats use an English locale, so parsing and month names do not depend on the
        // device language.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        DateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        try {
            return "Created " + outputFormat.format(inputFormat.parse(createdAt));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_lm_back:
                finish();
                break;

            case R.id.ll_home_frag_share_content:
                // Asked inside the group, the question screen posts to it and comes back here.
                Bundle askBundle = new Bundle();
                askBundle.putBoolean("keyOwnProfile", true);
                // Uses the server copy's uid once the group has loaded, and the bundle row's id
                // before that.
                askBundle.putString("communityId", communityData != null ? communityData.getUid() : communityId);
                // The name is read from the header, which shows the bundle's name before the load
                // and the server's name after it.
                askBundle.putString("communityName", tvGroupName.getText().toString());
                Navigator.startNewActivity(context, new AskAQuestionNewScreenActivity(), askBundle, false, false);
                break;

            case R.id.img_btm_sheet_comments_close:
                // Closing clears answerPosition, hides the sheet and drops any keyboard the
                // comment box may have opened.
                answerPosition = "";
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;

            case R.id.btn_btm_sheet_submit_comment:
                // The comment is checked and posted by the controller's validateData, using the
                // controller's current answerId.
                validateData(answerId);
                break;

            case R.id.txt_members:
                Bundle membersBundle = new Bundle();
                // The members screen and the add-member screen both get the bundle's communityId,
                // not the server uid.
                membersBundle.putString("communityId", communityId);
                Navigator.startNewActivity(context, new GroupMembersActivity(), membersBundle, false, false);
                break;

            case R.id.txt_add_member:
                Bundle addBundle = new Bundle();
                addBundle.putString("communityId", communityId);
                Navigator.startNewActivity(context, new AddGroupMemberActivity(), addBundle, false, false);
                break;

            case R.id.img_edit_group:
                // The edit screen reads the server's copy of the group (uid, type, flags); the edit
                // option only shows once that copy has loaded.
                Bundle editBundle = new Bundle();
                editBundle.putString("community_details", new Gson().toJson(communityData));
                Navigator.startNewActivity(context, new EditGroupActivity(), editBundle, false, false);
                break;

            case R.id.img_delete_group:
                // Only admins reach this, because the delete icon becomes visible only when
                // isAdmin is true.
                showDeleteGroupAlert(context);
                break;
        }
    }

    //--------Group API------------------

    public void callParticularCommunityAPI() {
        // Every outcome of the group request, success or not, is handled in
        // setParticularCommunityResponseData.
        new APICalls(context).callGetParticularCommunityAPI(context, communityId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setParticularCommunityResponseData((Response<ParticularCommunityResponse>) response);
            }
        });
    }

    /**
     * Only the exact type "mandatory" marks a mandatory group, where nobody gets the admin options,
     * as on the members screen. Setting communityData switches the controller to the group feed,
     * which is then loaded from its first page.
     */
    private void setParticularCommunityResponseData(Response<ParticularCommunityResponse> response) {
        // Only 200 counts as success. A 401 refreshes the tokens, and any other code shows the
        // error body.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // Stored in the controller's communityData, which the ask and edit clicks read and
            // which switches the controller to the group feed.
            communityData = response.body().getData();
            showGroup(communityData.getName(), communityData.getDescription(), communityData.getProfilePhotoURL(), communityData.getCoverPhotoURL());

            isMandatoryCommunity = "mandatory".equals(communityData.getCommunityType());
            // For example, in a non-mandatory group where the member role equals the group_admin
            // string, isAdmin becomes true. A mandatory group, a missing member entry or any other
            // role gives false.
            isAdmin = !isMandatoryCommunity && communityData.getMember() != null
                    && getString(R.string.group_admin).equals(communityData.getMember().getRole());
            ivEditCover.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            ivDeleteGroup.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            tvAddMember.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

            // Resetting the paging state makes each reload ask for page one again, even after the
            // user has scrolled to page 3 before leaving.
            isPagination = false;
            currentPage = 1;
            setFeedAPIData("");
        } else if (response.code() == 401) {
            // The override below stores new tokens and then calls callParticularCommunityAPI
            // again.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /*
     * dialog to delete the group
     * */

    public Dialog showDeleteGroupAlert(Context mContext) {
        // A new dialog is built on every tap and replaces any earlier one held in the field.
        deleteGroupDialog = new Dialog(mContext);
        // Any failure while building or showing the dialog is only logged, and the dialog is still
        // returned.
        try {
            // requestWindowFeature has to be called before setContentView, or Android throws.
            deleteGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            deleteGroupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This reuses the archive dialog layout, so its title and message are rewritten below.
            deleteGroupDialog.setContentView(R.layout.dialog_archive);
            TextView tvTitle = deleteGroupDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = deleteGroupDialog.findViewById(R.id.tvMessage);
            Button btnOk = deleteGroupDialog.findViewById(R.id.btnOk);
            TextView tvCancel = deleteGroupDialog.findViewById(R.id.tvCancel);

            tvMessage.setGravity(Gravity.LEFT);
            tvTitle.setText(mContext.getResources().getString(R.string.opt_delete) + "?");
            // The message is built from three coloured spans. For a group named Runners it reads
            // "Are you sure that you want to delete " in black, then "Runners? " in blue, then the
            // alert string in red.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String lead = "Are you sure that you want to delete ";
            SpannableString str1 = new SpannableString(lead);
            str1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, lead.length(), 0);
            builder.append(str1);
            String groupName = tvGroupName.getText().toString() + "? ";
            SpannableString str2 = new SpannableString(groupName);
            str2.setSpan(new ForegroundColorSpan(Color.BLUE), 0, groupName.length(), 0);
            builder.append(str2);
            String alert = mContext.getResources().getString(R.string.alert);
            SpannableString str3 = new SpannableString(alert);
            str3.setSpan(new ForegroundColorSpan(Color.RED), 0, alert.length(), 0);
            builder.append(str3);
            tvMessage.setText(builder, TextView.BufferType.SPANNABLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the request, so it is gone while the delete
                    // runs.
                    deleteGroupDialog.dismiss();
                    callDeleteGroupAPI();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteGroupDialog.dismiss();
                }
            });
            deleteGroupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteGroupDialog;
    }

    public void callDeleteGroupAPI() {
        // Deletes by the bundle's communityId; the result goes to setDeleteGroupResponseData.
        new APICalls(context).callDeleteGroupAPI(context, communityId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setDeleteGroupResponseData((Response<DeleteUserResponseModel>) response);
            }
        });
    }

    /**
     * The groups list reloads when it comes back into view, so closing this page is enough.
     */
    private void setDeleteGroupResponseData(Response<DeleteUserResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            finish();
        } else if (response.code() == 401) {
            // After the refresh, the override reloads the group and does not repeat the delete, so
            // the user has to tap delete again.
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /**
     * Replaces the controller's refresh, whose retry reloads the feed without the group: after any
     * 401 here the group and its feed are loaded again.
     */
    @Override
    public void refreshToken() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The refresh request sends the stored refresh token, and a successful response replaces
        // it.
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setGroupTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    private void setGroupTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel loginData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", loginData.getJwtToken());
            Pref.setValue(context, "refresh_token", loginData.getRefreshToken());
            // Both new tokens are stored before the group reload is sent.
            callParticularCommunityAPI();
        } else {
            // A failed refresh ends here without a retry. The message comes from the body when
            // there is one, from the error body for 400, and otherwise from the generic
            // response_error string.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                AlertUtils.showErrorMessage(context, response.errorBody());
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
}
