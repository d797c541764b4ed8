package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.GetAnswerResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Activity controller for one question with one of its answers (opened from a deep link, a
 * notification or an answer row). The question header offers upvote, favourite, share and the
 * question menu; the answer part offers its video, link, learning maps, upvote, comments (bottom
 * sheet), share and the answer menu.
 */
public class QuestionAnswerController extends BaseActivity {

    //Question
    public TextView tvQuestion, tvTime, tvFromUserName, tvToUserName, tvNoOfViewers, tvNoOfReviewers, tvNoOfComments, tvUpvotes;
    public TextView tvShareButton, tvDallalinQueName, tvAnswerCount;
    public ImageView ivBack, ivMenu, ivUpvotes, ivFavorites, ivShareButton, ivFromUserName, ivComment, ivUserImage;
    public LinearLayout ll_learnmaps_que;

    //Answer
    public LinearLayout ll_answer, llMultipleLM;
    public TextView txt_feed_answerby, tvAnswer, tvUpvoteAns, tvAnsCommentsCont, tvShareAns, tvSeeMore;
    public ImageView ivMenuAns, ivVideoThumb, ivUpvoteAns, ivAnsComments;
    public LinearLayout tvViewLink;
    public FrameLayout flVideoPlay;
    public RecyclerView rc_feed_detail;

    //Comments
    public FrameLayout frameBottomSheet;
    public ImageView ivClose, ivCommentProfileImage;
    public EditText etComment;
    public TextView btnComment;
    public RecyclerView rvComments;
    public BottomSheetBehavior bottomSheetBehavior;
    public CommentsListAdapter commentsListAdapter;
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    public int currentCommentsPage = 1;
    public int totalCommentsPage = 1;
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    public boolean isPagination = false;
    private boolean isLoading = false;
    private boolean isLastPageComments = false;

    /**
     * The question, as answer_of_question_new returns it.
     */
    public QuestionsEntity feed;
    /**
     * The answer shown on this screen, always at index 0 (empty until the detail is loaded, and
     * when the question has no answer left).
     */
    public List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> feedDetail = new ArrayList<>();
    /**
     * Id of the answer to show; comments are read and posted for it.
     */
    public String answerId = "";
    /**
     * Learning map to open; set before callChecklistAPI, which takes no argument.
     */
    public String collectionId = "";
    /**
     * Workspace from a deep link; empty means the stored workspace.
     */
    private String workSpace_id = "";

    private Dialog confirmationDialog, deleteDialog, alertDialog;

