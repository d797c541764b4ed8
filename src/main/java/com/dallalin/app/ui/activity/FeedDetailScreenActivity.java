/*
 * Shows a single feed item with its question, answer media, counters and a bottom sheet of
 * comments, and routes each tap to a controller action or to another screen. The layout is set in
 * onCreate, but the views are bound, the comment sheet is configured and the bundle data is loaded
 * in onResume, so this setup runs again each time the screen resumes. One onClick handles every
 * wired view by id, using the feed loaded by the controller. The favorite, upvote, share and
 * view-link actions run only when a feed is present.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.FeedDetailScreenController;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.utils.commons.Navigator;

public class FeedDetailScreenActivity extends FeedDetailScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_feed_detail_screen);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens here rather than in onCreate, so returning from another screen rebinds
        // the views and repeats the setup below, including getBundleData.
        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.img_feed_detail_back);
        ivUserImage = (ImageView) findViewById(R.id.txt_feed_detail_user_profile_image);
        tvFromUserName = (TextView) findViewById(R.id.txt_feed_detail_asked_from_user_name);
        ivFromUserName = (ImageView) findViewById(R.id.img_feed_detail_asked_from_user_name);
        tvToUserName = (TextView) findViewById(R.id.txt_feed_detail_asked_to_user_name);
        tvQuestion = (TextView) findViewById(R.id.txt_feed_detail_question_of_feed);
        tvTime = (TextView) findViewById(R.id.txt_feed_detail_time_of_feed);
        tvNoOfViewers = (TextView) findViewById(R.id.txt_feed_detail_no_of_feed_viewers);
        tvNoOfReviewers = (TextView) findViewById(R.id.txt_feed_detail_no_of_feed_reviewers);
        tvUpvotes = (TextView) findViewById(R.id.txt_feed_detail_no_of_feed_upvoters);
        ivUpvotes = (ImageView) findViewById(R.id.img_feed_detail_upvotes_of_feed);
        ivFavorites = (ImageView) findViewById(R.id.img_feed_detail_rates_of_feed);
        ivComment = (ImageView) findViewById(R.id.img_feed_detail_comments);
        tvNoOfComments = (TextView) findViewById(R.id.txt_feed_detail_no_of_feed_comments);
        ivShareButton = (ImageView) findViewById(R.id.img_feed_detail_share);
        tvAnswer = (TextView) findViewById(R.id.txt_feed_detail_answer);
        tvShareButton = (TextView) findViewById(R.id.txt_feed_detail_no_of_feed_share);
        tvViewLink = (LinearLayout) findViewById(R.id.txt_feed_detail_view_link);
        flVideoPlay = (FrameLayout) findViewById(R.id.frame_feed_detail_video);
        ivVideoThumb = (ImageView) findViewById(R.id.img_feed_detail_video_thumb);
        ivMenu = (ImageView) findViewById(R.id.img_feed_detail_menu);
        tvAnswerCount = (TextView) findViewById(R.id.tv_answer_count_lbl);
        tvAnswerIt = (TextView) findViewById(R.id.txt_feed_answer_it);
        tvDallalinQueName = (TextView) findViewById(R.id.tvDallalinQueName);
        ll_learnmaps_que = (LinearLayout) findViewById(R.id.ll_learnmaps_que);

        frameBottomSheet = (FrameLayout) findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = (ImageView) findViewById(R.id.img_btm_sheet_comments_close);
        ivCommentProfileImage = (ImageView) findViewById(R.id.img_btm_sheet_user_profile_image);
        etComment = (EditText) findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = (TextView) findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = (RecyclerView) findViewById(R.id.rv_btm_sheet_comments_list);
        rc_feed_detail = (RecyclerView) findViewById(R.id.rc_feed_detail);

        // The comments sheet starts hidden with a peek height of zero and stays hideable. It
        // therefore appears only when it is expanded on demand, and the close button can hide it
        // again.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        // Sets the submit button's starting state from the text already in the field: dimmed and
        // unclickable when the trimmed text is empty. The text watcher is attached afterwards, so
        // this check covers only the text present now.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1f);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
        }
        // The adapter wraps the controller's comments list, and the layout manager and pagination
        // scroll listener attached to the same RecyclerView also come from the controller.
        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);

        etComment.addTextChangedListener(commentTextWatcher);


        // getBundleData runs only after every view field and the comments adapter have been
        // assigned.
        getBundleData();

        ll_learnmaps_que.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        flVideoPlay.setOnClickListener(this);
        ivFavorites.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvUpvotes.setOnClickListener(this);
        ivUpvotes.setOnClickListener(this);
        ivShareButton.setOnClickListener(this);
        tvShareButton.setOnClickListener(this);
        tvViewLink.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        ivUserImage.setOnClickListener(this);
        tvAnswerIt.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // One bundle variable is shared by the cases that launch screens; each of those cases
        // creates a fresh instance before filling it.
        Bundle bundle;
        switch (view.getId()) {
            case R.id.img_feed_detail_back:
                finish();
                break;
            case R.id.ll_learnmaps_que:
                // Assumes feed and its dallalin are already set; there is no null check here.
                previewDallaLin(feed.getDallalin().getId());
                break;
            case R.id.img_feed_detail_menu:
                createMenu();
                break;
            case R.id.frame_feed_detail_video:
                bundle = new Bundle();
                // The whole feed is serialized with Gson and passed to the player screen under the
                // key "answer".
                bundle.putString("answer", new Gson().toJson(feed));
                Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle, false, false);
                break;
            case R.id.img_feed_detail_rates_of_feed:
            // Tapping either the rating icon or the reviewers count requests a favorite for the
            // feed's question id.
            case R.id.txt_feed_detail_no_of_feed_reviewers:
                if (feed != null) {
                    setFavoriteAnswerAPIData(feed.getQuestion_id());
                }
                break;
            case R.id.img_btm_sheet_comments_close:
                etComment.setError(null);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
            case R.id.img_feed_detail_upvotes_of_feed:
            // The upvote icon and the upvote count both trigger an upvote for the feed's question
            // id.
            case R.id.txt_feed_detail_no_of_feed_upvoters:
                if (feed != null) {
                    setUpVoteQuestionAPIData(feed.getQuestion_id());
                }
                break;
            case R.id.img_feed_detail_share:
            // Sharing runs only when a feed is loaded.
            case R.id.txt_feed_detail_no_of_feed_share:
                if (feed != null) {
                    shareAnswer();
                }
                break;
            case R.id.txt_feed_detail_view_link:
                if (feed != null) {
                    viewLink();
                }
                break;
            case R.id.txt_feed_answer_it:
                bundle = new Bundle();
                // feed is the detail reply's question, set however the screen was opened.
                bundle.putString("feed_details", new Gson().toJson(feed));
                // The question id is also sent as a separate value, together with isEdit set to
                // false.
                bundle.putString("question_id", feed.getQuestion_id());
                bundle.putBoolean("isEdit", false);
                Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
                break;
            case R.id.btn_btm_sheet_submit_comment:
                // The comment is validated and submitted against answerId, which the controller
                // holds.
                validateData(answerId);
                break;
            case R.id.txt_feed_detail_user_profile_image:
                // Opens the profile of the user the feed came from, using its from_user_id.
                visitProfile(feed.getFrom_user_id());
                break;
        }
    }
}
