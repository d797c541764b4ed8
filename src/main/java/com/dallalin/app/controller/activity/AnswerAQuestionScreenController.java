/*
 * Shows one question with its answers and lets the user write a new answer or edit an existing
 * one. The answer can carry text, a recorded or picked video with a chosen thumbnail, an external
 * link, topics and dallalins, and is handed to UploadService once validateData passes. The same
 * screen loads the question through the answer-details call, which fills questionData and
 * feedDetail. The answers adapter then calls back by list position to upvote, comment, delete or
 * preview. Comments open in a paged bottom sheet driven by answerId, currentCommentsPage and
 * isPagination. A 401 on the checklist call refreshes the token and retries.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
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
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.ChooseThumbImageScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.RecordVideoScreenActivity;
import com.dallalin.app.ui.activity.RecordedVideoPlayerScreenActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.FeedDetailAnswersAdapter;
import com.dallalin.app.ui.services.UploadService;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.VideoUtils;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Constants;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.TooltipWindow;
import com.dallalin.app.utils.commons.ValidationManager;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AnswerAQuestionScreenController extends BaseActivity implements FeedDetailAnswersAdapter.multiAnswersInterface {

    /**
     * Set true only by the comments pagination listener, so setCommentsAPIResponseData appends the
     * next page instead of replacing the list. The response handler sets it back to false after
     * every successful load.
     */
    public boolean isPagination = false;
    /**
     * Each dialog is kept in a field so that its click listener can dismiss it. permissionDialog
     * is used by openSettingsClickListener, deleteAnswerDialog by deleteAnswerClickListener, and
     * alertDialog by alertClickListener.
     */
    private Dialog permissionDialog, deleteAnswerDialog, alertDialog;

    public FrameLayout frameBottomSheet, flVideoThumb;
    public BottomSheetBehavior bottomSheetBehavior;
    public CommentsListAdapter commentsListAdapter;
    /**
     * The pagination listener below is built on this manager. It can therefore only follow the
     * scroll position of a list that uses this same manager.
     */
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    /**
     * answerId is the answer whose comments are listed, and it is sent as answer_id by
     * setGetCommentsAPIData. collectionId is kept by previewDallaLin so that callChecklistAPI can
     * read it again when it retries after a token refresh.
     */
    public String answerId = "", collectionId = "";
    /**
     * Holds the names of topics added by other users. It is cleared and refilled on every
     * successful answer-details response and shown in the disabled tag field.
     */
    public ArrayList<String> topicsDisabledList = new ArrayList<>();
    public ArrayList<String> learnMapsList = new ArrayList<>();
    /**
     * Filled in place by setCommentsAPIResponseData, which then notifies commentsListAdapter. It
     * is cleared for a first-page load and appended to for later pages.
     */
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();

    /**
     * Holds the file URI of the stored thumbnail, or an empty URI when none could be stored.
     * setUploadServiceData sends it as the thumbnail extra, and sends an empty string when it is
     * null or empty.
     */
    public Uri thumbImageUri;
    public ImageView ivUserProfileImage, ivUpvote, ivFavorite, ivDeleteVideo, ivToUser, ivClose, ivCommentProfileImage, ivThumb, ivBack, ivMenu;
    public TextView tvUserName, tvQuestion, tvTime, tvCommentCount, tvUpvoteCount, tvAnswerHeading, tvViewersCount, tvChangeThumb, tvFromUserName, tvDallalinQueName;

    public RecyclerView rvComments, rcAnswers, rc_feed_detail;
    public TagsEditText etKeyWords, etOtherWaysToAsk, etDallalinTags;
    public Button btnPost;

    public QuestionsEntity questionData;
    public EditText etComment, etAnswer, etExternalLink;
    public Spinner spPostingOption;
    public NestedScrollView nestedScroll1;
    public LinearLayout llQuestionTopic, llRecordVideo, llChooseVideo, llVideoThumb, llPostingOption, ll_learnmaps_que, ll_post_answer, llRelatedLM;
    /**
     * Drives comment paging. When the list nears its end and isLoading() and isLastPage() are both
     * false, loadMoreItems asks for the next page. The answer is the one already held in answerId.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {

        @Override
        protected void loadMoreItems() {
            // Set before the request so that more scrolling does not ask for the same page again.
            // It is cleared when a successful comments response arrives.
            isLoading = true;
            isPagination = true;
            // The page number is raised before the request. setCommentsAPIResponseData then
            // overwrites it with the current page the server reports.
            currentCommentsPage += 1;
            setGetCommentsAPIData();
        }

        @Override
        public int getTotalPageCount() {
            // Holds the total page count taken from the most recent successful comments response.
            // It starts at 1.
            return totalCommentsPage;
        }

        @Override
        public boolean isLastPage() {
            // Computed in the response as current page >= total pages. For example, page 3 of 3
            // stops further loads, while page 2 of 3 allows one more.
            return isLastPageComments;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };

    public TextView btnComment, tvShare;
    public Bitmap bmpThumb;
    public TooltipWindow tipWindow;
    FeedDetailAnswersAdapter adapter;
    public TextView tvAnswersCount, btn_give_answer;
    public EditText etLearnmapsClick, etQuestionTagsClick;
    public ImageView ivVideoThumb, ivQuestionTopicHelp, ivKeywordsHelp;
    /**
     * Holds the path or URI string of the recorded or picked video. It is set by results 109, 111,
     * 112 and 113 and cleared when the thumbnail chooser is cancelled. An empty string means no
     * video was chosen on this screen, which validateData checks in edit mode.
     */
    public String videoPath = "";
    public Dialog confirmationDialog;
    public Button btn_ask_question_cancel;
    public String[] country = {"Public", "Private"};
    public int postType = 0;
    /**
     * topicIds and dallalinIds go to UploadService as the topic_id and dallalin_id string arrays.
     * dallalinIds must stay index-aligned with the names in dallalinNames.
     */
    public String[] topicIds = {}, disabledTopicIds = {}, dallalinIds = {};
    public TagsEditText etQuestionTags, etQuestionDisabledTags;
    private String userId = "";
    private boolean isLoading = false, isLastPage = false;
    private boolean isLastPageComments = false;
    public int currentPage = 1, totalPages = 1;
    private int currentCommentsPage = 1, totalCommentsPage = 1;
    /**
     * Set in validateData just before the upload starts. It is true only when the thumbnail bitmap
     * was written to a file.
     */
    private boolean hasVideo = false;
    /**
     * Forwarded to UploadService as del_video. validateData shows the empty-answer alert when it
     * is true, and clears it before uploading when a new video or thumbnail is present.
     */
    public boolean del_video = false;

    /**
     * Comma-joined topic names, sent to UploadService as topics. A 115 result replaces it. The
     * answer-details response appends the user's own topics to it, each followed by a comma.
     */
    public String topics = "";
    // The names of the picked dallalins, in the order of dallalinIds; apart from topics, which
    // holds the question topics.
    public String dallalinNames = "";
    public String selectedOption = "";
    /**
     * Read only in the ANSWER branch of getBundleData and passed on to UploadService as
     * notification_id.
     */
    String notification_id = "";
    /**
     * Holds the adapter position of the answer last upvoted or opened for comments, kept as a
     * string. The upvote and comments response handlers parse it back to index into feedDetail.
     */
    public String answerPosition = "";
    /**
     * Holds the answers from the last successful answer-details response. The adapter is built on
     * this same list, so the position-based adapter callbacks index into it, and it must be loaded
     * before any of them fire.
     */
    List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> feedDetail;
    /**
     * True only when the feed_details bundle asked for edit mode. It changes the post button
     * label, the rules in validateData and the isEdit extra sent to UploadService.
     */
    Boolean isEdit = false;
    /**
     * Collects the ids of topics the current user added, in the order they appear in the
     * answer-details response. These ids become topicIds.
     */
    ArrayList<String> topicIdsArrayList = new ArrayList<>();
    String[] topicsList;
    /**
     * Shows one chip per picked dallalin from result 116. Closing a chip removes the matching name
     * and id.
     */
    public ChipGroup chipGroup;
    /**
     * Used as the button of the permission dialog shown when a permission was denied permanently.
     * It sends the user to the app's system settings, because the app can no longer ask for that
     * permission itself.
     */
    private View.OnClickListener openSettingsClickListener = new View.OnClickListener() {

        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(View view) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };
    /**
     * Keeps the comment button greyed and unclickable while the comment text is blank after
     * trimming. For example, "  " disables it and " ok " enables it.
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
                btnComment.setAlpha(1.0f);
                btnComment.setClickable(true);
            } else {
                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);
            }
        }
    };
    /**
     * Returns the listener for the delete confirmation. It closes the dialog first and then sends
     * the delete request for the whole question's answer.
     */
    public View.OnClickListener confirmationDialogClickListener() {
        return view -> {
            confirmationDialog.dismiss();
            setDeleteAnswerAPIData();
        };
    }

    /**
     * Returns the listener for the dialog shown after a successful delete. Both delete paths share
     * setDeleteAnswerAPIResponseData, so either one closes this screen after the user confirms.
     */
    public View.OnClickListener deleteAnswerClickListener() {
        return view -> {
            deleteAnswerDialog.dismiss();
            finish();
        };
    }

    /**
     * Returns to the home screen on its third tab (index 2) after the alert is dismissed.
     */
    private View.OnClickListener alertClickListener = new View.OnClickListener() {

        /**
         * Called when a view has been clicked.
         *
         * @param view The view that was clicked.
         */
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
            Intent updateIntent = new Intent(context, HomeScreenActivity.class);
            // NEW_TASK with CLEAR_TOP reuses an existing home activity and removes the activities
            // above it instead of stacking a second copy. NO_ANIMATION skips the transition.
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            updateIntent.putExtra("SELECTED_TAB", 2);
            startActivity(updateIntent);
        }
    };

    /**
     * Hiding the sheet forgets which answer's comments were open. The next commentAnswer call must
     * therefore set answerId again before any comment request.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Called when the bottom sheet changes its state.
         *
         * @param bottomSheet The bottom sheet view.
         * @param newState    The new state.
         */
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                answerId = "";
                // Clears a leftover "empty comment" error so that it does not show the next time
                // the sheet opens.
                etComment.setError(null);
            }
        }

        /**
         * Called when the bottom sheet is being dragged.
         *
         * @param bottomSheet The bottom sheet view.
         * @param slideOffset The new offset of this bottom sheet within [-1,1] range.
         */
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            etComment.setError(null);
        }
    };

    /**
     * The answer id is passed in rather than read from answerId, so the caller decides which
     * answer the comment belongs to. Nothing is sent when the comment field fails validation.
     */
    public void validateCommentData(String answer_id) {
        if (validateComment()) {
            setCreateCommentAPIData(answer_id);
        }
    }


    /**
     * Builds the form for a new comment. It sends the trimmed text and the workspace id saved in
     * preferences.
     */
    private void setCreateCommentAPIData(String answer_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answer_id);
        hashMap.put("comment", etComment.getText().toString().trim());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        //Pass API data to API call method
        callCreateCommentAPI(hashMap);
    }

    private void callCreateCommentAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callCreateCommentAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                // The callback hands back an untyped object, so it is cast to the response type
                // this call returns.
                setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) object);
            }
        });
    }


    /**
     * A new comment raises the local comment count by one and reloads the first page of comments,
     * which replaces the pages loaded before.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {


        //Check for server response code
        if (response.body() != null) {
            // Success is judged by the status field in the body, not by the HTTP code. When the
            // body is missing, only an HTTP 400 with a JSON error body shows the server's message.
            // Every other failure shows the generic response error. The other response handlers
            // here follow the same pattern.
            if (response.body().getStatus() == 200) {

                // The count is raised by one locally instead of being read back from the server.
                // For example, 4 becomes 5, and the same value is written to questionData and the
                // label.
                int comment_count = questionData.getComment_count();
                comment_count = comment_count + 1;
                questionData.setComment_count(comment_count);
                tvCommentCount.setText(String.valueOf(comment_count));
                // Going back to page 1 with pagination off makes the comments response replace the
                // list. The new comment then appears without being appended after older pages.
                isPagination = false;
                currentCommentsPage = 1;
                //Call Comments list API
                setGetCommentsAPIData();
                // Clearing the field fires commentTextWatcher, which greys out the comment button
                // again.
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
            // When the body is null, a 400 is the only code whose error body is read for a
            // message.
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
     * The empty-text rule belongs to ValidationManager. When it fails, the field shows an error
     * and takes focus, and the method returns false so that no request is made.
     */
    private boolean validateComment() {

        boolean validate = true;

        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            validate = false;
        }

        return validate;

    }

    /**
     * Sends the question id, not an answer id. This removes the answer tied to the question rather
     * than one entry of the answers list.
     */
    public void setDeleteAnswerAPIData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("question_id", questionData.getQuestion_id());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteAnswerAPI(hashMap);
    }

    private void callDeleteAnswerAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callDeleteAnswerAPI(context, hashMap, object -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) object));
    }

    /**
     * This handler serves both the whole-answer delete and the single-answer delete. On success it
     * shows the server's message in a dialog whose button closes the screen.
     */
    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {

        //Check for server response code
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
     * Accepts two launch modes, both inside a "bundle_data" bundle. "ANSWER" carries question JSON
     * and a notification id. "feed_details" with "question_id" carries question JSON and an
     * optional isEdit flag; the question_id key is only checked for presence. Both modes parse the
     * JSON with Gson only to get the question id and then reload the details. Any other launch
     * shows an error whose button closes the screen.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null && bundle.containsKey("ANSWER")) {
                String dataString = bundle.getString("ANSWER");
                Gson gson = new Gson();
                notification_id = bundle.getString("notification_id");
                questionData = gson.fromJson(dataString, QuestionsEntity.class);

                // questionData from the bundle is temporary. setGetAnswerDetailsAPIResponseData
                // replaces it with the server's copy.
                setGetAnswerDetailsAPIAPIData(questionData.getQuestion_id());
            } else if (bundle != null && bundle.containsKey("feed_details") && bundle.containsKey("question_id")) {
                String dataString = bundle.getString("feed_details");
                Gson gson = new Gson();
                questionData = gson.fromJson(dataString, QuestionsEntity.class);
                isEdit = bundle.getBoolean("isEdit", false);
                setGetAnswerDetailsAPIAPIData(questionData.getQuestion_id());
                if (isEdit) {
                    // btnPost must already be bound before this method runs, because its label is
                    // changed here.
                    btnPost.setText("Update");
                }
            } else {
                AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {

                    /**
                     * Called when a view has been clicked.
                     *
                     * @param view The view that was clicked.
                     */
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        } else {
            AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {

                /**
                 * Called when a view has been clicked.
                 *
                 * @param view The view that was clicked.
                 */
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
    /**
     * The external link is checked first for every source, so an invalid link also blocks opening
     * the camera or gallery. CAMERA and GALLERY go through the permission check. POST_QUESTION
     * needs a network connection before it can reach the upload.
     */
    public void validateData(String source) {
        if (validateExternalLink()) {
            if (source.equalsIgnoreCase("CAMERA")) {
                checkPermissions(Permission.CAMERA, "CAMERA");
            } else if (source.equalsIgnoreCase("GALLERY")) {
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            } else if (source.equalsIgnoreCase("POST_QUESTION")) {
                if (!InternetUtils.isNetworkConnected(context)) {
                    InternetUtils.showInternetAlert(context, false);
                } else {
                    // The first branch posts when the trimmed answer text is non-empty, or when a
                    // new answer has a thumbnail. For example, a new answer with no text but a
                    // chosen video posts, while the same in edit mode falls through to the rules
                    // below.
                    if (!TextUtils.isEmpty(etAnswer.getText().toString().trim()) || (!isEdit && bmpThumb != null)) {
                        // The thumbnail is written to a file, and hasVideo follows whether that
                        // write worked. A failed write still posts, with hasVideo false and an
                        // empty thumbnail.
                        if (bmpThumb != null) {
                            File video_file = storeImage(bmpThumb);
                            if (video_file != null) {
                                hasVideo = true;
                                thumbImageUri = Uri.fromFile(video_file);
                            } else {
                                hasVideo = false;
                                thumbImageUri = Uri.parse("");
                            }
                        } else {
                            hasVideo = false;
                            thumbImageUri = Uri.parse("");
                        }
                        // The button is disabled and dimmed while the upload is being started. It
                        // is enabled again either when an earlier upload is still running or right
                        // before the service starts.
                        btnPost.setEnabled(false);
                        btnPost.setAlpha(0.5f);
                        startUploadVideoService();
                    } else {
                        // Here the text is empty and the first branch did not post. A new answer,
                        // or an edit whose video is marked deleted, cannot be posted empty. Only
                        // an edit that keeps its video goes on to the checks below.
                        if (TextUtils.isEmpty(etAnswer.getText().toString().trim()) && (!isEdit || del_video)) {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.answer_alert));
                        }
                        else{

                            // Edit mode with empty text but a new thumbnail: the new video
                            // replaces the old one, so del_video is cleared before uploading.
                            if(bmpThumb!=null){
                                File video_file = storeImage(bmpThumb);
                                if (video_file != null) {
                                    hasVideo = true;
                                    thumbImageUri = Uri.fromFile(video_file);
                                } else {
                                    hasVideo = false;
                                    thumbImageUri = Uri.parse("");
                                }
                                del_video = false;
                                btnPost.setEnabled(false);
                                btnPost.setAlpha(0.5f);
                                startUploadVideoService();

                            }
                            else
                            {
                                // Edit mode with empty text and no decoded thumbnail, but a video
                                // path chosen on this screen: the upload is sent with that path
                                // and no thumbnail.
                                if(!videoPath.equals("")){
                                    del_video=false;
                                    btnPost.setEnabled(false);
                                    btnPost.setAlpha(0.5f);
                                    startUploadVideoService();

                                }
                                else
                                {
                                    if (!TextUtils.isEmpty(etAnswer.getText().toString().trim())){
                                        del_video=true;
                                        btnPost.setEnabled(false);
                                        btnPost.setAlpha(0.5f);
                                        startUploadVideoService();

                                    }
                                    else
                                    {
                                        AlertUtils.showSimpleAlert(context, "", getString(R.string.answer_alert));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the favourite toggle request from the workspace id and the given question id.
     */
    public void setFavoriteQuestionAPIData(String questionID) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("question_id", questionID);
        callFavoriteQuestionAPI(hashMap);
    }
    public void callFavoriteQuestionAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callFavoriteQuestionsAPI(context, hashMap, object -> setFavoriteQuestionsAPIResponseData((Response<CommonResponse>) object));
    }

    private void setFavoriteQuestionsAPIResponseData(Response<CommonResponse> response) {

        //Check for server response code
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {

                // The local flag and count flip based on the value before the request. For
                // example, a favourite question with a count of 3 becomes not favourite with a
                // count of 2 and the outline icon.
                boolean isFavorite = questionData.isIs_favourite();
                questionData.setIs_favourite(!isFavorite);
                int favCount = questionData.getFavorite_count();
                if (isFavorite) {
                    ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                    questionData.setFavorite_count(--favCount);
                } else {
                    ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                    questionData.setFavorite_count(++favCount);
                }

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
     * Builds the question upvote request. The response handler takes the new total from the server
     * instead of counting locally.
     */
    public void setUpVoteQuestionAPIData(String questionID) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("question_id", questionID);
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteQuestionAPI(hashMap);
    }
    public void callUpVoteQuestionAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callUpVoteQuestionsAPI(context, hashMap, object -> setUpVoteQuestionsAPIResponseData((Response<UpvoteQuestionResponseModel>) object));
    }
    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {

        //Check for server response code
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                // The server's count replaces the local one, so repeated taps show whatever total
                // the server holds.
                int upvoteCount = response.body().getData().getUpvoteCount();

                questionData.setUpvote_count(upvoteCount);
                tvUpvoteCount.setText("" + questionData.getUpvote_count());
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
    private boolean validateExternalLink() {
        String externalLink = etExternalLink.getText().toString().trim();
        if (!TextUtils.isEmpty(externalLink)) {
            if (!externalLink.startsWith("http")) {
                externalLink = "http://" + externalLink;
                LogM.e("externalUrl", "=>" + externalLink);
            }
            LogM.e("externalUrl", "=>" + externalLink);
            if (!Patterns.WEB_URL.matcher(externalLink).matches()) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_msg_external_link_post_video));
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the thumbnail into the app's external files folder, or into internal storage when
     * that folder is unavailable. It returns null on any open or write error, and callers then
     * post without a thumbnail and with hasVideo false.
     */
    private File storeImage(Bitmap image) {
        File pictureFile = getApplication().getExternalFilesDir(null);
        // getExternalFilesDir can return null, in which case the app's internal files directory
        // is used instead.
        if (pictureFile == null) {
            pictureFile = getFilesDir();
        }
        if (!pictureFile.exists()) {
            pictureFile.mkdirs();
        }
        // The millisecond timestamp gives each saved thumbnail a distinct file name, so a later
        // post does not overwrite an earlier one.
        String photo = "dallaLin_thumb_image_" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        pictureFile = new File(pictureFile.getAbsolutePath() + "/" + photo);
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The bitmap is encoded as PNG, a lossless format, so the quality value of 90 does not
            // reduce its size.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            Log.d("TAG", "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
            return null;
        }
        return pictureFile;
    }

    /**
     * Runtime checks apply only on Marshmallow or higher; older versions open the camera or
     * gallery directly. The camera path also needs RECORD_AUDIO. When the given permission is held
     * but audio is not, the method either points to settings or asks for camera, audio and storage
     * together under request code 105. The gallery asks only for storage under 106.
     */
    public void checkPermissions(Permission permission, String source) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (source.equalsIgnoreCase("CAMERA")) {
                    if (PermissionUtils.isGranted(context, Permission.RECORD_AUDIO))
                        selectVideo("CAMERA");
                    else {
                        // A permanent denial is checked against the permission passed in, and that
                        // applies even when audio is the permission still missing.
                        if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                            permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                        } else {
                            ActivityCompat.requestPermissions(context, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 105);
                        }
                    }
                } else if (source.equalsIgnoreCase("GALLERY")) {
                    selectVideo("GALLERY");
                }
            } else {
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                } else {
                    if (source.equalsIgnoreCase("CAMERA")) {
                        ActivityCompat.requestPermissions(context, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 105);
                    } else if (source.equalsIgnoreCase("GALLERY")) {
                        ActivityCompat.requestPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 106);
                    }
                }
            }
        } else {
            if (source.equalsIgnoreCase("CAMERA")) {
                selectVideo("CAMERA");
            } else if (source.equalsIgnoreCase("GALLERY")) {
                selectVideo("GALLERY");
            }
        }
    }

    /**
     * Runs the video flow by request code. 109 (recorder) and 110 (gallery pick) open the player
     * for 111. A 111 result either reselects the video or opens the thumbnail chooser for 112. A
     * 112 or 113 result loads the thumbnail. 115 sets the question topics and 116 sets the
     * dallalins. Only the 112 case acts on a cancelled result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any successful result shows the post-answer section, whichever request it belongs
            // to.
            ll_post_answer.setVisibility(View.VISIBLE);
            if (requestCode == 110) {
                if (data != null && data.getData() != null) {
                    Uri selectedVideo = data.getData();
                    long duration = VideoUtils.durationOfVideo(context, selectedVideo);
                    // The duration in milliseconds is cut down to whole seconds. 4999 ms gives 4
                    // and is rejected, 5000 ms gives 5 and is accepted, and 180999 ms gives 180
                    // and is still accepted.
                    long seconds = duration / 1000;
                    if (seconds <= 180 && seconds >= 5) {
                        tvChangeThumb.setVisibility(View.VISIBLE);
                        ivThumb.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_PATH", selectedVideo.toString());
                        bundle.putInt("REQUEST_CODE", 111);
                        Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), bundle, 111);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", getString(R.string.err_msg_video_duration));
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select the video again.");
                }
            } else if (requestCode == 109) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("VIDEO_PATH")) {
                        videoPath = extras.getString("VIDEO_PATH");
                        tvChangeThumb.setVisibility(View.VISIBLE);
                        ivThumb.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_PATH", videoPath);
                        bundle.putInt("REQUEST_CODE", 111);
                        Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), bundle, 111);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            } else if (requestCode == 111) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("RETAKE")) {
                        if (extras.getBoolean("RETAKE")) {
                            // Any value other than CAMERA in the selectedOption field, including
                            // its initial empty string, sends a retake to the gallery.
                            if (selectedOption.equalsIgnoreCase("CAMERA")) {
                                selectVideo("CAMERA");
                            } else {
                                selectVideo("GALLERY");
                            }
                        } else {
                            if (extras.containsKey("VIDEO_PATH")) {
                                videoPath = extras.getString("VIDEO_PATH");
                                LogM.e("video path: " + videoPath);
                                // Only local video paths go to the thumbnail chooser. An http
                                // address returned by the player skips it.
                                if (videoPath != null && !videoPath.startsWith("http")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("VIDEO_PATH", videoPath);
                                    bundle.putInt("REQUEST_CODE", 112);
                                    Navigator.startNewActivity(context, new ChooseThumbImageScreenActivity(), bundle, 112);
                                }
                            } else {
                                AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                            }
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            } else if (requestCode == 112 || requestCode == 113) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("VIDEO_PATH")) {
                        // The thumbnail itself is not in the result.
                        // ChooseThumbImageScreenActivity is expected to have saved it in
                        // preferences under VIDEO_THUMB_IMAGE.
                        videoPath = extras.getString("VIDEO_PATH");

                        // The chosen thumbnail is stored as a base64 data string in preferences
                        String imageData = Pref.getValue(context, "VIDEO_THUMB_IMAGE", "");
                        // Everything up to and including the first comma is dropped, which removes
                        // a data-URI header if one is present. With no comma, indexOf gives -1,
                        // the start index becomes 0, and the whole string is decoded.
                        String base64Image = imageData.substring(imageData.indexOf(",") + 1);
                        byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
                        // decodeByteArray returns null for bytes it cannot decode. bmpThumb is
                        // then null, and validateData treats the answer as having no new
                        // thumbnail.
                        bmpThumb = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        llVideoThumb.setVisibility(View.VISIBLE);
                        ivVideoThumb.setImageBitmap(bmpThumb);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            } else if (requestCode == 115) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    // The result is used only when both the names and the ids are present. The
                    // comma-split names become the editable topic tags, and the ids replace
                    // topicIds.
                    if (extras != null && extras.containsKey("TOPICS") && extras.containsKey("TOPIC_IDS")) {
                        topics = extras.getString("TOPICS");
                        String topicsJSON = extras.getString("topic_json");
                        Gson gson = new Gson();
                        gson.fromJson(topicsJSON, List.class);

                        extras.getStringArray("TOPIC_IDS");

                        topicIds = extras.getStringArray("TOPIC_IDS");

                        if (topics != null && !TextUtils.isEmpty(topics)) {
                            String[] topicsStr = topics.split(",");
                            etQuestionTags.setVisibility(View.VISIBLE);
                            etQuestionTags.setTags(topicsStr, false);
                        }
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select question topics again.");
                }
            } else if (requestCode == 116) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("TOPICS") && extras.containsKey("TOPIC_IDS")) {
                        // The names returned under TOPICS are dallalin names here, and they fill
                        // dallalinNames and the dallalin tag field. Each name also becomes a
                        // closable chip.
                        dallalinNames = extras.getString("TOPICS");
                        String topicsJSON = extras.getString("topic_json");
                        Gson gson = new Gson();
                        gson.fromJson(topicsJSON, List.class);
                        Log.d("dallalinIds: ", "" + dallalinIds.length);
                        dallalinIds = extras.getStringArray("TOPIC_IDS");
                        if (dallalinNames != null && !TextUtils.isEmpty(dallalinNames)) {
                            String[] topicsStr = dallalinNames.split(",");
                            etDallalinTags.setTags(topicsStr, false);

                            // Existing chips are removed first, so that picking again shows only
                            // the new selection and does not add duplicates.
                            chipGroup.removeAllViews();
                            for (int i = 0; i < topicsStr.length; i++) {
                                final Chip mChip = (Chip) this.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
                                mChip.setChipBackgroundColorResource(R.color.leranmap_bg);
                                mChip.setChipCornerRadius(8);
                                mChip.setText(topicsStr[i]);
                                chipGroup.addView(mChip);
                                mChip.setOnCloseIconClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    // With no dallalin ids the close icon does nothing, and the
                                    // chip stays in the group.
                                    if (dallalinIds.length != 0) {
                                        List<String> dallalinList = new ArrayList<>(Arrays.asList(dallalinNames.split(",")));
                                        List<String> dallalinIdsList = new ArrayList<>(Arrays.asList(dallalinIds));

                                        // Items are removed by index from two parallel lists, so
                                        // dallalin names and ids must stay in the same order;
                                        // after a removal the loop index still advances, so a name
                                        // that appears twice in a row keeps its second copy.
                                        for (int z = 0; z < dallalinList.size(); z++) {
                                            if (dallalinList.get(z).equals(mChip.getText().toString())) {
                                                dallalinList.remove(z);
                                                dallalinIdsList.remove(z);
                                            }
                                        }

                                        // The comma-joined dallalinNames string is rebuilt from the
                                        // remaining names; for ["A","B","C"] with "B" removed it
                                        // becomes "A,C" and dallalinIds keeps the two matching
                                        // ids.
                                        dallalinNames = "";

                                        dallalinIds = new String[dallalinList.size()];
                                        for (int j = 0; j < dallalinList.size(); j++) {
                                            dallalinIds[j] = dallalinIdsList.get(j);
                                            if (j != dallalinList.size() - 1) {
                                                dallalinNames += dallalinList.get(j) + ",";
                                            } else {
                                                dallalinNames += dallalinList.get(j);
                                            }
                                        }

                                        chipGroup.removeView(v);
                                    }


                                }
                            });
                            }
                        }
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select question topics again.");
                }
            }
        } else if (requestCode == 112 && resultCode == RESULT_CANCELED) {
            videoPath = "";
            bmpThumb = null;
            thumbImageUri = null;
            if (selectedOption.equalsIgnoreCase("CAMERA")) {
                checkPermissions(Permission.CAMERA, "CAMERA");
            } else {
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            }
        }

    }

    /**
     * Each request code leads to the matching source. 105 asked for camera, audio and storage in
     * that order, and 106 asked for storage alone. Any denial only shows a toast and leaves the
     * user on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 105:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    selectVideo("CAMERA");
                } else {
                    Toast.makeText(context, "Permission denied for Camera or Recording audio or Storage.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 106:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    selectVideo("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied for Gallery.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The camera opens the in-app recorder, whose result comes back under 109. The gallery opens a
     * system chooser for a video, whose result comes back under 110.
     */
    public void selectVideo(String selectedOption) {
        if (selectedOption.equalsIgnoreCase("CAMERA")) {
            Bundle bundle = new Bundle();
            bundle.putInt("REQUEST_CODE", 109);
            Navigator.startNewActivity(context, new RecordVideoScreenActivity(), bundle, 109);
        } else if (selectedOption.equalsIgnoreCase("GALLERY")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, "Choose answer using"), 110);
        }

    }

    /**
     * Stored QuestionsEntity rows serve as the upload queue. A new upload starts when the queue is
     * empty or when its first row is marked failed. Otherwise the post button is restored and the
     * user is asked to wait. The Realm instance is closed in every branch.
     */
    private void startUploadVideoService() {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<QuestionsEntity> results = realm.where(QuestionsEntity.class).findAll();
        QuestionsEntity questionsEntity = realm.where(QuestionsEntity.class).findFirst();
        Log.d("newResult: ", results.size() + " Records ");
        // Only start a new upload when none is queued or the queued one has failed
        if (results.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                System.currentTimeMillis();
                setUploadServiceData(videoPath);
            } else {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                System.currentTimeMillis();
                setUploadServiceData(videoPath);
            }
        } else if (results.size() != 0 && (questionsEntity.getFailed())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                System.currentTimeMillis();
                setUploadServiceData(videoPath);
            } else {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                System.currentTimeMillis();
                setUploadServiceData(videoPath);
            }
        } else {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1.0f);
            AlertUtils.showSimpleAlert(context, "Alert!", "Video uploading process is going on right now. Please try again after sometime.");
        }
        realm.close();

    }

    /**
     * Packs the whole answer into extras for UploadService and then finishes this screen, so the
     * upload carries on in the service. The answer id comes from questionData as refreshed by the
     * answer-details response.
     */
    private void setUploadServiceData(String videoPath) {
        Log.d("etOtherWaysToAsk: ", "-----------" + etOtherWaysToAsk.getText().toString());
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("doIWantToAnswer", true);
        intent.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        intent.putExtra("video_path", videoPath);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("answer_id", questionData.getAnswer_id());
        intent.putExtra("del_video", del_video);
        if (thumbImageUri != null && !TextUtils.isEmpty(thumbImageUri.toString())) {
            intent.putExtra("thumbnail", thumbImageUri.toString());
        } else {
            intent.putExtra("thumbnail", "");
        }
        intent.putExtra("id", "");
        intent.putExtra("question", questionData.getQuestion());
        // Spaces become commas, so the keyword text "cats dogs" is sent as "cats,dogs". The same
        // conversion is done for the other-ways-to-ask text.
        intent.putExtra("keywords", etKeyWords.getText().toString().replace(" ", ",").trim());
        intent.putExtra("other_ways_to_ask", etOtherWaysToAsk.getText().toString().replace(" ", ",").trim());
        intent.putExtra("answer", etAnswer.getText().toString().trim());
        intent.putExtra("topic_id", topicIds);
        intent.putExtra("dallalin_id", dallalinIds);
        intent.putExtra("topics", topics);
        intent.putExtra("hasVideo", hasVideo);
        intent.putExtra("external_link", etExternalLink.getText().toString().trim());
        intent.putExtra("self_answering", false);

        intent.putExtra("question_id", questionData.getQuestion_id());
        intent.putExtra("notification_id", notification_id);

        intent.putExtra("notiId", Constants.getNotificationID());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1.0f);
            // On Android O and later a background start has to go through startForegroundService,
            // and the service must then call startForeground soon after it starts.
            startForegroundService(intent);
        } else {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1.0f);
            startService(intent);
        }
        // The progress dialog is dismissed before finish() so that it is not left attached to a
        // closing activity.
        progressUtils.dismissProgressDialog();
        finish();

    }
    /**
     * Shares a plain-text line built from the given name and link through the system chooser. It
     * uses the context passed in rather than this activity.
     */
    public void getInvitationLink(Context context, String data_name, String data_link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Looking for " + data_name + " See it at " + data_link);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_answer)));
    }

    /**
     * Reads the saved auth token and sends it as a "Bearer " value under jwt_token, together with
     * the workspace and question ids.
     */
    public void setGetAnswerDetailsAPIAPIData(String question_id) {

        String token = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("question_id", question_id);
        hashMap.put("jwt_token", "Bearer " + token);

        //Pass API data to API call method
        callGetAnswerDetailsAPI(hashMap);
    }

    private void callGetAnswerDetailsAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callGetAnswerDetailsAPINew(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setGetAnswerDetailsAPIResponseData((Response<AnswerResponseModelNew>) object);
            }
        });
    }


    /**
     * On success it replaces feedDetail and questionData with the server's data and rebuilds the
     * answers adapter. It also shows the overflow menu only to workspace admins or the person who
     * asked, and splits the topics by who added them. Finally it fills the header labels from the
     * refreshed question.
     */
    private void setGetAnswerDetailsAPIResponseData(Response<AnswerResponseModelNew> response) {


        //Check for server response code
        if (response.body() != null) {


            if (response.body().getStatus() == 200) {
                // feedDetail is replaced on every load, and a new adapter is made on it. Positions
                // passed back by the adapter therefore always refer to this latest list.
                feedDetail = response.body().getData().getAnswers();
                questionData = response.body().getData().getQuestion();

                if (feedDetail.size() != 0) {
                    tvAnswersCount.setVisibility(View.VISIBLE);
                    tvAnswersCount.setText(feedDetail.size() + " Answer(s)");
                    String fromCaps = feedDetail.get(0).getAnswerByUsername();
                    if (fromCaps.length() < 15) {
                        tvFromUserName.setText(feedDetail.get(0).getAnswerByUsername());
                    } else {
                        // Names of 15 or more characters are cut to their first 14 characters plus
                        // "...". A 20-character name shows 14 characters and the dots, and a
                        // 15-character name is cut as well.
                        tvFromUserName.setText(feedDetail.get(0).getAnswerByUsername().substring(0, 14) + "...");
                    }
                    adapter = new FeedDetailAnswersAdapter(context, feedDetail, this);
                    LinearLayoutManager answersLayoutManager = new LinearLayoutManager(context);
                    rcAnswers.setLayoutManager(answersLayoutManager);
                    rcAnswers.setAdapter(adapter);
                } else {
                    tvAnswersCount.setVisibility(View.GONE);
                }
                // The menu shows when the preference flag marks the user as a workspace admin, or
                // when the question's from_user_id equals the saved user id, compared without
                // regard to case.
                ivMenu.setVisibility(Pref.getValueboolean(context, "isWorkspaceAdmin", false) || questionData.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", "")) ? View.VISIBLE : View.GONE);

                // getDallalin is read without a null check, so the response has to include a
                // dallalin object even when its id is null.
                if (questionData.getDallalin().getId() != null) {
                    ll_learnmaps_que.setVisibility(View.VISIBLE);
                    tvDallalinQueName.setText(questionData.getDallalin().getName());
                } else {
                    ll_learnmaps_que.setVisibility(View.GONE);
                }

                // Topics added by the current user stay editable, the others are shown disabled
                ArrayList<String> topicList = new ArrayList<>();
                topicsDisabledList.clear();
                for (int i = 0; i < questionData.getTopics().size(); i++) {
                    String userID = Pref.getValue(context, "user_id", "");
                    Log.d("userID: ", "userID---" + userID);
                    // Topics are split by owner. Those added by the current user stay editable and
                    // add their ids to topicIds, while the rest go into the read-only list.
                    if (!questionData.getTopics().get(i).getUser_id().equals(userID)) {
                        topicsDisabledList.add(questionData.getTopics().get(i).getTopic_name());
                    } else {
                        topicList.add(questionData.getTopics().get(i).getTopic_name());
                        topicIdsArrayList.add(questionData.getTopics().get(i).getTopic_id());
                    }
                }
                // Only the current user's topic ids are sent on upload, in the order the server
                // listed them.
                topicIds = topicIdsArrayList.toArray(new String[topicIdsArrayList.size()]);
                for (int i = 0; i < topicList.size(); i++) {
                    // Each name is followed by a comma, so ["A", "B"] adds "A,B," to whatever
                    // topics already holds.
                    topics = topics.concat(topicList.get(i) + ",");
                }
                String topicsList[] = new String[topicList.size()];
                String topicsDisableList[] = new String[topicsDisabledList.size()];
                if (topicList.size() != 0) {
                    etQuestionTags.setVisibility(View.VISIBLE);
                    etQuestionTags.setTags(topicList.toArray(topicsList), false);
                } else {
                    etQuestionTags.setVisibility(View.GONE);
                }
                if (topicsDisabledList.size() != 0) {
                    etQuestionDisabledTags.setVisibility(View.VISIBLE);
                    etQuestionDisabledTags.setTags(topicsDisabledList.toArray(topicsDisableList), false);
                } else {
                    etQuestionDisabledTags.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(questionData.getAsked_from_profile())) {
                    Glide.with(context)
                            .load(questionData.getAsked_from_profile())
                            .circleCrop()
                            .into(ivUserProfileImage);
                } else
                    ivUserProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));

                if (questionData.getAsked_to_username().length() < 15) {
                    tvUserName.setText(questionData.getAsked_to_username());
                } else {
                    tvUserName.setText(questionData.getAsked_to_username().substring(0, 14) + "...");
                }

                if (questionData.getAsked_from_username().length() < 15) {
                    tvFromUserName.setText(questionData.getAsked_from_username());
                } else {
                    tvFromUserName.setText(questionData.getAsked_from_username().substring(0, 14) + "...");
                }

                tvQuestion.setText(questionData.getQuestion());
                tvTime.setText(questionData.getQuestion_timestamp());
                tvCommentCount.setText("" + questionData.getAnswers_count());
                tvUpvoteCount.setText("" + questionData.getUpvote_count());
                tvViewersCount.setText(questionData.getView_count() + " views");
                if (questionData.isIs_favourite()) {

                    ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                } else {
                    ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                }
                questionData.getKeywords();
                questionData.getTopics();

                // When the asker and the addressee are the same user, the addressee's name and
                // arrow icon are hidden.
                if (!TextUtils.isEmpty(questionData.getFrom_user_id()) && !TextUtils.isEmpty(questionData.getTo_user_id())) {
                    if (questionData.getFrom_user_id().equalsIgnoreCase(questionData.getTo_user_id())) {
                        tvUserName.setVisibility(View.GONE);
                        ivToUser.setVisibility(View.GONE);
                    }
                }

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
     * The position is saved for the response handler, which updates that entry's upvote count.
     */
    @Override
    public void upVoteAnswer(int position) {
        answerPosition = String.valueOf(position);
        setUpVoteAnswerAPIData(feedDetail.get(position).getAnswerId());
    }

    /**
     * Points the comment flow at this answer and starts from page 1. The response then fills the
     * sheet and opens it.
     */
    @Override
    public void commentAnswer(int position) {
        answerPosition = String.valueOf(position);
        answerId = feedDetail.get(position).getAnswerId();
        currentCommentsPage = 1;
        setGetCommentsAPIData();
    }

    @Override
    public void deleteAnswer(int position, boolean from_admin) {
        // Deletes by the answer at this position in feedDetail. A successful delete closes the
        // screen through the shared delete response handler.
        setDeleteSingleAnswerAPIData(position);
    }

    @Override
    public void refreshData() {

    }

    /**
     * Saves the collection id in the field, so a retry after a token refresh requests the same
     * checklist.
     */
    @Override
    public void previewDallaLin(String collectionId) {
        this.collectionId = collectionId;
        callChecklistAPI();
    }

    public void callChecklistAPI() {
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setChecklistResponseData((Response<ChecklistResponseModel>) object);
            }
        });
    }

    /**
     * Unlike the other handlers, this one checks only the HTTP code. On 200 it opens the checklist
     * screen with just the collection id, and the response body is not read. On 401 it refreshes
     * the token, and that path calls this request again.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {


        //Check for server response code
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (response.code() == 401) {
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
     * Sends the saved refresh token. The response handler stores the new pair and repeats the
     * checklist request.
     */
    public void refreshToken() {

        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        //Pass API data to API call method
        new APICalls(context).callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {

        //Check for server response code
        if (response.code() == 200) {
            // Both tokens are saved before the retry, so callChecklistAPI runs with the new auth
            // token already in preferences.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokenResponseData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", tokenResponseData.getJwtToken());
            Pref.setValue(context, "refresh_token", tokenResponseData.getRefreshToken());

            callChecklistAPI();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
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
     * Reads answerId and currentCommentsPage from fields, so callers must set both before calling.
     * commentAnswer, the pagination listener and the new-comment handler each do so.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answerId);
        hashMap.put("page", String.valueOf(currentCommentsPage));
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callGetCommentsListAPI(hashMap);
    }

    /**
     * Builds the answer upvote request. The response handler uses answerPosition, which
     * upVoteAnswer sets before calling this.
     */
    public void setUpVoteAnswerAPIData(String answer_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answer_id);
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteAnswerAPI(hashMap);
    }

    private void callGetCommentsListAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callGetCommentsAPI(context, hashMap, object -> setCommentsAPIResponseData((Response<CommentsResponseModel>) object));
    }

    public void callUpVoteAnswerAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callUpVoteAnswersAPI(context, hashMap, object -> setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) object));
    }

    /**
     * On success it takes the paging state from the server, then replaces or appends comments
     * depending on isPagination. It expands the sheet and writes this response's comment count
     * into the matching answer.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {


        //Check for server response code
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {

                isLoading = false;
                currentCommentsPage = response.body().getData().getCurrent_page();
                totalCommentsPage = response.body().getData().getTotal_pages();
                // isLastPageComments is true when the current page is at or past the total. For
                // example, page 2 of 3 gives false and page 3 of 3 gives true.
                isLastPageComments = currentCommentsPage >= totalCommentsPage;

                // The list is cleared only for a first-page load; a paginated response is
                // appended to what is already loaded.
                if (!isPagination) {
                    comments.clear();
                }
                isPagination = false;
                comments.addAll(response.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // The count is the number of comments in this response's page, and it is stored on
                // the answer at answerPosition.
                int count = response.body().getData().getComments().size();

                // answerPosition must already hold a position set by commentAnswer. Its initial
                // empty string would make parseInt throw NumberFormatException.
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
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {

        //Check for server response code
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();


                // The server's upvote total replaces the one stored on the answer at
                // answerPosition, and the answers list is redrawn.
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
     * Takes the answer id from feedDetail at the given position, so the answers list must be
     * loaded first.
     */
    public void setDeleteSingleAnswerAPIData(int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", feedDetail.get(position).getAnswerId());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteSingleAnswerAPI(hashMap);
    }
    private void callDeleteSingleAnswerAPI(HashMap<String, String> hashMap) {
        // Reuses the whole-answer delete handler. A successful single delete therefore also shows
        // the server message and closes the screen.
        new APICalls(context).callDeleteSingleAnswerAPI(context, hashMap, object -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) object));
    }
}
