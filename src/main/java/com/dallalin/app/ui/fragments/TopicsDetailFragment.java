/*
 * Shows a topic's detail screen with its answers list, a favorite control and a bottom sheet for
 * commenting on an answer. Most state, the listeners and the calls it triggers, such as setData,
 * setFavoriteTopicsAPIData and validateData, come from TopicsDetailFragmentController. Arguments
 * supply the topic as a String and its favorite flag. onResume re-binds the views and listeners
 * each time. Leaving by the back button or the back key calls the static topicActions.refreshList
 * before popping the back stack.
 */
package com.dallalin.app.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.TopicsDetailFragmentController;
import com.dallalin.app.utils.Pref;

/**
 * Binds the views and routes clicks and the back key to the controller's methods.
 */
public class TopicsDetailFragment extends TopicsDetailFragmentController implements View.OnClickListener {

    /**
     * Argument keys for the topic and its favorite state.
     */
    private static final String ARG_TOPIC_OBJ = "topicObj";
    private static final String ARG_IS_FAVORITE = "isFavorite";

    /**
     * Static, so the listener set through newInstance(TopicActions) is shared by every instance.
     * The two-argument factory leaves it as it was.
     */
    public static TopicActions topicActions;

    public static interface TopicActions {
        public void refreshList();
    }

    public TopicsDetailFragment() {
    }

    /**
     * The returned fragment has no arguments, so onCreate leaves topicObj and isFavorite
     * untouched. The listener it sets stays after this instance is gone.
     */
    public static TopicsDetailFragment newInstance(TopicActions topicActions) {
        TopicsDetailFragment fragment = new TopicsDetailFragment();
        fragment.topicActions = topicActions;
        return fragment;
    }

    public static TopicsDetailFragment newInstance(String topicObj, boolean isFavorite) {
        TopicsDetailFragment fragment = new TopicsDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOPIC_OBJ, topicObj);
        args.putBoolean(ARG_IS_FAVORITE, isFavorite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, topicObj and isFavorite keep the values the controller gives them.
        if (getArguments() != null) {
            topicObj = getArguments().getString(ARG_TOPIC_OBJ);
            isFavorite = getArguments().getBoolean(ARG_IS_FAVORITE);
        }

        // On API 21 and above the status bar is painted white. This needs this.context to already
        // be an AppCompatActivity when onCreate runs, or the cast throws.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = ((AppCompatActivity) this.context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this.context, R.color.colorWhite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topics_detail, container, false);
    }

    /**
     * To initialize all components.
     */
    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.img_topics_detail_back);
        tvTopicTitle = (TextView) view.findViewById(R.id.txt_topics_detail_title);
        tvNoOfAnswers = (TextView) view.findViewById(R.id.txt_topics_detail_no_of_answers);
        rcAnswersList = (RecyclerView) view.findViewById(R.id.rc_topics_detail_list);
        llContainer = (CoordinatorLayout) view.findViewById(R.id.ll_topics_detail);
        ivFavorite = (ImageView) view.findViewById(R.id.img_topics_detail_add_to_favorite);
        tvFavorite = (TextView) view.findViewById(R.id.txt_topics_detail_add_to_favorite);
        tvNoAnswers = (TextView) view.findViewById(R.id.txt_topics_detail_no_answers);
        ll_favorites = (LinearLayout) view.findViewById(R.id.ll_favorites);

        frameBottomSheet = view.findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = view.findViewById(R.id.img_btm_sheet_comments_close);
        etComment = view.findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = view.findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = view.findViewById(R.id.rv_btm_sheet_comments_list);
        ivCommentProfileImage = view.findViewById(R.id.img_btm_sheet_user_profile_image);

        // The sheet starts hidden with zero peek height, so no part of it shows until its state is
        // changed elsewhere.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        // Removing before adding keeps repeated onResume calls from stacking duplicate callbacks,
        // and the scroll listener and text watcher below follow the same pattern.
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetBehaviorCallBack);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);
        rcAnswersList.setLayoutManager(topicDetailedAnswersLayoutManager);
        rcAnswersList.removeOnScrollListener(paginationScrollListener);
        rcAnswersList.addOnScrollListener(paginationScrollListener);
        // The submit button starts in a state that matches the current text: trimmed text that is
        // not empty gives full opacity and a clickable button, and blank text gives half opacity
        // and a button that does not react.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(.5f);
            btnComment.setClickable(false);
        }
        etComment.removeTextChangedListener(commentTextWatcher);
        etComment.addTextChangedListener(commentTextWatcher);

        // The user's saved profile image is loaded circle-cropped into the sheet, and an empty
        // value shows the placeholder instead.
        String profile_image = Pref.getValue(context, "profile_image", "");

        if (!TextUtils.isEmpty(profile_image)) {
            Glide.with(context).load(profile_image).circleCrop().into(ivCommentProfileImage);
        } else {
            ivCommentProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }

        setData();

        ivBack.setOnClickListener(this);
        ll_favorites.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run when there is no view, so initView is skipped rather than given null.
        if (getView() == null) {
            return;
        }
        initView(getView());
        // The root view must hold focus to get key events; otherwise the back key listener below
        // never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed, so it refreshes the list and
                // closes once, and every other key event passes through.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        topicActions.refreshList();
                        getFragmentManager().popBackStack();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_topics_detail_back:
                topicActions.refreshList();
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_favorites:
                // Toggles the favorite for the id of the topicsEntity loaded by the controller.
                setFavoriteTopicsAPIData(topicsEntity.getTopic_id());
                break;
            case R.id.btn_btm_sheet_submit_comment:
                // Submits the comment for the answerId stored by the controller.
                validateData(answerId);
                break;
            case R.id.img_btm_sheet_comments_close:
                // Clearing answerPosition and hiding the keyboard closes the comment sheet without
                // a selected answer.
                answerPosition = "";
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
        }
    }
}
