/*
 * Shows one question with a single chosen answer. The answer-details reply fills the question
 * header, and the answer matching answerId, or else the first answer, becomes the only entry of
 * feedDetail. Share, link, edit, delete, upvote and comments all read that entry at index 0.
 * answerId is then reset to the shown answer's id, so comment loads target what is on screen.
 * Comment paging state is reset before each fresh load and updated from each reply, and a 401
 * renews the stored tokens and reads the bundle again.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;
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
 * notification or an answer row). It is the question screen's controller with the answer shown in
 * its own part instead of the answers list: the launch bundle, the question's upvote, favourite and
 * menu, deleting, profiles and learning maps work as there. What differs is here: the answer part
 * (its video, link, learning maps, upvote, comments, share and menu).
 */
public class QuestionAnswerController extends FeedDetailScreenController {

    //Answer
    public LinearLayout ll_answer, llMultipleLM;
    /**
     * Answer-part views filled by setAnswerData. tvUpvoteAns and tvAnsCommentsCont are also
     * updated after an upvote or a posted comment.
     */
    public TextView txt_feed_answerby, tvUpvoteAns, tvAnsCommentsCont, tvShareAns, tvSeeMore;
    public ImageView ivMenuAns, ivUpvoteAns, ivAnsComments;

    /**
     * Kept in fields because each dialog's own button listener dismisses it. The field is assigned
     * when the show call returns, before any click can run that listener.
     */
    private Dialog confirmationDialog, alertDialog;

    /**
     * Keeps "answer_id", the answer to show, then reads the bundle as the question screen does:
     * "question_id" (empty when only the answer is known) and the optional "workSpace_id".
     */
    @Override
    public void getBundleData() {
        // Read first so answerId is already in place whatever super.getBundleData() goes on to do
        // with the rest of the bundle.
        answerId = getIntent().getBundleExtra("bundle_data").getString("answer_id");
        super.getBundleData();
    }

    //region *** Question and answer details ***

    @Override
    public void callGetAnswerDetailsAPI(HashMap<String, String> data) {
        // The callback delivers an untyped result, which is cast here to the answer-details
        // response.
        new APICalls(context).callGetAnswerDetailsAPINew(context, data, result -> setGetAnswerDetailsAPIResponseData((Response<AnswerResponseModelNew>) result));
    }

    /**
     * Fills the question header, then picks the answer with answerId (the first answer when there
     * is no such answer) and fills the answer part.
     */
    private void setGetAnswerDetailsAPIResponseData(Response<AnswerResponseModelNew> response) {
        // Success means the status field inside the body is 200. The HTTP code is checked only for
        // 401, and only when that check fails.
        if (response.body() != null && response.body().getStatus() == 200) {
            feed = response.body().getData().getQuestion();
            List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> answers = response.body().getData().getAnswers();
            // The count shown is the size of the whole answer list, taken before the list is
            // narrowed to one answer.
            setQuestionData(answers.size());

            // A new list is built on every reply, so a reload replaces the shown answer rather
            // than adding a second one.
            feedDetail = new ArrayList<>();
            for (AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel answer : answers) {
                // The first answer whose id equals answerId wins. With ids [a1, a2] and answerId
                // a2, feedDetail becomes [a2]; with answerId x nothing matches, and the fallback
                // below gives [a1].
                if (answerId.equals(answer.getAnswerId())) {
                    feedDetail.add(answer);
                    break;
                }
            }
            if (feedDetail.isEmpty() && !answers.isEmpty()) {
                feedDetail.add(answers.get(0));
            }
            // Also called when the list stayed empty, which hides the answer part.
            setAnswerData();
        } else if (response.code() == 401) {
            refreshToken(new Runnable() {
                @Override
                public void run() {
                    // After the tokens are renewed, the bundle is read again from the start.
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
        // tvNoOfComments gets the question's answer count, and tvNoOfReviewers gets its favourite
        // count.
        tvNoOfComments.setText(String.valueOf(feed.getAnswers_count()));
        tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
        // views_count is a format string; the count is passed in as text.
        tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
        tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));

        if (answersCount != 0) {
            tvAnswerCount.setVisibility(View.VISIBLE);
            // For example, 3 answers show "3 Answer(s)". With none, the label is hidden instead of
            // showing 0.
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
        // The listeners read feed when tapped, so they follow whichever question the latest reply
        // set.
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
        if (feed.getDallalin().getId() != null) {
            ll_learnmaps_que.setVisibility(View.VISIBLE);
            tvDallalinQueName.setText(feed.getDallalin().getName());
        } else {
            ll_learnmaps_que.setVisibility(View.GONE);
        }

        // With no picture URL, the image view is left as it was.
        if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
            Glide.with(context).load(feed.getAsked_from_profile()).circleCrop().into(ivUserImage);
        }
        // The current user's own picture from preferences, shown beside the comment box, with the
        // placeholder while it loads.
        Glide.with(context).load(Pref.getValue(context, "profile_image", "")).placeholder(R.drawable.place_holder).circleCrop().into(ivCommentProfileImage);
    }

    private String shortName(String name) {
        // A 15-character name keeps its first 14 characters plus "...", 17 characters in all. A
        // 14-character name is shown unchanged.
        return name.length() < 15 ? name : name.substring(0, 14) + "...";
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
        // answerId becomes the shown answer's id. After the first-answer fallback, comment loads
        // therefore go to the answer on screen, not the one asked for.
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
            // The thumbnail is loaded as a bitmap and center-cropped, then ImageUtils rounds it
            // using the value 10.
            Glide.with(context).asBitmap().centerCrop().load(answer.getThumbnailUrl()).into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10));
        } else {
            flVideoPlay.setVisibility(View.GONE);
        }

