/*
 * Shows a user's profile screen, either the signed-in user's own or someone else's, and routes its
 * taps to other screens and actions. The factory methods put the own-profile flag, the favorited
 * flag and the user id into the argument bundle, and onCreate copies them into fields inherited
 * from the controller superclass. onCreateView binds every view and listener through initView.
 * Each onResume applies the own-versus-other visibility rules again and calls the controller's
 * profile loader. A comment bottom sheet inside the layout starts hidden, and its submit and close
 * buttons are handled in onClick along with the screen's other clicks.
 */
package com.dallalin.app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.YouFragmentController;
import com.dallalin.app.ui.activity.AskAQuestionNewScreenActivity;
import com.dallalin.app.ui.activity.FollowerFollowingUsersActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.SettingsScreenActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

/**
 * This is responsible to show the profile of the particular user
 */
public class YouFragment extends YouFragmentController implements View.OnClickListener {
    /**
     * The keys written here are the ones onCreate reads back, so renaming a key on only one side
     * makes onCreate fall back to false or 0.
     */
    public static YouFragment newInstance(boolean isOwnProfile, boolean isFavorited, int userId) {
        YouFragment fragment = new YouFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("keyOwnProfile", isOwnProfile);
        bundle.putInt("userId", userId);
        bundle.putBoolean("keyFavoritedProfile", isFavorited);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The argument bundle stays empty, so onCreate reads false, false and 0 for own-profile,
     * favorited and user id. The callback goes into a static field and is therefore shared by
     * every YouFragment.
     */
    public static YouFragment newInstance(CommentInterface commentInterface) {
        YouFragment fragment = new YouFragment();
        Bundle bundle = new Bundle();
        YouFragment.commentInterface = commentInterface;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if the fragment was created without either factory method; the
        // inherited fields then keep their prior values.
        if (getArguments() != null) {
            isMyOwnProfile = getArguments().getBoolean("keyOwnProfile");
            isFavorited = getArguments().getBoolean("keyFavoritedProfile");
            userId = getArguments().getInt("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_you, container, false);
        initView(v);
        return v;
    }

    /**
     * Looks up every view once and wires all listeners. It must run before setUserData, which
     * onResume calls and which uses these fields.
     */
    private void initView(View view) {
        ivBack = view.findViewById(R.id.img_you_frag_back_button);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        ivSettings = view.findViewById(R.id.img_you_frag_settings_button);
        ivBannerImage = view.findViewById(R.id.img_you_frag_banner_image);
        ivProfileImage = view.findViewById(R.id.img_you_frag_profile_image);
        tvFullName = view.findViewById(R.id.txt_you_frag_user_full_name);
        tvUserName = view.findViewById(R.id.txt_you_frag_user_name);
        tvUserBio = view.findViewById(R.id.txt_you_frag_user_bio);
        tvUserWebsite = view.findViewById(R.id.txt_you_frag_user_website);
        tvFollowButton = view.findViewById(R.id.txt_you_frag_follow_button);
        tvAnswerAQuestionButton = view.findViewById(R.id.txt_you_frag_answer_a_question_button);
        tvAskAQuestionButton = view.findViewById(R.id.txt_you_frag_ask_a_question_button);
        tvNoOfAns = view.findViewById(R.id.txt_you_frag_no_of_answers);
        tvNoOfFollowers = view.findViewById(R.id.txt_you_frag_no_of_followers);
        tvNoOfFollowing = view.findViewById(R.id.txt_you_frag_no_of_following);
        llFollowers = view.findViewById(R.id.ll_you_frag_followers);
        llFollowings = view.findViewById(R.id.ll_you_frag_following);
        tabLayout = view.findViewById(R.id.tab_you_fragment_tabs);
        customViewPager = view.findViewById(R.id.cvp_you_fragment_pager_container);
        unAnsweredQuestionsCount = view.findViewById(R.id.txt_you_frag_unanswered_questions);
        ivEditBanner = view.findViewById(R.id.img_you_frag_edit_banner_image);
        ivEditProfileImage = view.findViewById(R.id.img_you_frag_edit_profile_image);
        viewAddImage = view.findViewById(R.id.view_you_frag_add_image);
        frameBottomSheet = view.findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = view.findViewById(R.id.img_btm_sheet_comments_close);
        ivCommentsUserImage = view.findViewById(R.id.img_btm_sheet_user_profile_image);
        etComment = view.findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = view.findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = view.findViewById(R.id.rv_btm_sheet_comments_list);
        // The comment sheet is hidden, has zero peek height and can be hidden, so it stays
        // invisible until other code changes its state; the close button puts it back to hidden.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);
        // The avatar beside the comment input comes from the "profile_image" preference; an empty
        // or missing value shows the placeholder drawable instead.
        if (!TextUtils.isEmpty(Pref.getValue(context, "profile_image", ""))) {
            Glide.with(context).load(Pref.getValue(context, "profile_image", "")).circleCrop().into(ivCommentsUserImage);
        } else {
            ivCommentsUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }
        rvComments.setLayoutManager(commentsLayoutManager);
        // The adapter is given the controller's comments list object together with the context.
        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);
        customViewPager.setOffscreenPageLimit(0);
        // Turning state saving off means the pager does not restore its saved view state when the
        // view is recreated.
        customViewPager.setSaveEnabled(false);
        customViewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab row matched to swipes. getTabAt returns null for a position beyond
                // the tab count, so the pager and the tab row must have the same number of pages.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The unanswered-questions label starts hidden, but it still gets a click listener below,
        // so it works if other code shows it.
        unAnsweredQuestionsCount.setVisibility(View.GONE);

        // The submit button starts half transparent and unclickable while the trimmed comment is
        // empty; for example "  " trims to length 0 and stays disabled. The text watcher
        // registered next covers later edits.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(.5f);
            btnComment.setClickable(false);
        }
        etComment.addTextChangedListener(commentTextWatcher);
        appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);
        // Every listener goes to this fragment's onClick, which dispatches on the view id.
        ivBack.setOnClickListener(this);
        ivEditProfileImage.setOnClickListener(this);
        ivEditBanner.setOnClickListener(this);
        tvFollowButton.setOnClickListener(this);
        llFollowers.setOnClickListener(this);
        llFollowings.setOnClickListener(this);
        unAnsweredQuestionsCount.setOnClickListener(this);
        tvAskAQuestionButton.setOnClickListener(this);
        tvAnswerAQuestionButton.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        viewAddImage.setOnClickListener(this);
        tvUserWebsite.setOnClickListener(this);
    }

