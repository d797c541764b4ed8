/*
 * An Android screen that shows one question with its answers, comments, favourite state and upvote
 * counts, and lets the user act on them. getBundleData reads the launching intent in one of three
 * shapes, fills the header from any embedded JSON, and then asks for full details by question id.
 * The detail response replaces feed and feedDetail and binds a new answers adapter, whose row
 * callbacks come back through the multiAnswersInterface methods. Each action builds a HashMap of
 * request fields, passes it to an APICalls method, and handles the reply in a typed handler. A 401
 * from the detail or checklist request triggers refreshToken, and retryDetailLoad decides which of
 * the two requests is sent again.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.FeedDetailAnswersAdapter;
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
 * Implements the answers adapter's callback interface, so upvote, comment, delete and preview taps
 * on a row arrive here with the row's position.
 */
public class FeedDetailScreenController extends BaseActivity implements FeedDetailAnswersAdapter.multiAnswersInterface {
    public LinearLayout tvViewLink;
    /**
     * Rebuilt on every successful detail response and wrapped around feedDetail; the upvote and
     * comment handlers call notifyDataSetChanged on it after changing entries in feedDetail.
     */
    FeedDetailAnswersAdapter adapter;
    public TextView tvShareButton;
    public RecyclerView rc_feed_detail;
    /**
     * Answers of the current question, taken from the detail response; answerPosition holds
     * indexes into this list, and the adapter shows the same list object.
     */
    public List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> feedDetail;
    public FeedDetailAnswersAdapter feedDetailAnswersAdapter;
    public TextView tvNoOfComments, tvNoOfViewers, tvUpvotes, btnComment, btn_give_answer;
    public ImageView ivBack, ivMenu, ivFavorites, ivUpvotes, ivComment, ivCommentProfileImage, ivUserImage, ivShareButton, ivFromUserName, ivVideoThumb;
    public EditText etComment;
    public TextView tvQuestion, tvFromUserName, tvToUserName, tvDallalinQueName;
    public TextView tvTime, tvNoOfReviewers, tvAnswer, tvAnswerIt, tvAnswerCount;
    public FrameLayout frameBottomSheet, flVideoPlay;
    public ImageView ivClose;
    public BottomSheetBehavior bottomSheetBehavior;
    public CommentsListAdapter commentsListAdapter;
    public RecyclerView rvComments;
    /**
     * The question on screen: filled first from the bundle's answer JSON when present, then
     * replaced by the detail response; favourite, upvote and comment counters are changed on it in
     * place.
     */
    public QuestionsEntity feed;
    /**
     * Backing list for commentsListAdapter; a first-page load clears it, and a paginated load
     * appends to it.
     */
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    /**
     * Both start at 1 and are overwritten by the page numbers each successful comments response
     * reports.
     */
    public int currentCommentsPage = 1, totalCommentsPage = 1;
    /**
     * The pagination listener below is built on this same manager, so it follows scrolling only if
     * this manager is the one set on the comments list.
     */
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    /**
     * False makes the next comments response replace the list; true makes it append. loadMoreItems
     * sets it to true, and a newly created comment resets it to false.
     */
    public boolean isPagination = false;
    /**
     * Row index kept as a string and turned back into an int with Integer.parseInt by the upvote
     * and comments handlers; it stays empty until an adapter callback sets it.
     */
    public String answerPosition = "";
    /**
     * The answer whose comments setGetCommentsAPIData requests; commentAnswer sets it.
     */
    public String answerId = "";
    /**
     * Set by previewDallaLin and read by callChecklistAPI, including the second call made after a
     * token refresh.
     */
    public String collectionId = "";
    /**
     * Comes only from a notification bundle; when it is null or empty, setGetAnswerDetailAPIData
     * sends the saved workSpaceId preference instead.
     */
    public String workSpace_id = "";
    public LinearLayout ll_post_answer, ll_learnmaps_que;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Recorded on every detail request so that a retry after a 401 sends the same question id
     * again.
     */
    private String lastQuestionId = "";
    /**
     * Set to true when the detail request got a 401 and to false when the checklist request did;
     * setTokenResponseData uses it to pick the request to repeat.
     */
    private boolean retryDetailLoad = false;
    /**
     * Clears the empty-comment error on the input whenever the sheet is hidden or dragged, so the
     * error mark does not stay behind once the sheet is moved.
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
     * Drives the send button from the input text; the text is trimmed first, so spaces alone count
     * as empty and dim the button just as an empty field does.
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
            }
        }
    };
    /**
     * The question whose id drives the detail request; it comes from the bundle's feed_details
     * JSON or from the question nested in an answer lookup.
     */
    public QuestionsEntity questionData;

