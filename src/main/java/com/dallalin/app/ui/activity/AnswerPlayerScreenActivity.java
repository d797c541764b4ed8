/*
 * Shows an answer video full screen with an ExoPlayer, a comments bottom sheet that starts hidden,
 * and action buttons, and sends every click through one onClick switch to actions of the
 * AnswerPlayerScreenController superclass. Fields such as player, bottomSheetBehavior and
 * playingBeforeComment belong to that superclass and are shared with its methods. Opening comments
 * pauses playback and records whether the video was playing, so closing the sheet can resume it.
 * Lifecycle callbacks set up, release or rebuild the player, with SDK 24 as the point where setup
 * moves between onStart and onResume.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.AnswerPlayerScreenController;
import com.dallalin.app.utils.Pref;

/**
 * The activity is the click listener for all nine clickable views registered at the end of
 * initView.
 */
public class AnswerPlayerScreenActivity extends AnswerPlayerScreenController implements View.OnClickListener {

    /**
     * Initialize the activity
     *
     * @param savedInstanceState - Saved instance state if the app is killed
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_player_screen);
        initView();
    }

    /**
     * Initialize the view
     */
    public void initView() {

        // A new player is built on every initView call, and onResume can call initView again, so
        // each call replaces the player and its listener in the superclass fields.
        playerView = findViewById(R.id.answer_player_video_view);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(playerListener);

        tvVideoNotAvailable = findViewById(R.id.txt_answer_player_video_not_available);
        tvQuestion = findViewById(R.id.txt_exo_question);

        ivBack = findViewById(R.id.img_exo_back);
        ivUserImage = findViewById(R.id.img_row_feed_user_profile_image);
        ivMenu = findViewById(R.id.img_exo_menu);

        llShare = findViewById(R.id.ll_exo_share);
        llComment = findViewById(R.id.ll_exo_comment);
        tvComment = findViewById(R.id.txt_exo_comment);
        llFav = findViewById(R.id.ll_exo_fav);
        ivFav = findViewById(R.id.img_exo_fav);
        tvUpvote = findViewById(R.id.txt_exo_upvote);
        ivUpvote = findViewById(R.id.img_exo_upvote);
        llUpvote = findViewById(R.id.ll_exo_upvote);
        tvFavCount = findViewById(R.id.txt_exo_fav);
        llViewLink = findViewById(R.id.ll_exo_view_link);
        ll_options = findViewById(R.id.ll_options);

        ivCommentProfileImage = findViewById(R.id.img_btm_sheet_user_profile_image);
        frameBottomSheet = findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = findViewById(R.id.img_btm_sheet_comments_close);

        etComment = findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = findViewById(R.id.rv_btm_sheet_comments_list);

        tvVideoNotAvailable.setVisibility(View.GONE);
        // The comments sheet starts hidden with zero peek height and is hideable, so it stays out
        // of sight until its state is changed; the close button hides it again.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);
        // An empty or whitespace-only comment box leaves the submit button at half opacity and
        // unclickable; later text changes go to commentTextWatcher.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1.0f);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
        }
        etComment.addTextChangedListener(commentTextWatcher);
        // The saved profile image URL fills both the header avatar and the avatar beside the
        // comment box; an empty value, which is also the default, shows the placeholder in both.
        String personPhoto = Pref.getValue(context, "profile_image", "");
        if (!TextUtils.isEmpty(personPhoto)) {
            Glide.with(context).load(personPhoto).circleCrop().into(ivUserImage);
            Glide.with(context).load(personPhoto).circleCrop().into(ivCommentProfileImage);

        } else {
            ivUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            ivCommentProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }

        getBundleData();

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        llFav.setOnClickListener(this);
        llUpvote.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llViewLink.setOnClickListener(this);
        btnComment.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // From SDK 24 on, the player is set up here in onStart; below SDK 24, onResume does it
        // instead.
        if (Util.SDK_INT >= 24) {
            if (player != null) {
                initializePlayer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below SDK 24 with an existing player, the player is set up here. Otherwise any current
        // player is released and initView rebuilds the views, the listeners and a fresh player.
        if (Util.SDK_INT < 24 && player != null) {
            initializePlayer();
        } else {
            if (player != null) {
                player.release();
            }
            initView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause; on SDK 24 and above, the next onResume builds a
        // new one through initView.
        player.release();
    }

    //------------------------------------------------VIEW CLICK LISTENERS--------------------------------------------

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_exo_back:
                finish();
                break;

            case R.id.img_exo_menu:
                createMenu();
                break;

            case R.id.ll_exo_fav:
                favoriteAns();
                break;

            case R.id.ll_exo_upvote:
                setUpVoteAnswerAPIData();
                break;

            // Opening comments pauses a playing video and sets playingBeforeComment so that
            // closing the sheet resumes it; a video that was already paused stays paused.
            case R.id.ll_exo_comment:
                if (player != null) {
                    if (player.isPlaying()) {
                        playingBeforeComment = true;
                        player.pause();
                    }
                }
                setGetCommentsAPIData();
                break;

            case R.id.ll_exo_share:
                share();
                break;

            case R.id.ll_exo_view_link:
                viewLink();
                break;

            case R.id.img_btm_sheet_comments_close:
                // Playback resumes only if the video was playing when comments were opened. The
                // sheet is then hidden and the keyboard dismissed.
                if (player != null && playingBeforeComment) {
                    player.play();
                }
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;

            case R.id.btn_btm_sheet_submit_comment:
                validateData();
                break;
        }

    }
}