    /**
     * On your own profile this shows the answer, settings and image-editing controls and hides
     * follow and ask. On another user's profile it does the exact reverse. Either way it then
     * calls the controller's setGetUserProfileAPIData with false.
     */
    public void setUserData() {
        if (isMyOwnProfile) {
            tvFollowButton.setVisibility(View.GONE);
            tvAskAQuestionButton.setVisibility(View.GONE);
            tvAnswerAQuestionButton.setVisibility(View.VISIBLE);
            ivSettings.setVisibility(View.VISIBLE);
            ivEditBanner.setVisibility(View.VISIBLE);
            ivEditProfileImage.setVisibility(View.VISIBLE);
            viewAddImage.setVisibility(View.VISIBLE);
        } else {
            tvFollowButton.setVisibility(View.VISIBLE);
            tvAskAQuestionButton.setVisibility(View.VISIBLE);
            tvAnswerAQuestionButton.setVisibility(View.GONE);
            ivSettings.setVisibility(View.GONE);
            ivEditBanner.setVisibility(View.GONE);
            ivEditProfileImage.setVisibility(View.GONE);
            viewAddImage.setVisibility(View.GONE);
        }
        setGetUserProfileAPIData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from settings, the follower lists or the
        // question screens applies the visibility rules again and repeats the profile call.
        setUserData();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.btn_btm_sheet_submit_comment:
                // answerId is set outside this method; validateData receives it when the comment
                // is submitted.
                validateData(answerId);
                break;
            case R.id.img_btm_sheet_comments_close:
                // Clearing answerPosition detaches the closed sheet from any answer before the
                // sheet and the keyboard are hidden.
                answerPosition = "";
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
            case R.id.img_you_frag_back_button:
                // If this is your own profile and it was not opened as favorited, only this
                // fragment is removed from its activity. In every other case the hosting activity
                // finishes; for example own=false always finishes.
                if (isMyOwnProfile && !isFavorited) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } else {
                    ((Activity) context).finish();
                }
                break;
            case R.id.img_you_frag_edit_banner_image:
                // chooseImageType tells the shared picker which image is being replaced: 2 for the
                // banner, 1 for the profile picture. Both the edit icon and the add-image view
                // choose 1.
                chooseImageType = 2;
                showAddImageOptions();
                break;
            case R.id.img_you_frag_edit_profile_image:
            case R.id.view_you_frag_add_image:
                chooseImageType = 1;
                showAddImageOptions();
                break;
            case R.id.img_you_frag_settings_button:
                Navigator.startNewActivity(context, new SettingsScreenActivity(), null, false, false);
                break;
            case R.id.ll_you_frag_followers:
                bundle = new Bundle();
                // One activity serves both lists: true opens followers and false opens following.
                // The user id is passed as a string here, while this fragment's own arguments
                // store it as an int.
                bundle.putBoolean("isFollowersList", true);
                bundle.putString("userId", String.valueOf(userId));
                Navigator.startNewActivity(context, new FollowerFollowingUsersActivity(), bundle, false, false);
                break;
            case R.id.ll_you_frag_following:
                bundle = new Bundle();
                bundle.putBoolean("isFollowersList", false);
                bundle.putString("userId", String.valueOf(userId));
                Navigator.startNewActivity(context, new FollowerFollowingUsersActivity(), bundle, false, false);
                break;
            case R.id.txt_you_frag_answer_a_question_button:
                // Answering sends only the own-profile flag. Asking also sends the viewed user's
                // id and the displayed full name as "userName".
                bundle = new Bundle();
                bundle.putBoolean("keyOwnProfile", isMyOwnProfile);
                Navigator.startNewActivity(context, new AskAQuestionNewScreenActivity(), bundle, false, false);
                break;
            case R.id.txt_you_frag_ask_a_question_button:
                bundle = new Bundle();
                bundle.putBoolean("keyOwnProfile", isMyOwnProfile);
                bundle.putString("userId", String.valueOf(userId));
                bundle.putString("userName", tvFullName.getText().toString());
                Navigator.startNewActivity(context, new AskAQuestionNewScreenActivity(), bundle, false, false);
                break;
            case R.id.txt_you_frag_follow_button:
                setFollowUserProfileAPIData();
                break;
            case R.id.txt_you_frag_unanswered_questions:
                intent = new Intent(context, HomeScreenActivity.class);
                // CLEAR_TOP closes any activities above an existing home activity in the task;
                // SELECTED_TAB 1 tells home which tab to open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("SELECTED_TAB", 1);
                startActivity(intent);
                break;
            case R.id.txt_you_frag_user_website:
                String url = tvUserWebsite.getText().toString();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Callback that receives a comment's text; in this class it is only stored, by the second
     * factory method.
     */
    public interface CommentInterface {
        void createComment(String answer);
    }
}