    /**
     * Reads the launching intent in one of three shapes: a bundle with full answer JSON, a bundle
     * from a notification carrying ids, or a plain question_id string extra. Each shape ends in a
     * detail request. A missing intent, or an intent with no extras, shows an alert whose button
     * closes the screen.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle data = getIntent().getBundleExtra("bundle_data");
            // In this shape the bundle carries a whole QuestionsEntity as JSON, so the header is
            // filled right away, before any network reply arrives.
            if (data != null && data.containsKey("answer")) {
                String answer = data.getString("answer");
                feed = new Gson().fromJson(answer, QuestionsEntity.class);
                tvQuestion.setText(feed.getQuestion());
                tvTime.setText(feed.getAnswer_timestamp());
                tvNoOfComments.setText(String.valueOf(feed.getComment_count()));
                tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
                tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
                tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));

                // An empty or null answer text hides the answer view instead of showing a blank
                // line.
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
                // Asker and recipient ids are compared without regard to case; when they match,
                // the arrow image and the recipient name are hidden.
                if (!feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
                    ivFromUserName.setVisibility(View.VISIBLE);
                    tvToUserName.setVisibility(View.VISIBLE);
                } else {
                    ivFromUserName.setVisibility(View.GONE);
                    tvToUserName.setVisibility(View.GONE);
                }
                // Names of 15 or more characters are cut to their first 14 characters plus "...".
                // A 20-character name becomes 17 characters; a 14-character name is shown whole.
                if (feed.getAsked_to_username().length() < 15) {
                    tvToUserName.setText(feed.getAsked_to_username());
                } else {
                    tvToUserName.setText(feed.getAsked_to_username().substring(0, 14) + "...");
                }
                if (feed.getAsked_from_username().length() < 15) {
                    tvFromUserName.setText(feed.getAsked_from_username());
                } else {
                    tvFromUserName.setText(feed.getAsked_from_username().substring(0, 14) + "...");
                }

                if (feed.isHas_video()) {
                    flVideoPlay.setVisibility(View.VISIBLE);
                    Glide.with(context).asBitmap().centerCrop().load(feed.getThumbnail_url()).into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10));
                } else {
                    flVideoPlay.setVisibility(View.GONE);
                }

                // Both avatars load only when the asker has a profile URL; the commenter avatar
                // beside the input uses the saved profile_image preference, not data from the
                // feed.
                if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
                    Glide.with(context).load(feed.getAsked_from_profile()).circleCrop().into(ivUserImage);
                    Glide.with(context).load(Pref.getValue(context, "profile_image", "")).circleCrop().into(ivCommentProfileImage);
                }
                // The detail request uses the question id from the separate feed_details JSON, not
                // the id inside the answer JSON.
                String feed_details = data.getString("feed_details");
                questionData = new Gson().fromJson(feed_details, QuestionsEntity.class);
                setGetAnswerDetailAPIData(questionData.getQuestion_id());
            } else if (data != null && data.containsKey("question_id")) {
                LogM.e("question_id: " + data.getString("question_id"));
                String question_id = data.getString("question_id");
                workSpace_id = data.getString("workSpace_id");
                String answer_id = data.getString("answer_id");
                String notification_id = data.getString("notification_id");
                LogM.e("notification_id: " + notification_id + " workSpace_id: " + workSpace_id);
                // When the bundle names a notification, it is marked read; the reply handler only
                // shows something when that request fails.
                if (notification_id != null) {
                    setReadNotificationsListAPIData(notification_id, "");
                }
                String feed_details = data.getString("feed_details");
                // With feed_details present, questionData is parsed from it, but the request still
                // sends the question_id string from the bundle.
                if (feed_details != null) {
                    questionData = new Gson().fromJson(feed_details, QuestionsEntity.class);
                    setGetAnswerDetailAPIData(question_id);
                } else if (question_id == null || question_id.equals("")) {
                    // Without a question id, the question is looked up through its answer
                    callAnswerDetailAPI(answer_id);
                } else {
                    setGetAnswerDetailAPIData(question_id);
                }
            } else {
                // Neither key is in the bundle, so the question id is read as a plain string extra
                // on the intent itself.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    LogM.e("question_id: " + getIntent().getStringExtra("question_id"));
                    setGetAnswerDetailAPIData(getIntent().getStringExtra("question_id"));
                } else
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            }
        } else
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }

    /**
     * Upvotes the question itself, in the workspace saved in preferences.
     */
    public void setUpVoteQuestionAPIData(String question_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("question_id", question_id);
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteQuestionAPI(hashData);
    }