    /**
     * Clears the comment field's error while the sheet moves or closes, so a stale message is not
     * shown when it reopens.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                etComment.setError(null);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            etComment.setError(null);
        }
    };

    /**
     * Keeps the send button's look and clickability in step with whether the comment box holds any
     * non-blank text.
     */
    public TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                btnComment.setAlpha(1f);
                btnComment.setClickable(true);
            } else {
                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);
            }
        }
    };

    /**
     * Scroll paging for the comment sheet. A new page is requested only while no load is running
     * and the last page has not been reached.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // isPagination makes the reply append instead of replace.
            isLoading = true;
            isPagination = true;
            currentCommentsPage++;
            setGetCommentsAPIData();
        }

        @Override
        public int getTotalPageCount() {
            return totalCommentsPage;
        }

        @Override
        public boolean isLastPage() {
            return isLastPageComments;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };

    /**
     * Reads "question_id", "answer_id" and the optional "workSpace_id" of a deep link. An empty
     * question id means only the answer is known: the answer is looked up first to find its
     * question. With no bundle an alert closes the screen.
     */
    public void getBundleData() {
        Bundle bundle = getIntent() != null ? getIntent().getBundleExtra("bundle_data") : null;
        if (bundle != null && (bundle.containsKey("question_id") || bundle.containsKey("answer_id"))) {
            String questionId = bundle.getString("question_id");
            answerId = bundle.getString("answer_id", "");
            workSpace_id = bundle.getString("workSpace_id", "");
            LogM.e("question_id: " + questionId + " answer_id: " + answerId + " workSpace_id: " + workSpace_id);

            if (TextUtils.isEmpty(questionId)) {
                callAnswerDetailAPI(answerId);
            } else {
                setGetAnswerDetailAPIData(questionId);
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    //region *** Question and answer details ***

    /**
     * Looks up an answer by its id (get_answer) to learn its question, then loads the question.
     */
    private void callAnswerDetailAPI(String answer_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answer_id);
        hashData.put("workspace_id", getWorkSpaceId());
        hashData.put("jwt_token", "Bearer " + Pref.getValue(context, "auth_token", ""));

        new APICalls(context).callGetAnswerAPI(context, hashData, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setAnswerAPIResponseData((Response<GetAnswerResponseModel>) result);
            }
        });
    }

    private void setAnswerAPIResponseData(Response<GetAnswerResponseModel> response) {
        if (response.code() == 200 && response.body() != null && response.body().getData() != null
                && response.body().getData().getQuestion() != null) {
            setGetAnswerDetailAPIData(response.body().getData().getQuestion().getQuestion_id());
        } else {
            showErrorAndClose(response);
        }
    }

    public void setGetAnswerDetailAPIData(String question_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("workspace_id", getWorkSpaceId());
        hashData.put("question_id", question_id);
        hashData.put("jwt_token", "Bearer " + Pref.getValue(context, "auth_token", ""));

        new APICalls(context).callGetAnswerDetailsAPINew(context, hashData, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setGetAnswerDetailsAPIResponseData((Response<AnswerResponseModelNew>) result);
            }
        });
    }

    /**
     * A workspace delivered with a deep link takes precedence over the stored one.
     */
    private String getWorkSpaceId() {
        if (TextUtils.isEmpty(workSpace_id)) {
            return Pref.getValue(context, "workSpaceId", "");
        }
        return workSpace_id;
    }

    /**
     * Fills the question header, then picks the answer with answerId (the first answer when there
     * is no such answer) and fills the answer part.
     */
    private void setGetAnswerDetailsAPIResponseData(Response<AnswerResponseModelNew> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            feed = response.body().getData().getQuestion();
            List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> answers = response.body().getData().getAnswers();
            if (answers == null) {
                answers = new ArrayList<>();
            }

            setQuestionData(answers.size());

            feedDetail.clear();
            for (AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel answer : answers) {
                if (answer.getAnswerId() != null && answer.getAnswerId().equals(answerId)) {
                    feedDetail.add(answer);
                    break;
                }
            }
            if (feedDetail.isEmpty() && !answers.isEmpty()) {
                feedDetail.add(answers.get(0));
            }
            setAnswerData();
        } else if (response.code() == 401) {
            refreshToken(new Runnable() {
                @Override
                public void run() {
                    getBundleData();
                }
            });
        } else {
            showErrorAndClose(response);
        }
    }

    private void setQuestionData(int answersCount) {
        tvQuestion.setText(feed.getQuestion());
        tvTime.setText(feed.getQuestion_timestamp());
        tvNoOfComments.setText(String.valueOf(feed.getAnswers_count()));
        tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
        tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
        tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));

        if (answersCount != 0) {
            tvAnswerCount.setVisibility(View.VISIBLE);
            tvAnswerCount.setText(answersCount + " Answer(s)");
        } else {
            tvAnswerCount.setVisibility(View.GONE);
        }

        // The question menu is only for workspace admins and the question's author.
        ivMenu.setVisibility(Pref.getValueboolean(context, "isWorkspaceAdmin", false)
                || feed.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", "")) ? View.VISIBLE : View.GONE);

        if (feed.isIs_favourite()) {
            ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
        } else {
            ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
        }

        // The recipient is shown only when the question was asked to someone else.
        if (!feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
            ivFromUserName.setVisibility(View.VISIBLE);
            tvToUserName.setVisibility(View.VISIBLE);
        } else {
            ivFromUserName.setVisibility(View.GONE);
            tvToUserName.setVisibility(View.GONE);
        }
        // Names of 15 or more characters are cut to their first 14 characters plus "...".
        tvToUserName.setText(shortName(feed.getAsked_to_username()));
        tvFromUserName.setText(shortName(feed.getAsked_from_username()));
        tvFromUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitProfile(feed.getFrom_user_id());
            }
        });
        tvToUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitProfile(feed.getTo_user_id());
            }
        });

        // The learning-map row is shown only when the question is linked to one.
        if (feed.getDallalin() != null && feed.getDallalin().getId() != null) {
            ll_learnmaps_que.setVisibility(View.VISIBLE);
            tvDallalinQueName.setText(feed.getDallalin().getName());
        } else {
            ll_learnmaps_que.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
            Glide.with(context).load(feed.getAsked_from_profile()).circleCrop().into(ivUserImage);
        }
        Glide.with(context).load(Pref.getValue(context, "profile_image", "")).placeholder(R.drawable.place_holder).circleCrop().into(ivCommentProfileImage);
    }

    private String shortName(String name) {
        if (name != null && name.length() >= 15) {
            return name.substring(0, 14) + "...";
        }
        return name;
    }

    /**
     * Fills the answer part from feedDetail's only entry; without an answer the part is hidden.
     */
    private void setAnswerData() {
        if (feedDetail.isEmpty()) {
            ll_answer.setVisibility(View.GONE);
            return;
        }
        ll_answer.setVisibility(View.VISIBLE);
        AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel answer = feedDetail.get(0);
        answerId = answer.getAnswerId();

        txt_feed_answerby.setText(answer.getAnswerByUsername());
        tvUpvoteAns.setText(String.valueOf(answer.getUpvoteCount()));
        tvAnsCommentsCont.setText(String.valueOf(answer.getCommentCount()));

        // The answer menu is only for workspace admins and the answer's author.
        ivMenuAns.setVisibility(Pref.getValueboolean(context, "isWorkspaceAdmin", false)
                || Pref.getValue(context, "user_id", "").equalsIgnoreCase(answer.getAnswerByUserId()) ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(answer.getAnswer())) {
            tvAnswer.setVisibility(View.VISIBLE);
            tvAnswer.setText(answer.getAnswer());
        } else {
            tvAnswer.setVisibility(View.GONE);
        }

        if (answer.isHasVideo()) {
            flVideoPlay.setVisibility(View.VISIBLE);
            Glide.with(context).asBitmap().centerCrop().load(answer.getThumbnailUrl()).into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10));
        } else {
            flVideoPlay.setVisibility(View.GONE);
        }

        tvViewLink.setVisibility(TextUtils.isEmpty(answer.getExternalLink()) ? View.GONE : View.VISIBLE);

        // One learning map is shown as a single row; with more, "See More" expands the list.
        llMultipleLM.removeAllViews();
        if (answer.getLearnmaps() != null && answer.getLearnmaps().size() > 0) {
            createDynamicView(answer.getLearnmaps());
            tvSeeMore.setText("See More");
            tvSeeMore.setVisibility(answer.getLearnmaps().size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            tvSeeMore.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a single row for the first learning map in the list to llMultipleLM; tapping it opens
     * that learning map.
     */
    public void createDynamicView(List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> learnmaps) {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(10, 5, 10, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);

        LinearLayout lmLink = new LinearLayout(context);
        lmLink.setPadding(15, 15, 15, 15);
        lmLink.setLayoutParams(params);
        lmLink.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_dallalin_link));
        lmLink.setOrientation(LinearLayout.HORIZONTAL);
        lmLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectionId = learnmaps.get(0).getId();
                callChecklistAPI();
            }
        });

        LinearLayout lmContent = new LinearLayout(context);
        lmContent.setLayoutParams(contentParams);
        lmContent.setOrientation(LinearLayout.VERTICAL);
        TextView lmName = new TextView(context);
        lmName.setLayoutParams(contentParams);
        lmName.setText(learnmaps.get(0).getName());
        lmContent.addView(lmName);
        TextView lmDesc = new TextView(context);
        lmDesc.setLayoutParams(descParams);
        lmDesc.setSingleLine(true);
        if (!TextUtils.isEmpty(learnmaps.get(0).getDescription())) {
            lmDesc.setVisibility(View.VISIBLE);
            lmDesc.setText(learnmaps.get(0).getDescription());
        } else {
            lmDesc.setVisibility(View.GONE);
        }
        lmContent.addView(lmDesc);

        ImageView lmImg = new ImageView(context);
        lmImg.setImageResource(R.drawable.ic_dallalin_blue);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        lmImg.setLayoutParams(contentParams);
        lmLink.addView(lmImg);
        lmLink.addView(lmContent);

        llMultipleLM.addView(lmLink);
    }

    /**
     * A failed load leaves nothing to show: the server's message (or the generic error) is shown
     * and its button closes the screen.
     */
    private void showErrorAndClose(Response<?> response) {
        String message = getString(R.string.response_error);
        if (response.errorBody() != null) {
            try {
                message = new JSONObject(response.errorBody().string()).get("message").toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        alertDialog = AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    //endregion

    //region *** Profile, share and link ***

    public void visitProfile(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    /**
     * Shares the question with the deep link of the shown answer (the question's own link while
     * there is no answer).
     */
    public void shareAnswer() {
        String deepLink = feedDetail.isEmpty() ? feed.getDeep_link() : feedDetail.get(0).getDeepLink();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Looking for " + feed.getQuestion() + " See it at " + deepLink);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_answer)));
    }

    /**
     * Opens the shown answer's external link; links without a scheme are opened as http.
     */
    public void viewLink() {
        String url = feedDetail.get(0).getExternalLink();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //endregion

    //region *** Menu and delete ***

    /**
     * The popup offers edit and delete for the answer, and only delete for the question.
     */
    public void createMenu(ImageView img, boolean isQuestion) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(ctw, img);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_post, popupMenu.getMenu());
        if (isQuestion) {
            popupMenu.getMenu().getItem(0).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete) {
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener(isQuestion));
                } else if (item.getItemId() == R.id.post_menu_edit) {
                    // The edit screen opens the answer by its id, as from the answers list.
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", "");
                    bundle.putString("answer_details", new Gson().toJson(feedDetail.get(0)));
                    bundle.putString("answer_id", feedDetail.get(0).getAnswerId());
                    bundle.putString("question_id", "");
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Confirming deletes the whole question (destroy_answer by question id) or only the shown
     * answer (destroy_single_answer).
     */
    private View.OnClickListener confirmationDialogClickListener(boolean isQuestion) {
        return v -> {
            confirmationDialog.dismiss();
            HashMap<String, String> hashData = new HashMap<>();
            hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
            APICalls apiCalls = new APICalls(context);
            if (isQuestion) {
                hashData.put("question_id", feed.getQuestion_id());
                apiCalls.callDeleteAnswerAPI(context, hashData, result -> setDeleteAPIResponseData((Response<CommonResponse>) result));
            } else {
                hashData.put("answer_id", feedDetail.get(0).getAnswerId());
                apiCalls.callDeleteSingleAnswerAPI(context, hashData, result -> setDeleteAPIResponseData((Response<CommonResponse>) result));
            }
        };
    }

    /**
     * On success the server's message is shown and its button closes the screen, since what it
     * showed is gone.
     */
    private void setDeleteAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            deleteDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), v -> {
                deleteDialog.dismiss();
                finish();
            });
        } else {
            showError(response);
        }
    }

    //endregion

    //region *** Upvotes and favourite ***

    public void setUpVoteQuestionAPIData(String question_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("question_id", question_id);
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callUpVoteQuestionsAPI(context, hashData, result -> setUpVoteQuestionsAPIResponseData((Response<UpvoteQuestionResponseModel>) result));
    }

    /**
     * Uses the count the server returns.
     */
    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
            int count = response.body().getData().getUpvoteCount();
            feed.setUpvote_count(count);
            tvUpvotes.setText(String.valueOf(count));
        } else {
            showError(response);
        }
    }

    /**
     * Upvotes the answer at position in feedDetail (0, the shown answer).
     */
    public void upVoteAnswer(int position) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", feedDetail.get(position).getAnswerId());
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callUpVoteAnswersAPI(context, hashData, result -> setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) result, position));
    }

    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response, int position) {
        if (response.body() != null && response.body().getStatus() == 200) {
            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
            int count = response.body().getData().getUpvoteCount();
            feedDetail.get(position).setUpvoteCount(count);
            tvUpvoteAns.setText(String.valueOf(count));
        } else {
            showError(response);
        }
    }

    /**
     * Favourites or unfavourites the question (favorite_questions).
     */
    public void setFavoriteAnswerAPIData(String question_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashData.put("question_id", question_id);

        new APICalls(context).callFavoriteQuestionsAPI(context, hashData, result -> setFavoriteAPIResponseData((Response<CommonResponse>) result));
    }

    /**
     * The favourite flag and count are flipped locally from their value before the call.
     */
    private void setFavoriteAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            boolean isFavorite = feed.isIs_favourite();
            feed.setIs_favourite(!isFavorite);
            int count = feed.getFavorite_count();
            if (isFavorite) {
                ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                count--;
            } else {
                ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                count++;
            }
            feed.setFavorite_count(count);
            tvNoOfReviewers.setText(String.valueOf(count));
        } else {
            showError(response);
        }
    }

    //endregion

    //region *** Comments ***

    /**
     * Opens the comment sheet for the answer at position in feedDetail, from its first page.
     */
    public void commentAnswer(int position) {
        answerId = feedDetail.get(position).getAnswerId();
        isPagination = false;
        currentCommentsPage = 1;
        setGetCommentsAPIData();
    }

    /**
     * Requests the page in currentCommentsPage for the answer in answerId.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answerId);
        hashData.put("page", String.valueOf(currentCommentsPage));
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callGetCommentsAPI(context, hashData, result -> setCommentsAPIResponseData((Response<CommentsResponseModel>) result));
    }

    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            isLoading = false;
            currentCommentsPage = response.body().getData().getCurrent_page();
            totalCommentsPage = response.body().getData().getTotal_pages();
            isLastPageComments = currentCommentsPage >= totalCommentsPage;

            // A fresh load replaces the list; a scroll-triggered load appends the next page.
            if (!isPagination) {
                comments.clear();
            }
            comments.addAll(response.body().getData().getComments());
            commentsListAdapter.notifyDataSetChanged();

            // The sheet opens once a page has loaded, so it never shows an unfilled list.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            showError(response);
        }
    }

    /**
     * A comment is posted only when the input box is not empty; otherwise the box shows an error.
     */
    public void validateData(String answer_id) {
        if (validateComment()) {
            setCreateCommentAPIData(answer_id);
        }
    }

    private boolean validateComment() {
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }

    private void setCreateCommentAPIData(String answer_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answer_id);
        hashData.put("comment", etComment.getText().toString().trim());
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callCreateCommentAPI(context, hashData, result -> setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) result));
    }

    /**
     * After a post the answer's comment count goes up by one and the list is reloaded from page 1.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            if (!feedDetail.isEmpty()) {
                int count = feedDetail.get(0).getCommentCount() + 1;
                feedDetail.get(0).setCommentCount(count);
                tvAnsCommentsCont.setText(String.valueOf(count));
            }
            isPagination = false;
            currentCommentsPage = 1;
            setGetCommentsAPIData();
            // Cleared only after a successful post, so a failed post keeps the typed text.
            etComment.setText("");
        } else {
            showError(response);
        }
    }

    //endregion

    //region *** Learning map ***

    /**
     * Checks the learning map in collectionId and opens its checklist screen. A 401 refreshes the
     * token and tries again.
     */
    public void callChecklistAPI() {
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setChecklistResponseData((Response<ChecklistResponseModel>) result);
            }
        });
    }

    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (response.code() == 401) {
            refreshToken(new Runnable() {
                @Override
                public void run() {
                    callChecklistAPI();
                }
            });
        } else {
            progressUtils.dismissProgressDialog();
            showError(response);
        }
    }

    /**
     * Sends the stored refresh token for a new token pair, stores it and runs retry.
     */
    private void refreshToken(Runnable retry) {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, hash, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                Response<ResetTokenAPIResponse> response = (Response<ResetTokenAPIResponse>) result;
                if (response.code() == 200 && response.body() != null) {
                    ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokenResponse = response.body().getGoogleLogin();
                    Pref.setValue(context, "auth_token", tokenResponse.getJwtToken());
                    Pref.setValue(context, "refresh_token", tokenResponse.getRefreshToken());
                    retry.run();
                } else {
                    progressUtils.dismissProgressDialog();
                    showError(response);
                }
            }
        });
    }

    //endregion

    /**
     * Shows the server's "message" from the error body, or the generic error text.
     */
    private void showError(Response<?> response) {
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
}