        // The link button shows only when there is an external link, which viewLink opens.
        tvViewLink.setVisibility(TextUtils.isEmpty(answer.getExternalLink()) ? View.GONE : View.VISIBLE);

        // One learning map is shown as a single row; with more, "See More" expands the list.
        llMultipleLM.removeAllViews();
        if (answer.getLearnmaps() != null && answer.getLearnmaps().size() > 0) {
            createDynamicView(answer.getLearnmaps());
            // The label is reset on every fill. One map hides it; three maps show it.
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
        // Margins here are in pixels. contentParams is one object shared by lmContent, lmName and
        // lmImg.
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
                // The row always opens the first map, the only one it shows.
                previewDallaLin(learnmaps.get(0).getId());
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
        // This changes the shared contentParams, which lmContent and lmName already hold, so the
        // gravity applies to all three views.
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        lmImg.setLayoutParams(contentParams);
        // The icon is added before the text column, so it sits on the left of the horizontal row.
        lmLink.addView(lmImg);
        lmLink.addView(lmContent);

        llMultipleLM.addView(lmLink);
    }

    /**
     * A failed load leaves nothing to show: the server's message (or the generic error) is shown
     * and its button closes the screen.
     */
    private void showErrorAndClose(Response<?> response) {
        // The generic message stays when there is no error body or the body cannot be parsed.
        String message = getString(R.string.response_error);
        if (response.errorBody() != null) {
            try {
                // The error body must be JSON with a "message" field. An unreadable body or a
                // missing field falls into the catch and leaves the generic text.
                message = new JSONObject(response.errorBody().string()).get("message").toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        alertDialog = AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closes the screen right after the dialog.
                finish();
            }
        });
    }

    //endregion

    //region *** Share and link of the answer ***

    /**
     * Shares the question with the deep link of the shown answer (the question's own link while
     * there is no answer).
     */
    @Override
    public void shareAnswer() {
        // With no shown answer, the question's own link is used.
        String deepLink = feedDetail.isEmpty() ? feed.getDeep_link() : feedDetail.get(0).getDeepLink();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // A question Q with link L gives "Looking for Q See it at L"; no separator is added after
        // the question text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Looking for " + feed.getQuestion() + " See it at " + deepLink);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_answer)));
    }

    /**
     * Opens the shown answer's external link; links without a scheme are opened as http.
     */
    @Override
    public void viewLink() {
        String url = feedDetail.get(0).getExternalLink();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //endregion

    //region *** Menu ***

    /**
     * The question's menu is the question screen's (delete only). The answer's offers edit and
     * delete of the shown answer.
     */
    public void createMenu(ImageView img, boolean isQuestion) {
        if (isQuestion) {
            // The no-argument createMenu is the question screen's own menu.
            createMenu();
            return;
        }
        // Wrapping the context applies R.style.popup to the popup.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(ctw, img);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_post, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.post_menu_delete) {
                confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), v -> {
                    confirmationDialog.dismiss();
                    // Position 0 is the shown answer, the only entry in feedDetail.
                    setDeleteSingleAnswerAPIData(0);
                });
            } else if (item.getItemId() == R.id.post_menu_edit) {
                // The edit screen opens the answer by its id, as from the answers list.
                Bundle bundle = new Bundle();
                // feed_details and question_id are sent empty; the answer itself travels as Gson
                // JSON of the feedDetail entry.
                bundle.putString("feed_details", "");
                bundle.putString("answer_details", new Gson().toJson(feedDetail.get(0)));
                bundle.putString("answer_id", feedDetail.get(0).getAnswerId());
                bundle.putString("question_id", "");
                bundle.putBoolean("isEdit", true);
                Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
            }
            // Returning true marks every item click as handled.
            return true;
        });
        popupMenu.show();
    }

    //endregion

    //region *** Answer upvote and comments ***

    /**
     * The upvote request is the question screen's; its reply updates the shown answer.
     */
    @Override
    public void callUpVoteAnswerAPI(HashMap<String, String> data) {
        new APICalls(context).callUpVoteAnswersAPI(context, data, result -> setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) result));
    }

    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
            // The count comes from the server rather than a local +1. It is stored on the answer
            // too, so later reads of feedDetail agree with the screen.
            int count = response.body().getData().getUpvoteCount();
            feedDetail.get(0).setUpvoteCount(count);
            tvUpvoteAns.setText(String.valueOf(count));
        } else {
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /**
     * Opens the comment sheet for the answer at position in feedDetail, from its first page.
     */
    @Override
    public void commentAnswer(int position) {
        // Resets to a fresh load from page 1, so the reply replaces the list instead of appending
        // to it.
        isPagination = false;
        currentCommentsPage = 1;
        super.commentAnswer(position);
    }

    /**
     * Requests the page in currentCommentsPage for the answer in answerId.
     */
    @Override
    public void setGetCommentsAPIData() {
        HashMap<String, String> hashData = new HashMap<>();
        // Once setAnswerData has run, answerId is the shown answer's id.
        hashData.put("answer_id", answerId);
        hashData.put("page", String.valueOf(currentCommentsPage));
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        new APICalls(context).callGetCommentsAPI(context, hashData, result -> setCommentsAPIResponseData((Response<CommentsResponseModel>) result));
    }

    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null && response.body().getStatus() == 200) {
            isLoading = false;
            // Paging state comes from the reply, not from the page that was requested.
            currentCommentsPage = response.body().getData().getCurrent_page();
            totalCommentsPage = response.body().getData().getTotal_pages();
            // Page 2 of 3 is not the last; page 3 of 3 is, and so is any page when total_pages is
            // 0.
            isLastPageComments = !(currentCommentsPage < totalCommentsPage);

            // A fresh load replaces the list; a scroll-triggered load appends the next page.
            if (!isPagination) {
                comments.clear();
            }
            // With isPagination set, a loaded page 2 goes after page 1's comments.
            comments.addAll(response.body().getData().getComments());
            commentsListAdapter.notifyDataSetChanged();

            // The sheet opens once a page has loaded, so it never shows an unfilled list.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /**
     * A comment is posted only when the input box is not empty; otherwise the box shows an error.
     * A posted comment counts on the shown answer.
     */
    @Override
    public void validateData(String answer_id) {
        // A box that fails ValidationManager's check gets the error and the focus, and nothing is
        // sent.
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return;
        }
        HashMap<String, String> hashData = new HashMap<>();
        // The id comes from the caller, not from the answerId field.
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
            // Counted locally: a shown 4 becomes 5 without asking the server.
            int count = feedDetail.get(0).getCommentCount() + 1;
            feedDetail.get(0).setCommentCount(count);
            tvAnsCommentsCont.setText(String.valueOf(count));
            // The same reset as commentAnswer, so the reload starts at page 1 and replaces the
            // list.
            isPagination = false;
            currentCommentsPage = 1;
            setGetCommentsAPIData();
            // Cleared only after a successful post, so a failed post keeps the typed text.
            etComment.setText("");
        } else {
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    //endregion

    /**
     * Sends the stored refresh token for a new token pair, stores it and runs retry.
     */
    private void refreshToken(Runnable retry) {
        HashMap<String, String> hash = new HashMap<>();
        // An empty string is sent when no refresh token is stored.
        hash.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, hash, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                Response<ResetTokenAPIResponse> response = (Response<ResetTokenAPIResponse>) result;
                // Success here is judged by the HTTP code, not by a status field in the body.
                if (response.code() == 200) {
                    ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokenResponse = response.body().getGoogleLogin();
                    Pref.setValue(context, "auth_token", tokenResponse.getJwtToken());
                    Pref.setValue(context, "refresh_token", tokenResponse.getRefreshToken());
                    // Both tokens are stored before the retry runs.
                    retry.run();
                } else {
                    // On failure the retry is dropped, the progress dialog is closed and the error
                    // is shown.
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorMessage(context, response.errorBody());
                }
            }
        });
    }
}
