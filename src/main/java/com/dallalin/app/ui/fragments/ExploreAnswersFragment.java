/*
 * Answers tab of the explore screen, listing either all answers or favorites and hosting a
 * comments bottom sheet. The favorites flag arrives through the arguments. The view is wired in
 * initView on every onResume rather than in onViewCreated, and each wiring empties the shared
 * lists and reloads page 1 through callQuestionsListAPI. The spinner, the parent's search callback
 * and onPause all reset the page counter before a reload. On resume the fragment registers itself
 * as the parent's search target, so the most recently resumed tab receives search text.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.ExploreAnswersFragmentController;
import com.dallalin.app.controller.fragments.ExploreFragmentController;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.ExploreAnswersListAdapter;
import com.dallalin.app.utils.Pref;

public class ExploreAnswersFragment extends ExploreAnswersFragmentController implements View.OnClickListener, ExploreFragmentController.SearchInterface {

    public static ExploreAnswersFragment newInstance(boolean isFavorites) {
        ExploreAnswersFragment fragment = new ExploreAnswersFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFavorite", isFavorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFavorite = getArguments().getBoolean("isFavorite");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_answers, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        rvAnswersList = view.findViewById(R.id.rc_explore_answers_list);
        tvNoAnswers = view.findViewById(R.id.txt_explore_answers_no_answers);

        spType = view.findViewById(R.id.sp_explore_post_type);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 1 means favorites and any other position means all answers. Returning
                // when the choice matches the current flag avoids a reload; for example,
                // isFavorite true with position 1 gives true == true, and nothing is fetched.
                if ((position == 1) == isFavorite) {
                    return;
                }
                if (position == 1) {
                    isFavorite = true;
                } else {
                    isFavorite = false;
                }
                isPagination = false;
                currentPage = 1;
                callQuestionsListAPI("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        exploreAnswersListAdapter = new ExploreAnswersListAdapter(context, answersList, workSpaceAllDataList, this);
        rvAnswersList.setAdapter(exploreAnswersListAdapter);
        // The spinner is synced to the flag before the listener is attached, so this setSelection
        // triggers no reload. A later selection callback reporting the same position is caught by
        // the guard in the listener.
        if ((spType.getSelectedItemPosition() == 1) != isFavorite) {
            spType.setSelection(isFavorite ? 1 : 0, false);
        }
        spType.setOnItemSelectedListener(listener);

        /** Bottom sheet work **/

        frameBottomSheet = view.findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = view.findViewById(R.id.img_btm_sheet_comments_close);
        ivCommentProfileImage = view.findViewById(R.id.img_btm_sheet_user_profile_image);
        etComment = view.findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = view.findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = view.findViewById(R.id.rv_btm_sheet_comments_list);

        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        // The sheet starts fully hidden with no peek strip; being hideable lets STATE_HIDDEN hold
        // and be set again from the close button.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        rvAnswersList.setLayoutManager(exploreAnswersLinearLayoutManager);


        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);
        rvComments.setAdapter(commentsListAdapter);

        // The watcher only reacts to later edits, so the button's initial look is set from the
        // current text: half transparent and unclickable while the text is blank or whitespace.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
        }
        etComment.addTextChangedListener(commentTextWatcher);

        Glide.with(context).load(Pref.getValue(context, "profile_image", "")).circleCrop().into(ivCommentProfileImage);

        /** bottom sheet work code end **/

        if(isFavorite){
            tvNoAnswers.setHint(getString(R.string.no_favorite_answers));
        }else {
            tvNoAnswers.setHint(getString(R.string.no_explore_answers));
        }

        // Every initView starts from the first page with no search text.
        isPagination = false;
        currentPage = 1;
        callQuestionsListAPI("");
        ivClose.setOnClickListener(this);
        btnComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Closing hides the sheet and any keyboard opened while typing a comment, and blanks
            // answerPosition.
            case R.id.img_btm_sheet_comments_close:
                answerPosition = "";
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
            case R.id.btn_btm_sheet_submit_comment:
                validateData(answerId);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are emptied in place before initView builds new adapters over them, so items
        // from the previous visit are dropped before page 1 is requested again; the null checks
        // cover lists that do not exist yet.
        if (answersList != null) {
            answersList.clear();
        }
        if (comments != null) {
            comments.clear();
        }
        initView(getView());
        // Only the static searchInterface assignment matters here; the ExploreFragment this
        // creates is discarded, and whichever tab resumed last is the one registered.
        ExploreFragment.newInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        currentPage = 1;
    }

    @Override
    public void searchProfile(String searchText) {

    }

    @Override
    public void searchTopic(String searchText) {

    }

    @Override
    public void searchAnswer(String searchText) {
        // A search restarts from page 1 with pagination off before requesting answers matching the
        // term.
        isPagination = false;
        currentPage = 1;
        callQuestionsListAPI(searchText);
    }
}
