/*
 * Shows one answered question and lets the user favorite it, upvote it, share it, open its
 * external link, and read or post comments in a bottom sheet. getBundleData picks the data source:
 * either a JSON copy of the answer passed in the launching intent, or a question id that is
 * fetched from the server. Each server action follows the same chain. A set…APIData method builds
 * a parameter map, usually with the workspace id from preferences, and a call…API method sends it
 * through APICalls. A matching set…ResponseData method then checks the status and updates the
 * views. The shared state is feed, the comments list and the paging fields, so feed, the views,
 * commentsListAdapter, rvComments and bottomSheetBehavior must be set before any action or
 * response touches them.
 */
package com.dallalin.app.controller.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.AnswerOfQuestionResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class FeedDetailScreenNewController extends BaseFragment {

    /**
     * Filled by getBundleData and by the answer-detail response from the same feed fields.
     * tvNoOfReviewers shows the favorite count, and tvNoOfViewers shows the formatted view count.
     */
    public TextView tvQuestion, tvTime, tvFromUserName, tvToUserName, tvAnswer, tvNoOfViewers, tvNoOfReviewers, tvNoOfComments, tvUpvotes;
    public LinearLayout tvViewLink;
    public TextView tvShareButton, btnComment;
    public ImageView ivBack, ivVideoThumb, ivUpvotes, ivFavorites, ivShareButton, ivFromUserName, ivComment,
            ivUserImage, ivCommentProfileImage, ivClose;
    public FrameLayout flVideoPlay, frameBottomSheet;
    public EditText etComment;
    public RecyclerView rvComments;

    /**
     * The answer currently on screen. It is replaced by the bundle JSON or by a successful detail
     * response, and it stays null until one of those runs. Every share, link, favorite and comment
     * method reads it.
     */
    public QuestionsEntity feed;

    /**
     * Expanded by every successful comments response, so it must be assigned before the first
     * comments request returns.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Backing list for commentsListAdapter. A fresh load clears it, while a paginated load appends
     * to it.
     */
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    public CommentsListAdapter commentsListAdapter;
    /**
     * The next page to request. loadMoreItems increments it before the request, and the comments
     * response then overwrites it with the page number the server reports.
     */
    public int currentCommentsPage = 1;
    /**
     * Starts at 1 and is replaced by the server's total_pages on each successful comments
     * response. getTotalPageCount reports it to the scroll listener.
     */
    public int totalCommentsPage = 1;
    /**
     * Set true when a further page is requested and reset to false only by a successful comments
     * response. A non-200 or failed response leaves it true.
     */
    private boolean isLoading = false;
    /**
     * Recomputed on each successful comments response as currentCommentsPage >= totalCommentsPage.
     */
    private boolean isLastPageComments = false;

    /**
     * Built while the fragment object is constructed, from whatever context holds at that point.
     * commentsPaginationScrollListener is bound to this same manager, so the two must stay paired.
     */
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    /**
     * Tells setCommentsAPIResponseData whether to append the new page (true) or replace the list
     * (false). A scroll-triggered load sets it true, and posting a comment sets it false.
     */
    public boolean isPagination = false;

    /**
     * Removes any validation error left on etComment when the sheet is hidden, and on every slide
     * movement, so a stale "empty comment" error does not show when the sheet reopens.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                etComment.setError(null);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            etComment.setError(null);
        }

    };

    /**
     * Enables the post button only when the comment has non-whitespace text.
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

            // Trimming means input such as "   " counts as empty, so the button is dimmed to 0.5
            // alpha and made unclickable.
            String comment = s.toString().trim();

            if (comment.length() > 0) {

                btnComment.setAlpha(1f);
                btnComment.setClickable(true);

            } else {

                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);
            }

        }

    };

    /**
     * Fetches the next comments page when the list scrolls near its end, as decided by
     * PaginationScrollListener with the three state methods below. For example, with
     * currentCommentsPage 1 and totalCommentsPage 3, loadMoreItems requests page 2 and marks the
     * load as appending.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // Both flags are set before the request is sent, so the response handler sees an
            // append and the listener sees a load in progress.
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
     * Chooses where the answer comes from, in this order. First, a bundle key "answer" holding
     * answer JSON is rendered directly. Second, a bundle key "question_id" is fetched, after
     * marking any notification as read. Third, a "question_id" intent extra is fetched. With none
     * of these, or with no intent, an alert is shown and the activity finishes when it is
     * dismissed.
     */
    public void getBundleData() {
        if (getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getBundleExtra("bundle_data");
            if (bundle != null && bundle.containsKey("answer")) {

                String responseModel = bundle.getString("answer");
                Gson gson = new Gson();
                // Parses the passed JSON straight into feed, so the views below show exactly what
                // the previous screen sent, without a server round trip.
                feed = gson.fromJson(responseModel, QuestionsEntity.class);

                tvQuestion.setText(feed.getQuestion());
                tvTime.setText(feed.getAnswer_timestamp());
                tvNoOfComments.setText(String.valueOf(feed.getComment_count()));
                tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
                // views_count is a format string that takes the view count as text.
                tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
                tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));

                if (!TextUtils.isEmpty(feed.getAnswer())) {
                    tvAnswer.setVisibility(View.VISIBLE);
                    tvAnswer.setText(feed.getAnswer());
                } else {
                    tvAnswer.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feed.getExternal_link())) {
                    tvViewLink.setVisibility(View.VISIBLE);
                } else {
                    tvViewLink.setVisibility(View.GONE);
                }

                if (feed.isIs_favourite()) {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                } else {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                }

                // When the asker and the asked user have the same id (case-insensitive), the "to"
                // name and its icon are hidden. Both names are still written to their views.
                if (feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
                    ivFromUserName.setVisibility(View.GONE);
                    tvToUserName.setVisibility(View.GONE);
                } else {
                    ivFromUserName.setVisibility(View.VISIBLE);
                    tvToUserName.setVisibility(View.VISIBLE);
                }
                tvToUserName.setText(feed.getAsked_to_username());
                tvFromUserName.setText(feed.getAsked_from_username());

                // Only answers flagged as having video show the play frame. The thumbnail is
                // center-cropped into a rounded target with a radius of 10.0f.
                if (feed.isHas_video()) {

                    flVideoPlay.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(feed.getThumbnail_url())
                            .into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10.0f));

                } else {
                    flVideoPlay.setVisibility(View.GONE);
                }

                // The commenter avatar, read from the "profile_image" preference, is loaded only
                // inside this check. An answer without an asker profile image therefore leaves
                // both avatars unset.
                if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
                    Glide.with(context)
                            .load(feed.getAsked_from_profile())
                            .circleCrop()
                            .centerCrop()
                            .into(ivUserImage);
                    Glide.with(context)
                            .load(Pref.getValue(context, "profile_image", ""))
                            .circleCrop()
                            .centerCrop()
                            .into(ivCommentProfileImage);
                }

            } else if (bundle != null && bundle.containsKey("question_id")) {

                LogM.e("question_id: " + bundle.getString("question_id"));
                String question_id = bundle.getString("question_id");
                String notification_id = bundle.getString("notification_id");
                LogM.e("notification_id: " + notification_id);

                // The read-notification request is sent only when the bundle carries a
                // notification id, and its result only surfaces as an error alert.
                if (notification_id != null) {
                    setReadNotificationsListAPIData(notification_id, "");
                }

                setGetAnswerDetailAPIData(question_id);

            } else if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
                LogM.e("question_id: " + getActivity().getIntent().getStringExtra("question_id"));
                // This branch runs whenever the intent has any extras. getStringExtra returns null
                // if "question_id" is absent, and that null goes into the request map.
                setGetAnswerDetailAPIData(getActivity().getIntent().getStringExtra("question_id"));

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording), v -> getActivity().finish());
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording), v -> getActivity().finish());
        }
    }

    /**
     * Sends the notification id to the read-notifications endpoint. The notification argument is
     * passed through unchanged to the response handler.
     */
    public void setReadNotificationsListAPIData(String notificationId, String notification) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("notification_id", notificationId);

        callReadNotificationsListAPI(hashMap, notification);

    }

    private void callReadNotificationsListAPI(HashMap<String, String> hashMap, String notification) {
        new APICalls(context).callReadNotificationsAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setReadNotificationsAPIResponseData((Response<CommonResponse>) object, notification);
            }
        });
    }

    /**
     * Shows nothing on success. A body with a non-200 status, or no body with HTTP 400, shows the
     * "message" field read from the error body. Any other case, or an error body that cannot be
     * read or parsed as JSON, shows the generic response_error text.
     */
    private void setReadNotificationsAPIResponseData(Response<CommonResponse> response, String notification) {
        if (response.body() != null) {
            if (response.body().getStatus() != 200) {
                if (response.errorBody() != null) {
                    try {
                        // The error body can only be read once, so its text is parsed here and not
                        // read again.
                        String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Shares plain text through the system chooser. For a question "a plumber" with deep link D,
     * the text is "Looking for a plumber See it at D".
     */
    public void shareAnswer() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, "Looking for " + feed.getQuestion() + " See it at " + feed.getDeep_link());
        startActivity(Intent.createChooser(share, context.getString(R.string.share_answer)));
    }

    /**
     * Opens the answer's external link in a browser, adding a scheme when it is missing.
     */
    public void viewLink() {

        String url = feed.getExternal_link();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    /**
     * Posts a comment on the given answer only if the field passes ValidationManager. Otherwise
     * the field gets an error and focus, and nothing is sent.
     */
    public void validateData(String answerId) {

        if (validateComment()) {
            setCreateCommentAPIData(answerId);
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

    /**
     * Requests full answer details for a question. The workspace id comes from the "workSpaceId"
     * preference and defaults to "" when that preference is absent.
     */
    public void setGetAnswerDetailAPIData(String questionId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("question_id", questionId);

        callGetAnswerDetailsAPI(hashMap);
    }

    /**
     * Toggles favorite on the server. The response handler flips the local state instead of
     * reading it back.
     */
    public void setFavoriteAnswerAPIData(String answerId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("answer_id", answerId);

        callFavoriteAnswerAPI(hashMap);
    }

    public void setUpVoteAnswerAPIData(String answerId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answerId);
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteAnswerAPI(hashMap);
    }

    /**
     * The comment text is trimmed before sending, matching the trimmed check that enables the
     * button.
     */
    private void setCreateCommentAPIData(String answerId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answerId);
        hashMap.put("comment", etComment.getText().toString().trim());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callCreateCommentAPI(hashMap);
    }

    /**
     * Requests page currentCommentsPage of comments for feed's answer id. Callers must set the
     * page number and isPagination before calling this.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", feed.getAnswer_id());
        hashMap.put("page", String.valueOf(currentCommentsPage));
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callGetCommentsListAPI(hashMap);
    }

    /**
     * Each call…API method creates its own APICalls and casts the untyped callback object to the
     * Response type its handler expects. That cast must match what the corresponding APICalls
     * method delivers.
     */
    public void callGetAnswerDetailsAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callGetAnswerDetailsAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetAnswerDetailsAPIResponseData((Response<AnswerOfQuestionResponseModel>) object);
            }
        });
    }

    public void callFavoriteAnswerAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callFavoriteAnswersAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setFavoriteAnswersAPIResponseData((Response<CommonResponse>) object);
            }
        });
    }

    public void callUpVoteAnswerAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callUpVoteAnswersAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) object);
            }
        });
    }

    private void callCreateCommentAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callCreateCommentAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) object);
            }
        });
    }

    private void callGetCommentsListAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callGetCommentsAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setCommentsAPIResponseData((Response<CommentsResponseModel>) object);
            }
        });

    }

    //Response data
    private void setGetAnswerDetailsAPIResponseData(Response<AnswerOfQuestionResponseModel> response) {
        // On success this replaces feed with the server copy and repopulates the same views as the
        // bundle path in getBundleData. Any change to one block needs the same change in the
        // other.
        if (response.body() != null) {

            if (response.body().getStatus() == 200) {
                feed = response.body().getData().getQuestion();


                tvQuestion.setText(feed.getQuestion());
                tvTime.setText(feed.getAnswer_timestamp());
                tvNoOfComments.setText(String.valueOf(feed.getComment_count()));
                tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
                tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
                tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));
                if (!TextUtils.isEmpty(feed.getAnswer())) {
                    tvAnswer.setVisibility(View.VISIBLE);
                    tvAnswer.setText(feed.getAnswer());
                } else {
                    tvAnswer.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(feed.getExternal_link())) {
                    tvViewLink.setVisibility(View.VISIBLE);
                } else {
                    tvViewLink.setVisibility(View.GONE);
                }

                if (feed.isIs_favourite()) {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                } else {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                }

                if (feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
                    ivFromUserName.setVisibility(View.GONE);
                    tvToUserName.setVisibility(View.GONE);
                } else {
                    ivFromUserName.setVisibility(View.VISIBLE);
                    tvToUserName.setVisibility(View.VISIBLE);
                }
                tvToUserName.setText(feed.getAsked_to_username());
                tvFromUserName.setText(feed.getAsked_from_username());

                if (feed.isHas_video()) {

                    flVideoPlay.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(feed.getThumbnail_url())
                            .into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10.0f));

                } else {
                    flVideoPlay.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
                    Glide.with(context)
                            .load(feed.getAsked_from_profile())
                            .circleCrop()
                            .centerCrop()
                            .into(ivUserImage);

                    Glide.with(context)
                            .load(Pref.getValue(context, "profile_image", ""))
                            .circleCrop()
                            .centerCrop()
                            .into(ivCommentProfileImage);
                }
            } else {
                // The body arrived but reported a non-200 status, so the reason is taken from the
                // error body's "message" field when present.
                if (response.errorBody() != null) {
                    try {
                        String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * The server response carries no favorite state, so on success the local flag and count are
     * flipped.
     */
    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                boolean isFavorite = feed.isIs_favourite();
                feed.setIs_favourite(!isFavorite);
                int favoriteCount = feed.getFavorite_count();

                // For example, a favorited answer with a count of 4 becomes unfavorited, shows the
                // outline icon and a count of 3. An unfavorited answer with a count of 4 becomes
                // favorited, shows the filled icon and a count of 5.
                if (isFavorite) {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                    favoriteCount = favoriteCount - 1;
                } else {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                    favoriteCount = favoriteCount + 1;
                }

                // The new count is stored back into feed so the next toggle starts from the
                // updated value.
                feed.setFavorite_count(favoriteCount);
                tvNoOfReviewers.setText(String.valueOf(favoriteCount));
            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Unlike the favorite toggle, the upvote count shown is taken from the server's response data,
     * and the server message is shown as a toast.
     */
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                int upVoteCount = response.body().getData().getUpvoteCount();
                tvUpvotes.setText(String.valueOf(upVoteCount));

            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * After a successful post, the local comment count goes up by one and the list is reloaded
     * from page 1.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                int commentCount = feed.getComment_count();
                commentCount++;
                feed.setComment_count(commentCount);
                tvNoOfComments.setText(String.valueOf(commentCount));

                // Resetting to a non-paginated page 1 makes the comments response clear the list
                // before adding, so the new comment appears without duplicating entries already
                // loaded.
                isPagination = false;
                currentCommentsPage = 1;
                setGetCommentsAPIData();

                // Clearing the field also runs commentTextWatcher, which dims and disables the
                // post button again.
                etComment.setText("");

            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * On success, the paging state is rebuilt from the server's numbers, the page is merged into
     * comments, and the sheet is expanded.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                // The server's page numbers overwrite the local guess. For example, current_page 2
                // with total_pages 3 gives isLastPageComments false, while 3 with 3 gives true.
                currentCommentsPage = response.body().getData().getCurrent_page();
                totalCommentsPage = response.body().getData().getTotal_pages();
                isLastPageComments = currentCommentsPage >= totalCommentsPage;

                // A fresh load, whether the first open or a load after posting, replaces the list.
                // A scroll-triggered load appends to it.
                if (!isPagination) {
                    comments.clear();
                }
                comments.addAll(response.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();

                // The scroll listener is added here and not earlier, so pagination starts only
                // once the first page has loaded.
                rvComments.addOnScrollListener(commentsPaginationScrollListener);

                // Opens the comment sheet fully after every successful load, including appended
                // pages.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorResponse);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }

        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    String errorResponse = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorResponse);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }
}