    public void callUpVoteQuestionAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpVoteQuestionsAPI(context, data, result -> setUpVoteQuestionsAPIResponseData((Response<UpvoteQuestionResponseModel>) result));
    }

    /**
     * Success means a body whose own status field equals 200; when the body is null, a 400 error
     * body is read as JSON for its message, and every other case shows the generic response error.
     * The handlers further down follow the same layout.
     */
    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // The new count is taken from the server and not computed locally, so repeated
                // taps show whatever total the server reports.
                int count = response.body().getData().getUpvoteCount();
                feed.setUpvote_count(count);
                tvUpvotes.setText(String.valueOf(count));
            } else if (response.errorBody() != null) {
                try {
                    // The error body is parsed as JSON and its "message" value shown; a read
                    // failure or malformed JSON falls back to the generic error text.
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Looks up an answer by its id when no question id is known; the token is sent as a Bearer
     * value with the stored auth_token.
     */
    private void callAnswerDetailAPI(String answer_id) {
        String jwtToken = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answer_id);
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashData.put("jwt_token", "Bearer " + jwtToken);
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetAnswerAPI(context, hashData, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setAnswerAPIResponseData((Response<GetAnswerResponseModel>) result);
            }
        });
    }

    private void setAnswerAPIResponseData(Response<GetAnswerResponseModel> response) {
        // A 200 takes the question from the answer lookup and then loads full details by its
        // question id. Any other reply shows an error.
        if (response.code() == 200) {
            // The progress dialog is dismissed on both branches, so the dialog does not stay up
            // after a failed lookup.
            progressUtils.dismissProgressDialog();
            questionData = response.body().getData().getQuestion();
            setGetAnswerDetailAPIData(questionData.getQuestion_id());
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Opens the profile screen for the given user, with isFavorited passed as false.
     */
    public void visitProfile(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    /**
     * The returned listener dismisses the dialog stored in confirmationDialog and then deletes the
     * question, so createMenu must assign that field before the dialog can be clicked.
     */
    public View.OnClickListener confirmationDialogClickListener() {
        return v -> {
            confirmationDialog.dismiss();
            setDeleteAnswerAPIData();
        };
    }

    /**
     * Kept as fields so the click listeners created elsewhere can dismiss the dialog they belong
     * to.
     */
    private Dialog confirmationDialog, deleteAnswerDialog, alertDialog;

    /**
     * Builds the overflow popup anchored on ivMenu with the popup style. Delete asks for
     * confirmation first; edit opens the edit screen with the current feed as JSON, its question
     * id and isEdit set to true.
     */
    public void createMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        final PopupMenu popupMenu = new PopupMenu(ctw, ivMenu);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_post, popupMenu.getMenu());
        // The first item of the menu resource is always hidden here, whatever the user's role.
        popupMenu.getMenu().getItem(0).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete) {
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener());
                } else if (item.getItemId() == R.id.post_menu_edit) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", new Gson().toJson(feed));
                    bundle.putString("question_id", feed.getQuestion_id());
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                // Returns true for every item, so each click is treated as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Marks a single notification read; the second argument is only passed on to the reply
     * handler.
     */
    public void setReadNotificationsListAPIData(String notification_id, String notification) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("notification_id", notification_id);

        callReadNotificationsListAPI(hashData, notification);
    }

    /**
     * Sends the question id of feed, so a confirmed delete removes the whole question shown, not a
     * single answer.
     */
    public void setDeleteAnswerAPIData() {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("question_id", feed.getQuestion_id());
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteAnswerAPI(hashData);
    }

    private void callReadNotificationsListAPI(HashMap<String, String> data, String notification) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callReadNotificationsAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setReadNotificationsAPIResponseData((Response<CommonResponse>) result, notification);
            }
        });
    }

    private void callDeleteAnswerAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteAnswerAPI(context, data, result -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) result));
    }

    /**
     * Marking a notification read is silent on success; only a non-200 status or a failed response
     * produces an alert.
     */
    private void setReadNotificationsAPIResponseData(Response<CommonResponse> response, String notification) {
        if (response.body() != null) {
            if (response.body().getStatus() != 200) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Shared by the question delete and the single-answer delete. On success, the alert's button
     * finishes the activity, so deleting one answer also closes the screen.
     */
    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), deleteAnswerClickListener());
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Shares plain text through the system chooser: "Looking for " plus the question, then " See
     * it at " plus the deep link.
     */
    public void shareAnswer() {
        Intent sendIntent = new Intent();
        String question = "Looking for " + feed.getQuestion() + " See it at " + feed.getDeep_link();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, question);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_answer)));
    }

    public void viewLink() {
        String al = "";
        String url = feed.getExternal_link();
        // Links without a scheme are opened as http
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            al = al + "http://" + url + "";
        } else {
            al = url;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(al));
        startActivity(i);
    }

    /**
     * Posts a comment on the given answer only when the input passes ValidationManager's check;
     * otherwise validateComment marks the field.
     */
    public void validateData(String answer_id) {
        if (validateComment()) {
            setCreateCommentAPIData(answer_id);
        }
    }

    /**
     * On failure it sets an error on the input and moves focus there; the bottom sheet callback
     * clears that error once the sheet moves.
     */
    private boolean validateComment() {
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds the detail request: a workspace from the notification when one was given, else the
     * saved one, plus the question id and Bearer token. lastQuestionId is stored first so a 401
     * retry can repeat the request.
     */
    public void setGetAnswerDetailAPIData(String question_id) {
        String jwtToken = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> hashData = new HashMap<>();
        Log.d("workSpace_id: ", "----" + workSpace_id);
        if (workSpace_id == null || workSpace_id.equals("")) {
            hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        } else {
            hashData.put("workspace_id", workSpace_id);
        }
        hashData.put("question_id", question_id);
        hashData.put("jwt_token", "Bearer " + jwtToken);
        lastQuestionId = question_id;

        callGetAnswerDetailsAPI(hashData);
    }

    /**
     * The request carries no target state; when the reply succeeds, the handler flips the local
     * favourite flag and the counter.
     */
    public void setFavoriteAnswerAPIData(String question_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashData.put("question_id", question_id);

        callFavoriteAnswerAPI(hashData);
    }

    /**
     * The answer id comes from the tapped row, and upVoteAnswer stores that row's position before
     * calling this.
     */
    public void setUpVoteAnswerAPIData(String answer_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answer_id);
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteAnswerAPI(hashData);
    }

    /**
     * The comment text is trimmed before sending, the same way the text watcher trims it.
     */
    private void setCreateCommentAPIData(String answer_id) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answer_id);
        hashData.put("comment", etComment.getText().toString().trim());
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callCreateCommentAPI(hashData);
    }

    /**
     * Reads answerId and currentCommentsPage from fields, so callers set them first: commentAnswer
     * sets the answer, loadMoreItems advances the page, and a new comment resets the page to 1.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", answerId);
        hashData.put("page", String.valueOf(currentCommentsPage));
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callGetCommentsListAPI(hashData);
    }

    /**
     * Each call method creates a new APICalls and casts the untyped callback result to the
     * Response type its handler expects; the cast is unchecked and fails only when that handler
     * reads the body.
     */
    public void callGetAnswerDetailsAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetAnswerDetailsAPINew(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setGetAnswerDetailsAPIResponseData((Response<AnswerResponseModelNew>) result);
            }
        });
    }

    public void callFavoriteAnswerAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callFavoriteQuestionsAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setFavoriteAnswersAPIResponseData((Response<CommonResponse>) result);
            }
        });
    }

    public void callUpVoteAnswerAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpVoteAnswersAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) result);
            }
        });
    }

    private void callCreateCommentAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callCreateCommentAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) result);
            }
        });
    }

    private void callGetCommentsListAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetCommentsAPI(context, data, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setCommentsAPIResponseData((Response<CommentsResponseModel>) result);
            }
        });
    }

    /**
     * On success it replaces feed and feedDetail, rebinds every header view, attaches the profile
     * click listeners and puts a new adapter on the answers list. The body-null path also handles
     * a 401 by refreshing the token.
     */
    private void setGetAnswerDetailsAPIResponseData(Response<AnswerResponseModelNew> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                feed = response.body().getData().getQuestion();
                feedDetail = response.body().getData().getAnswers();
                // The label counts the answers in this response; three answers give "3 Answer(s)",
                // and none hides the label.
                if (feedDetail.size() != 0) {
                    tvAnswerCount.setVisibility(View.VISIBLE);
                    tvAnswerCount.setText(feedDetail.size() + " Answer(s)");
                } else {
                    tvAnswerCount.setVisibility(View.GONE);
                }
                tvQuestion.setText(feed.getQuestion());
                // Unlike the bundle path, this shows the question timestamp, and the comments
                // counter shows the answer count.
                tvTime.setText(feed.getQuestion_timestamp());
                tvNoOfComments.setText(String.valueOf(feed.getAnswers_count()));
                tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
                tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
                tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));
                // The menu is only for workspace admins and the question's author
                ivMenu.setVisibility(Pref.getValueboolean(context, "isWorkspaceAdmin", false) || feed.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", "")) ? View.VISIBLE : View.GONE);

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
                if (!feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
                    ivFromUserName.setVisibility(View.VISIBLE);
                    tvToUserName.setVisibility(View.VISIBLE);
                } else {
                    ivFromUserName.setVisibility(View.GONE);
                    tvToUserName.setVisibility(View.GONE);
                }
                if (feed.getAsked_to_username().length() < 15) {
                    tvToUserName.setText(feed.getAsked_to_username());
                } else {
                    tvToUserName.setText(feed.getAsked_to_username().substring(0, 14) + "...");
                }
                if (feed.getAsked_from_username().length() < 15) {
                    tvFromUserName.setText(feed.getAsked_from_username());
                } else {
                    tvFromUserName.setText(feed.getAsked_from_username().substring(0, 14) + "...");
                }
                if (feed.isHas_video()) {
                    flVideoPlay.setVisibility(View.VISIBLE);
                    Glide.with(context).asBitmap().centerCrop().load(feed.getThumbnail_url()).into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10));
                } else {
                    flVideoPlay.setVisibility(View.GONE);
                }

                // The listeners read feed when tapped, not when attached, so they follow any later
                // replacement of feed.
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
                // The dallalin row is shown only when the question is linked to a dallalin with an
                // id.
                if (feed.getDallalin().getId() != null) {
                    ll_learnmaps_que.setVisibility(View.VISIBLE);
                    tvDallalinQueName.setText(feed.getDallalin().getName());
                } else {
                    ll_learnmaps_que.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
                    Glide.with(context).load(feed.getAsked_from_profile()).circleCrop().into(ivUserImage);
                    Glide.with(context).load(Pref.getValue(context, "profile_image", "")).circleCrop().into(ivCommentProfileImage);
                }
                // The adapter keeps the same list object as feedDetail, which is why later changes
                // to entries in feedDetail followed by notifyDataSetChanged show up in the rows.
                adapter = new FeedDetailAnswersAdapter(context, feedDetail, this);
                LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context);
                rc_feed_detail.setLayoutManager(recyclerViewLayoutManager);
                rc_feed_detail.setAdapter(adapter);
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // With no body, a 400 message is shown in an alert whose button also closes the
            // screen, and a 401 starts a token refresh followed by a new detail request.
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        // Only this alert uses alertClickListener, so dismissing it finishes the
                        // activity.
                        alertDialog = AlertUtils.showSimpleAlert(context, "", message, alertClickListener);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 401) {
                // The flag must be set before refreshToken so the token handler repeats the detail
                // request rather than the checklist.
                retryDetailLoad = true;
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Dismisses the delete result alert and closes the screen; deleteAnswerDialog must already
     * hold that alert when the button is tapped.
     */
    public View.OnClickListener deleteAnswerClickListener() {
        return v -> {
            deleteAnswerDialog.dismiss();
            finish();
        };
    }

    /**
     * On success the favourite state is flipped locally. A favourite question with count 5 gets
     * the empty icon and count 4; a non-favourite question with count 5 gets the filled icon and
     * count 6.
     */
    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                boolean favoriteFeed = feed.isIs_favourite();
                feed.setIs_favourite(!favoriteFeed);
                int count = feed.getFavorite_count();
                if (favoriteFeed) {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                    count--;
                } else {
                    ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                    count++;
                }
                feed.setFavorite_count(count);
                tvNoOfReviewers.setText(String.valueOf(count));
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Takes the row from answerPosition and the count from the server, stores it on that entry of
     * feedDetail, then refreshes the whole adapter.
     */
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                int count = response.body().getData().getUpvoteCount();
                int position = Integer.parseInt(answerPosition);
                feedDetail.get(position).setUpvoteCount(count);
                adapter.notifyDataSetChanged();
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * On success it adds one to feed's comment_count (7 becomes 8), switches the comments list
     * back to replace mode at page 1, requests the comments again and clears the input.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                int count = feed.getComment_count() + 1;
                feed.setComment_count(count);
                tvNoOfComments.setText(String.valueOf(count));
                isPagination = false;
                currentCommentsPage = 1;
                setGetCommentsAPIData();
                // Clearing the input fires the text watcher, which dims the send button again.
                etComment.setText("");
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Reads the page position from the server. Page 2 of 3 is not the last page, while 3 of 3 is,
     * and that stops the scroll listener from asking for more.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                currentCommentsPage = response.body().getData().getCurrent_page();
                totalCommentsPage = response.body().getData().getTotal_pages();
                isLastPageComments = !(currentCommentsPage < totalCommentsPage);

                // A first-page load replaces the list; a paginated load keeps the earlier pages
                // and adds this one after them.
                if (!isPagination) {
                    comments.clear();
                }
                comments.addAll(response.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();
                // The sheet is expanded after every successful load, including loads of later
                // pages.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // The tapped answer's comment count is set to the number of comments in this
                // response's page, then the answers list is refreshed.
                int count = response.body().getData().getComments().size();
                int position = Integer.parseInt(answerPosition);
                feedDetail.get(position).setCommentCount(count);
                adapter.notifyDataSetChanged();
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Read by the pagination listener: isLoading is set when a page is requested and cleared when
     * a page arrives successfully, and isLastPageComments comes from the page numbers the server
     * reports.
     */
    protected boolean isLoading = false;
    protected boolean isLastPageComments = false;
    /**
     * When the listener asks for more items, it marks a load in progress, switches to append mode,
     * advances the page counter and requests comments for the current answerId.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            isLoading = true;
            isPagination = true;
            currentCommentsPage += 1;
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
     * Deletes one answer, chosen by row position, in the saved workspace; the reply goes to the
     * same handler as the question delete.
     */
    public void setDeleteSingleAnswerAPIData(int position) {
        HashMap<String, String> hashData = new HashMap<>();
        hashData.put("answer_id", feedDetail.get(position).getAnswerId());
        hashData.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteSingleAnswerAPI(hashData);
    }

    private void callDeleteSingleAnswerAPI(HashMap<String, String> data) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteSingleAnswerAPI(context, data, result -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) result));
    }

    /**
     * The position is stored before the request so the reply handler can find the row whose count
     * it must update.
     */
    @Override
    public void upVoteAnswer(int position) {
        answerPosition = String.valueOf(position);
        setUpVoteAnswerAPIData(feedDetail.get(position).getAnswerId());
    }

    /**
     * Sets both the answer id and its row before fetching, because the comments reply updates that
     * row's count and the request reads answerId from the field.
     */
    @Override
    public void commentAnswer(int position) {
        answerPosition = String.valueOf(position);
        answerId = feedDetail.get(position).getAnswerId();
        setGetCommentsAPIData();
    }

    @Override
    public void deleteAnswer(int position, boolean type) {
        // Deletes the answer at the given row position.
        setDeleteSingleAnswerAPIData(position);
    }

    /**
     * The collection id is kept in the field because callChecklistAPI reads it, both now and again
     * after a token refresh.
     */
    @Override
    public void previewDallaLin(String collectionId) {
        this.collectionId = collectionId;
        callChecklistAPI();
    }

    public void callChecklistAPI() {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setChecklistResponseData((Response<ChecklistResponseModel>) result);
            }
        });
    }

    /**
     * A 200 only opens the checklist screen with the collection id; the reply body is not read. A
     * 401 clears retryDetailLoad so that the checklist is requested again after the refresh.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (response.code() == 401) {
            retryDetailLoad = false;
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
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

    /**
     * Sends the stored refresh token; the reply decides which earlier request is repeated.
     */
    public void refreshToken() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, hash, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) result);
            }
        });
    }

    /**
     * On success both tokens are saved before the retry, so the repeated request sends the new
     * auth_token. On failure the progress dialog is dismissed and a message is shown.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokenResponse = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", tokenResponse.getJwtToken());
            Pref.setValue(context, "refresh_token", tokenResponse.getRefreshToken());
            // After the new tokens are stored, the request that got the 401 is sent again.
            if (retryDetailLoad) {
                retryDetailLoad = false;
                setGetAnswerDetailAPIData(lastQuestionId);
            } else {
                callChecklistAPI();
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                // Here a body exists but the HTTP code was not 200, so the server's message from
                // the body is shown.
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /**
     * Used only by the alert for a 400 on the detail request; it dismisses the alert and then
     * closes the screen.
     */
    private final View.OnClickListener alertClickListener = v -> {
        alertDialog.dismiss();
        finish();
    };

    /**
     * Required by the adapter interface; it does nothing in this screen.
     */
    @Override
    public void refreshData() {}
}
