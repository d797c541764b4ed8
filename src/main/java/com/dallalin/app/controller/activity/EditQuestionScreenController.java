/*
 * Lets the user write an answer to a question, or edit one, and hands the result to UploadService
 * for a background upload. getBundleData reads the question, and optionally an existing answer,
 * from the launching intent's "bundle_data" bundle, then requests the question's answers; when no
 * question JSON was given it first fetches the answer by id. setGetAnswerDetailsAPIResponseData
 * then fills the form, the question header, the topic tags and the dallalin chips. Attaching a
 * video runs through a chain of activity results (pick or record, preview, choose thumbnail) that
 * leaves videoPath and bmpThumb set, while the topic and dallalin pickers replace topicIds,
 * dallalinIds and their names. validateData decides from the answer text, isEdit, del_video,
 * bmpThumb and videoPath whether posting may go ahead; startUploadVideoService refuses while Realm
 * still holds an unfinished upload, and setUploadServiceData packs the form into the service
 * intent and returns to the home screen.
 */
package com.dallalin.app.controller.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.model.TopicsEntity;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.GetAnswerResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.ChooseThumbImageScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.RecordVideoScreenActivity;
import com.dallalin.app.ui.activity.RecordedVideoPlayerScreenActivity;
import com.dallalin.app.ui.services.UploadService;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.VideoUtils;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Constants;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.TooltipWindow;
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

/**
 * context and progressUtils are not declared in this class and are inherited; every request, alert
 * and navigation here goes through that context.
 */
public class EditQuestionScreenController extends BaseActivity {

    /**
     * When non-empty, the answer-details handler shows the answer with this id; when empty it
     * shows the first answer in the list.
     */
    String answer_id;
    public EditText etQuestionTagsClick, etLearnmapsClick, etAnswer, etExternalLink;
    /**
     * videoPath is empty when no video is attached. Otherwise it holds the path or URI string
     * returned by the video screens or, after an existing answer is loaded, the server video URL.
     * It is what setUploadServiceData sends as video_path.
     */
    public String videoPath = "", country[] = {"Public", "Private"};
    /**
     * Dismissed by confirmationDialogClickListener right before the delete request, so it must be
     * assigned before that listener can fire.
     */
    public Dialog confirmationDialog;
    /**
     * permissionDialog holds the "Settings" alert that openSettingsClickListener dismisses;
     * deleteAnswerDialog holds the success alert whose button finishes the activity.
     */
    private Dialog permissionDialog, deleteAnswerDialog;


    public ImageView ivUserProfileImage, ivMenu, ivToUser, ivVideoThumb, ivKeywordsHelp, ivQuestionTopicHelp, ivThumb;
    public TextView tvUserName, tvFromUserName, tvQuestion, tvUpvoteCount, tvCommentCount, tvAnswerHeading, tvTime, tvChangeThumb, tvAnswersCount, tvViewersCount;
    public LinearLayout llPostingOption, llQuestionTopic, ll_post_answer;
    public TextView btn_give_answer;
    public FrameLayout flVideoThumb;
    public Button btn_ask_question_cancel;
    public ImageView ivBack, ivDeleteVideo;
    public ChipGroup chipGroup;
    public LinearLayout llChooseVideo, llRecordVideo, llVideoThumb;
    public TagsEditText etQuestionTags, etOtherWaysToAsk, etDallalinTags, etKeyWords, etQuestionDisabledTags;
    public Button btnPost;
    /**
     * Dismissed by alertClickListener, so it must hold the shown alert before that listener is
     * used.
     */
    private Dialog alertDialog;
    /**
     * Holds one of three values: a file URI of the stored thumbnail, an empty URI when storing
     * failed, or null after the thumbnail chooser is cancelled. setUploadServiceData sends an
     * empty "thumbnail" extra for the last two.
     */
    public Uri thumbImageUri;
    /**
     * Decoded from the Base64 thumbnail saved in preferences when the thumbnail chooser returns.
     * Null means no new thumbnail was chosen on this screen, which steers the branches of
     * validateData.
     */
    public Bitmap bmpThumb;


    public int postType = 0;
    /**
     * Ids of the question topics the current user owns, filled from the answer-details response
     * and replaced by the topic picker result (code 115); sent as "topic_id".
     */
    public String[] topicIds = {};
    /**
     * Ids of the chosen dallalins, kept index-aligned with the names in dallalinNames and with the
     * chips; sent as "dallalin_id".
     */
    public String[] dallalinIds = {};
    private String userId = "";
    /**
     * True only when validateData actually wrote a thumbnail bitmap to a file; sent as "hasVideo".
     */
    private boolean hasVideo = false;
    /**
     * Sent as "del_video". validateData sets it to true on only one branch, where neither a new
     * thumbnail nor a video path is present. Each branch that sends a video path or a new
     * thumbnail sets it to false.
     */
    public boolean del_video = false;
    /**
     * topics gets a trailing comma when built from answer details ("A,B,") but none when set by
     * the topic picker. selectedOption is compared with "CAMERA" to pick where a retake or a
     * cancelled thumbnail restarts; any other value restarts from the gallery.
     */
    public String topics = "", selectedOption = "";
    // The names of the picked dallalins, in the order of dallalinIds; apart from topics, which
    // holds the question topics.
    public String dallalinNames = "";
    public Spinner spPostingOption;

    /**
     * Set only in the "ANSWER" bundle branch and forwarded to the service; stays empty otherwise.
     */
    String notification_id = "";
    /**
     * Taken from the "isEdit" bundle flag. It relabels the post button, changes the empty-text
     * rules in validateData and is forwarded to the service.
     */
    Boolean isEdit = false;
    /**
     * Collects the ids of the user's own topics. It is not cleared before refilling, so each
     * successful answer-details response appends to it.
     */
    ArrayList<String> topicIdsArrayList = new ArrayList<>();
    /**
     * Names of the dallalins attached to the loaded answer, parallel to the local id list in the
     * details handler. Chip close buttons remove from it, and each response appends to it rather
     * than replacing it.
     */
    public ArrayList<String> learnMapsList = new ArrayList<>();
    /**
     * Names of question topics created by other users, cleared and refilled on each response and
     * shown in the read-only tag field.
     */
    public ArrayList<String> topicsDisabledList = new ArrayList<>();


    /**
     * Answer passed in by the caller as JSON under "answer_details". When present, its text,
     * thumbnail, link and video URL override the answer loaded from the list, and its id is sent
     * as "answer_id".
     */
    private WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel answerData;

    public RecyclerView rcAnswers;
    public TooltipWindow tipWindow;
    /**
     * All answers from the last successful answer-details response; setDeleteSingleAnswerAPIData
     * indexes into it by position.
     */
    List<AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> feedDetail;

    /**
     * Parsed from the bundle or taken from the single-answer response. Its id and text are
     * required by the delete and upload requests.
     */
    private QuestionsEntity questionData;
    public NestedScrollView nestedScroll1;

    String[] topicsList;


    /**
     * Returns the listener for the confirmation alert: it closes the alert and then sends the
     * delete request built from the current question.
     */
    public View.OnClickListener confirmationDialogClickListener() {
        return v -> {
            confirmationDialog.dismiss();
            setDeleteAnswerAPIData();
        };
    }

    /**
     * Used as the button of the success alert after a delete, so the screen closes only once the
     * server has confirmed it.
     */
    public View.OnClickListener deleteAnswerClickListener() {
        return v -> {
            deleteAnswerDialog.dismiss();
            finish();
        };
    }

    /**
     * Sends question_id and the workspace id from preferences (empty when unset); questionData
     * must already be loaded.
     */
    public void setDeleteAnswerAPIData() {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("question_id", questionData.getQuestion_id());
        parms.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteAnswerAPI(parms);
    }

    private void callDeleteAnswerAPI(HashMap<String, String> parms) {
        // The callback hands back an untyped result, which is cast to the Retrofit response before
        // it is handled.
        new APICalls(context).callDeleteAnswerAPI(context, parms, result -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) result));
    }

    /**
     * A body with status 200 shows the server message in an alert that finishes the activity. A
     * missing body with HTTP 400, or a body with another status, shows the "message" field of the
     * JSON error body when it can be read. Every other outcome shows the generic response_error
     * text.
     */
    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context,
                        "", response.body().getMessage(), deleteAnswerClickListener());
            } else {
                if (response.errorBody() != null) {
                    try {
                        // An OkHttp response body can be read only once, so the error body is
                        // consumed here. An unreadable body, invalid JSON or a missing "message"
                        // key makes JSONObject throw, and the generic text is shown instead.
                        String errorString = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorString);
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
                        String errorString = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorString);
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
     * Accepts two bundle shapes under "bundle_data". "ANSWER" carries the question JSON and a
     * notification id and leads straight to the answer-details request. "feed_details" with
     * "question_id" carries the question JSON, an optional answer JSON, the isEdit flag and an
     * answer id. Any other intent shows an error alert whose button finishes the activity.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null && bundle.containsKey("ANSWER")) {
                String data = bundle.getString("ANSWER");
                notification_id = bundle.getString("notification_id");
                questionData = new Gson().fromJson(data, QuestionsEntity.class);
                setGetAnswerDetailsAPIAPIData(questionData.getQuestion_id());
            } else if (bundle != null && bundle.containsKey("feed_details") && bundle.containsKey("question_id")) {
                String data = bundle.getString("feed_details");
                String answerDetailData = bundle.getString("answer_details");
                isEdit = bundle.getBoolean("isEdit", false);
                // An empty answer id makes the details handler fall back to the first answer of
                // the question.
                answer_id = bundle.getString("answer_id", "");

                questionData = new Gson().fromJson(data, QuestionsEntity.class);
                if (answerDetailData != null) {
                    answerData = new Gson().fromJson(answerDetailData, WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.class);
                }
                // An empty "feed_details" string means the question is not known yet. The answer
                // is then fetched by the id in answerData, and the question comes from that reply,
                // so this path needs "answer_details" to be present.
                if (data.equals("")) {
                    callAnswerDetailAPI(answerData.getAnswerId());
                } else {
                    setGetAnswerDetailsAPIAPIData(questionData.getQuestion_id());
                }

                // Only the label changes here; the edit-specific checks and the service flag come
                // from isEdit itself.
                if (isEdit) {
                    btnPost.setText("Edit");
                }
            } else {
                AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The external link is checked first for every type, so an invalid link blocks even opening
     * the camera or gallery. "CAMERA" and "GALLERY" continue to the permission check,
     * "POST_QUESTION" needs a network connection before it decides how to post, and any other type
     * does nothing.
     */
    public void validateData(String type) {
        if (validateExternalLink()) {
            if (type.equalsIgnoreCase("CAMERA")) {
                checkPermissions(Permission.CAMERA, "CAMERA");
            } else if (type.equalsIgnoreCase("GALLERY")) {
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            } else if (type.equalsIgnoreCase("POST_QUESTION")) {
                if (!InternetUtils.isNetworkConnected(context)) {
                    InternetUtils.showInternetAlert(context, false);
                } else {
                    // Two cases enter the nested checks: empty answer text while editing, or empty
                    // text with no new thumbnail. Non-empty text, or a new answer whose only
                    // content is a thumbnail, goes to the final else and posts directly.
                    if (TextUtils.isEmpty(etAnswer.getText().toString().trim()) && (isEdit || bmpThumb == null)) {
                        // Given empty text, this is true for a new answer or for an edit with
                        // del_video set. A new answer can only reach here without a thumbnail, and
                        // the next check rejects it with answer_alert.
                        if (TextUtils.isEmpty(etAnswer.getText().toString().trim()) && (!isEdit || del_video)) {
                            // Inside the previous check, only an edit with del_video set fails
                            // this test. Such an edit can still post when a video path remains;
                            // otherwise it is rejected.
                            if (TextUtils.isEmpty(etAnswer.getText().toString().trim()) && (!isEdit || !del_video)) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.answer_alert));
                            } else {
                                // For example, editing with empty text, del_video set and
                                // videoPath holding the loaded server URL passes here and uploads
                                // with del_video reset to false.
                                if (!videoPath.equals("")) {
                                    if (bmpThumb != null) {
                                        File imageFile = storeImage(bmpThumb);
                                        if (imageFile != null) {
                                            hasVideo = true;
                                            thumbImageUri = Uri.fromFile(imageFile);
                                        } else {
                                            hasVideo = false;
                                            thumbImageUri = Uri.parse("");
                                        }
                                    }
                                    del_video = false;
                                    // The post button is disabled and dimmed so a second tap
                                    // cannot start another upload; startUploadVideoService or
                                    // setUploadServiceData turns it back on.
                                    btnPost.setEnabled(false);
                                    btnPost.setAlpha(0.5f);
                                    startUploadVideoService();
                                } else {
                                    AlertUtils.showSimpleAlert(context, "", getString(R.string.answer_alert));
                                }
                            }
                        } else {
                            // This branch is an edit with empty text and del_video unset. A new
                            // thumbnail is stored and posted first; failing that, a remaining
                            // video path is posted, so an edit that keeps the loaded server URL
                            // posts without picking a new video.
                            if (bmpThumb != null) {
                                File imageFile = storeImage(bmpThumb);
                                if (imageFile != null) {
                                    hasVideo = true;
                                    thumbImageUri = Uri.fromFile(imageFile);
                                } else {
                                    hasVideo = false;
                                    thumbImageUri = Uri.parse("");
                                }
                                del_video = false;
                                btnPost.setEnabled(false);
                                btnPost.setAlpha(0.5f);
                                startUploadVideoService();
                            } else if (!videoPath.equals("")) {
                                del_video = false;
                                btnPost.setEnabled(false);
                                btnPost.setAlpha(0.5f);
                                startUploadVideoService();
                            } else {
                                // A visible thumbnail layout with an empty video path is read as
                                // an upload still in progress, not as a missing answer.
                                if (llVideoThumb.getVisibility() == View.VISIBLE && (videoPath.equals(""))) {
                                    AlertUtils.showSimpleAlert(context, "", "Video uploading is in progress");
                                } else {
                                    if (!TextUtils.isEmpty(etAnswer.getText().toString().trim())) {
                                        del_video = true;
                                        btnPost.setEnabled(false);
                                        btnPost.setAlpha(0.5f);
                                        startUploadVideoService();
                                    } else {
                                        AlertUtils.showSimpleAlert(context, "", getString(R.string.answer_alert));
                                    }
                                }
                            }
                        }
                    } else {
                        // hasVideo becomes true only when the thumbnail file was actually written.
                        // A write failure still posts, but with an empty thumbnail and hasVideo
                        // false.
                        if (bmpThumb != null) {
                            File imageFile = storeImage(bmpThumb);
                            if (imageFile != null) {
                                hasVideo = true;
                                del_video = false;
                                thumbImageUri = Uri.fromFile(imageFile);
                            } else {
                                hasVideo = false;
                                thumbImageUri = Uri.parse("");
                            }
                        } else {
                            hasVideo = false;
                            thumbImageUri = Uri.parse("");
                        }
                        btnPost.setEnabled(false);
                        btnPost.setAlpha(0.5f);
                        startUploadVideoService();
                    }
                }
            }
        }
    }

    /**
     * Fetches a single answer by id, sending the workspace id and a "Bearer " token from
     * preferences; the reply goes to setAnswerAPIResponseData.
     */
    private void callAnswerDetailAPI(
            String answer_id) {
        String authToken = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("answer_id", answer_id);
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("jwt_token", "Bearer " + authToken);
        new APICalls(context).callGetAnswerAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setAnswerAPIResponseData((Response<GetAnswerResponseModel>) result);
            }
        });
    }

    private void setAnswerAPIResponseData(
            Response<GetAnswerResponseModel> response) {

        // Success is decided here by the HTTP code alone, not by a status field in the body as the
        // other handlers do.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // The question here comes from the answer response. Its id drives the follow-up
            // answer-list request. Any other code dismisses the progress dialog and shows the
            // generic error text.
            questionData = response.body().getData().getQuestion();
            List<GetAnswerResponseModel.DataGetAnswerResponseModel.AnswersGetAnswerResponseModel> answerDetailList = response.body().getData().getAnswers();
            setGetAnswerDetailsAPIAPIData(questionData.getQuestion_id());
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Builds the same workspace and question parameters as setGetAnswerDetailsAPIAPIData but
     * without the jwt_token entry, then sends the same answer-details request.
     */
    public void setGetAnswerDetailAPIData(String quesiton_id) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        parms.put("question_id", quesiton_id);
        callGetAnswerDetailsAPI(parms);
    }

    /**
     * Marks one notification as read. The type is passed through to the response handler, which
     * does not use it.
     */
    public void setReadNotificationsListAPIData(String notificationID, String notificationTYPE) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("notification_id", notificationID);
        callReadNotificationsListAPI(parms, notificationTYPE);
    }

    private void callReadNotificationsListAPI(HashMap<String, String> parms, String notificationTYPE) {
        new APICalls(context).callReadNotificationsAPI(context, parms, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setReadNotificationsAPIResponseData((Response<CommonResponse>) result, notificationTYPE);
            }
        });
    }

    private void setReadNotificationsAPIResponseData(Response<CommonResponse> response, String notificationTYPE) {
        if (response.body() != null) {
            // A successful reply is silent; only failed replies produce an alert.
            if (response.body().getStatus() == 200) {

            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorString = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorString);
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
                        String errorString = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorString);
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
        String link = etExternalLink.getText().toString().trim();
        if (!TextUtils.isEmpty(link)) {
            if (!link.startsWith("http")) {
                link = "http://" + link;
                LogM.e("externalUrl", "=>" + link);
            }
            LogM.e("externalUrl", "=>" + link);
            if (!Patterns.WEB_URL.matcher(link).matches()) {
                AlertUtils.showSimpleAlert(context, "",
                        getString(R.string.err_msg_external_link_post_video));
                return false;
            }
        }
        return true;
    }

    /**
     * The thumbnail is written to the app-specific external files directory as
     * dallaLin_thumb_image_<millis>.jpg. It returns null if the file cannot be opened or written.
     */
    private File storeImage(Bitmap bitmapFile) {
        File filepath = getApplication().getExternalFilesDir(null);
        // Without external storage the app's internal files directory is used instead.
        if (filepath == null)
            filepath = getFilesDir();

        // The result of mkdirs is not checked. If the directory still does not exist, opening the
        // stream throws FileNotFoundException and the method returns null.
        if (!filepath.exists())
            filepath.mkdirs();

        FileOutputStream fos;
        // The millisecond timestamp gives each post its own file name; two calls within the same
        // millisecond would share one.
        File filethumImage = new File(
                filepath.getAbsolutePath() + "/dallaLin_thumb_image_" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        try {
            fos = new FileOutputStream(filethumImage);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            bitmapFile.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("TAG", "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
            return null;
        }

        return filethumImage;
    }

    /**
     * When PermissionUtils.isMarshmallowOrHigher is false, the chosen source opens with no checks.
     * Otherwise the given permission must be granted, and the camera also needs RECORD_AUDIO. A
     * missing permission leads to the Settings alert when it was denied for good, or else to a
     * runtime request. Its answer arrives in onRequestPermissionsResult with code 105 for the
     * camera or 106 for the gallery.
     */
    public void checkPermissions(Permission permission, String type) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (type.equalsIgnoreCase("CAMERA")) {
                    if (PermissionUtils.isGranted(context, Permission.RECORD_AUDIO)) {
                        selectVideo("CAMERA");
                    } else {
                        if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                            permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required",
                                    "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.",
                                    openSettingsClickListener);
                        } else {
                            // The camera request asks for all three permissions at once, and the
                            // result handler requires all three to be granted before recording.
                            ActivityCompat.requestPermissions(context, new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 105);
                        }
                    }
                } else if (type.equalsIgnoreCase("GALLERY")) {
                    selectVideo("GALLERY");
                }

            } else {
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required",
                            "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.",
                            openSettingsClickListener);
                } else {
                    if (type.equalsIgnoreCase("CAMERA")) {
                        ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 105);
                    } else if (type.equalsIgnoreCase("GALLERY")) {
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                106);
                    }

                }
            }
        } else {
            if (type.equalsIgnoreCase("CAMERA")) {
                selectVideo("CAMERA");
            } else if (type.equalsIgnoreCase("GALLERY")) {
                selectVideo("GALLERY");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies drive the chain below; the one cancelled case handled is the
        // thumbnail chooser at the end.
        if (resultCode == RESULT_OK) {
            // Results arrive as a chain. 110 is a gallery pick and 109 is a camera recording; both
            // open the player with 111. A kept video from 111 opens the thumbnail chooser with
            // 112. 115 and 116 return topic and dallalin selections.
            if (requestCode == 110) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // The duration comes back in milliseconds and is cut to whole seconds, which
                    // must lie between 5 and 180 inclusive. For example, 4,900 ms gives 4 and is
                    // rejected, while 180,900 ms gives 180 and is accepted.
                    long duration = VideoUtils.durationOfVideo(context, uri) / 1000;
                    if (duration <= 180 && duration >= 5) {
                        tvChangeThumb.setVisibility(View.VISIBLE);
                        ivThumb.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        // For a picked video, videoPath is not set yet; the player returns the
                        // path it keeps under "VIDEO_PATH" with code 111.
                        bundle.putString("VIDEO_PATH", uri.toString());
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
                        // A recorded video's path is stored at once and then sent to the player
                        // for preview.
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
                    // RETAKE true reopens the source named by selectedOption. RETAKE false keeps
                    // the video: a local path opens the thumbnail chooser, while a path starting
                    // with "http" is stored without a new thumbnail.
                    if (extras != null && extras.containsKey("RETAKE")) {
                        if (extras.getBoolean("RETAKE")) {
                            if (selectedOption.equalsIgnoreCase("CAMERA")) {
                                selectVideo("CAMERA");
                            } else {
                                selectVideo("GALLERY");
                            }
                        } else {
                            if (extras.containsKey("VIDEO_PATH")) {
                                videoPath = extras.getString("VIDEO_PATH");
                                LogM.e("video path: " + videoPath);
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
                        videoPath = extras.getString("VIDEO_PATH");
                        // The thumbnail is handed over through the VIDEO_THUMB_IMAGE preference,
                        // not the result intent. Only the text after the first comma is decoded as
                        // Base64: "prefix,DATA" decodes "DATA". A value with no comma is decoded
                        // whole, because indexOf returns -1 and the substring starts at 0.
                        String thumbShareUrl = Pref.getValue(context, "VIDEO_THUMB_IMAGE", "");
                        String imageStr = thumbShareUrl.substring(thumbShareUrl.indexOf(",") + 1);
                        byte[] decodedString = Base64.decode(imageStr, Base64.DEFAULT);
                        // decodeByteArray returns null when the bytes are not an image, which
                        // leaves bmpThumb null while the thumbnail layout is still shown.
                        bmpThumb = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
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
                    // Both "TOPICS" and "TOPIC_IDS" must be present, or the result is ignored
                    // without an alert. The names arrive as one comma-joined string and become the
                    // tags of the topic field.
                    if (extras != null && extras.containsKey("TOPICS")) {
                        if (extras.containsKey("TOPIC_IDS")) {
                            topics = extras.getString("TOPICS");
                            String jsonStr = extras.getString("topic_json");
                            new Gson().fromJson(jsonStr, List.class);
                            topicIds = extras.getStringArray("TOPIC_IDS");
                            if (topics != null && !TextUtils.isEmpty(topics)) {
                                String[] topicsArray = topics.split(",");
                                etQuestionTags.setVisibility(View.VISIBLE);
                                etQuestionTags.setTags(topicsArray, false);
                            }
                        }
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select question topics again.");
                }
            } else if (requestCode == 116) {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("TOPICS")) {
                        if (extras.containsKey("TOPIC_IDS")) {
                            // Uses the same keys as the topic picker; here the names and ids
                            // replace the dallalin selection.
                            dallalinNames = extras.getString("TOPICS");
                            dallalinIds = extras.getStringArray("TOPIC_IDS");
                            // The dallalin chips are rebuilt from scratch each time, so the
                            // earlier chips and their listeners are dropped.
                            chipGroup.removeAllViews();
                            if (dallalinNames != null && !TextUtils.isEmpty(dallalinNames)) {
                                String[] topicsArray = dallalinNames.split(",");
                                for (int i = 0; i < topicsArray.length; i++) {
                                    // Each name gets a chip inflated from item_chip_category, with
                                    // the learnmap background and a corner radius of 8.
                                    Chip mChip = (Chip) this.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
                                    mChip.setChipBackgroundColorResource(R.color.leranmap_bg);
                                    mChip.setChipCornerRadius(8);
                                    mChip.setText(topicsArray[i]);
                                    chipGroup.addView(mChip);
                                    Chip finalMChip = mChip;
                                    mChip.setOnCloseIconClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The topic names and dallalinIds are rebuilt as
                                            // parallel lists, so name i and id i refer to the same
                                            // dallalin. Both are removed at the same index to keep
                                            // them aligned.
                                            List<String> topicsList = new ArrayList<>(Arrays.asList(dallalinNames.split(",")));
                                            List<String> learnMapsList = new ArrayList<>(Arrays.asList(dallalinIds));
                                            for (int i = 0; i < topicsList.size(); i++) {
                                                // Names are matched exactly against the chip's text,
                                                // and the id at the same index is removed with the
                                                // name.
                                                if (topicsList.get(i).equals(finalMChip.getText().toString())) {
                                                    topicsList.remove(i);
                                                    learnMapsList.remove(i);
                                                }
                                            }
                                            // This rebuilds dallalinNames as a comma-joined string with
                                            // no trailing comma, and dallalinIds in the same
                                            // order. For example, names [A, C] give "A,C".
                                            dallalinNames = "";
                                            dallalinIds = new String[topicsList.size()];
                                            for (int i = 0; i < topicsList.size(); i++) {
                                                dallalinIds[i] = learnMapsList.get(i);
                                                if (i != topicsList.size() - 1) {
                                                    dallalinNames = dallalinNames + topicsList.get(i) + ",";
                                                } else {
                                                    dallalinNames = dallalinNames + topicsList.get(i);
                                                }
                                            }
                                            // Removes the tapped chip itself from the group.
                                            chipGroup.removeView(v);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select question topics again.");
                }
            }
        } else if (requestCode == 112 && resultCode == 0) {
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
     * Dismisses permissionDialog and opens the app's system settings page, so a permission that
     * was denied for good can be granted there.
     */
    private View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * Dismisses alertDialog and returns to HomeScreenActivity with SELECTED_TAB 2. CLEAR_TOP
     * closes any activities above an existing home screen in the task.
     */
    private View.OnClickListener alertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            Intent intent = new Intent(context, HomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("SELECTED_TAB", 2);
            startActivity(intent);
        }
    };

    /**
     * The request codes match those issued by checkPermissions: 105 for camera, microphone and
     * storage, and 106 for storage alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 105: {
                // If result is cancelled, result array would be empty.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    selectVideo("CAMERA");

                } else {
                    // A partial grant still counts as a denial and shows one combined message.
                    Toast.makeText(context, "Permission denied for Camera or Recording audio or Storage.",
                            Toast.LENGTH_SHORT).show();
                }

            }
            break;
            case 106: {
                // If result is cancelled, result array would be empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectVideo("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied for Gallery.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * "CAMERA" opens the in-app recorder with code 109, which also receives the code in its bundle
     * under "REQUEST_CODE". "GALLERY" opens a system chooser for picking a video with code 110.
     * Any other value does nothing.
     */
    public void selectVideo(String type) {
        if (type.equalsIgnoreCase("CAMERA")) {
            Bundle bundle = new Bundle();
            bundle.putInt("REQUEST_CODE", 109);
            Navigator.startNewActivity(context, new RecordVideoScreenActivity(), bundle, 109);
        } else if (type.equalsIgnoreCase("GALLERY")) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, "Choose answer using"), 110);
        }
    }

    /**
     * Allows one upload at a time through Realm. Posting goes ahead when there are no
     * QuestionsEntity rows or when the first row is marked failed; otherwise the post button is
     * restored and an alert says an upload is running. For example, a single row whose failed flag
     * is false blocks the post.
     */
    private void startUploadVideoService() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<QuestionsEntity> result = realm.where(QuestionsEntity.class).findAll();
        QuestionsEntity video = realm.where(QuestionsEntity.class).findFirst();

        Log.d("newResult: ", result.size() + " Records");

        if (result.size() == 0) {
            String path;
            // Build.VERSION_CODES.KITKAT=19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                path = System.currentTimeMillis() + ".mp4";

            } else {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                path = System.currentTimeMillis() + ".mp4";

            }

            // Starting the service also opens the home screen, and that happens before the Realm
            // instance is closed below.
            setUploadServiceData(videoPath);

        } else if (result.size() != 0 && video.getFailed()) {
            String path;
            // Build.VERSION_CODES.KITKAT=19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                path = System.currentTimeMillis() + ".mp4";

            } else {
                Environment.getExternalStorageDirectory().getAbsolutePath();
                path = System.currentTimeMillis() + ".mp4";

            }

            setUploadServiceData(videoPath);
        } else {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            AlertUtils.showSimpleAlert(context, "Alert!", "Video uploading process is going on right now. Please try again after sometime.");
        }
        // Each Realm.getDefaultInstance call must be paired with close; this one is closed after
        // every branch.
        realm.close();

    }

    /**
     * Counts the stored uploads of the current workspace and logs the count; it has no other
     * effect.
     */
    private void getUploadingList() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<QuestionsEntity> result = realm.where(QuestionsEntity.class).equalTo("workSpaceId", Pref.getValue(context, "workSpaceId", "")).findAll();
        Log.d("newResult: ", result.size() + " Record uploading");
        realm.close();
    }

    /**
     * Packs the form into an UploadService intent. Most values are read from the views at this
     * moment rather than from saved fields.
     */
    private void setUploadServiceData(String path) {
        String topicsList = "";
        List<String> topicNames = etQuestionTags.getTags();

        // Every tag gets a trailing comma, so ["Math", "Art"] becomes "Math,Art,".
        for (int i = 0; i < topicNames.size(); i++) {
            topicsList = topicsList.concat(topicNames.get(i) + ",");
        }
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("doIWantToAnswer", true);
        intent.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        intent.putExtra("video_path", path);
        intent.putExtra("isEdit", isEdit);
        // answer_id comes only from answerData; the answer_id field read from the bundle is not
        // sent.
        if (answerData != null) {
            intent.putExtra("answer_id", answerData.getAnswerId());
        } else {
            intent.putExtra("answer_id", "");
        }
        intent.putExtra("del_video", del_video);
        // A null thumbnail URI and an empty one are both sent as "".
        if (thumbImageUri != null && !TextUtils.isEmpty(thumbImageUri.toString())) {
            intent.putExtra("thumbnail", thumbImageUri.toString());
        } else {
            intent.putExtra("thumbnail", "");
        }
        intent.putExtra("id", "");
        // questionData must be non-null here.
        intent.putExtra("question", questionData.getQuestion());
        // Spaces are replaced with commas before trimming, so "a b" becomes "a,b", and a leading
        // space becomes a leading comma that trim keeps: " a" becomes ",a".
        intent.putExtra("keywords", etKeyWords.getText().toString().replace(" ", ",").trim());
        intent.putExtra("answer", etAnswer.getText().toString().trim());
        intent.putExtra("topic_id", topicIds);
        intent.putExtra("dallalin_id", dallalinIds);
        intent.putExtra("other_ways_to_ask", etOtherWaysToAsk.getText().toString().replace(" ", ",").trim());
        intent.putExtra("topics", topicsList);
        intent.putExtra("hasVideo", hasVideo);
        intent.putExtra("external_link", etExternalLink.getText().toString().trim());
        intent.putExtra("self_answering", false);
        intent.putExtra("question_id", questionData.getQuestion_id());
        intent.putExtra("notification_id", notification_id);
        intent.putExtra("notiId", Constants.getNotificationID());
        // From Android O, a service started this way must be started as a foreground service,
        // which then has to call startForeground promptly. Both branches turn the post button back
        // on first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            startForegroundService(intent);
        } else {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            startService(intent);
        }
        // The progress dialog is closed and the home screen opened right after the hand-off, so
        // the upload goes on in the service.
        progressUtils.dismissProgressDialog();
        Intent newIntent = new Intent(context, HomeScreenActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(newIntent);
    }


    /**
     * Sends the workspace id, the question id and a "Bearer " token from preferences to the
     * answer-details endpoint.
     */
    public void setGetAnswerDetailsAPIAPIData(String quesiton_id) {
        String authToken = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("question_id", quesiton_id);
        params.put("jwt_token", "Bearer " + authToken);
        callGetAnswerDetailsAPI(params);
    }

    private void callGetAnswerDetailsAPI(
            HashMap<String, String> params) {
        new APICalls(context).callGetAnswerDetailsAPINew(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object result) {
                setGetAnswerDetailsAPIResponseData((Response<AnswerResponseModelNew>) result);
            }
        });
    }

    /**
     * Handles the answers of a question. On status 200 it picks one answer to fill the form, then
     * fills the question header and topic tags, and last lets answerData from the intent overwrite
     * the answer fields. Failures show the "message" from the error body or the generic text, as
     * the other handlers do.
     */
    private void setGetAnswerDetailsAPIResponseData(
            Response<AnswerResponseModelNew> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                feedDetail = response.body().getData().getAnswers();
                AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel latestAnswer = null;
                if (feedDetail.size() != 0) {

                    // With an answer id, the loop keeps the last answer whose id matches; if none
                    // matches, latestAnswer stays null and the answer fields are not filled from
                    // the list. Without an id, the first answer is used.
                    if (!TextUtils.isEmpty(answer_id)) {
                        for (int i = 0; i < feedDetail.size(); i++) {
                            if (feedDetail.get(i).getAnswerId().equals(answer_id)) {
                                latestAnswer = feedDetail.get(i);
                            }
                        }
                    } else {
                        latestAnswer = feedDetail.get(0);
                    }
                    if (latestAnswer != null) {

                    tvFromUserName.setText(latestAnswer.getAnswerByUsername());


                    List<String> keyList = latestAnswer.getKeywords();
                    String[] keyArray = keyList.toArray(new String[keyList.size()]);
                    etKeyWords.setTags(keyArray);

                    ArrayList<String> mArrayList = new ArrayList<>();
                    // Names go to learnMapsList and ids to a local list in the same order;
                    // learnMapsList is appended to, not cleared.
                    for (int i = 0; i < latestAnswer.getLearnmaps().size(); i++) {
                        learnMapsList.add(latestAnswer.getLearnmaps().get(i).getName());
                        mArrayList.add(latestAnswer.getLearnmaps().get(i).getId());
                    }

                    String array[] = new String[learnMapsList.size()];

                    if (learnMapsList.size() != 0) {

                        // dallalinIds is rebuilt so that id i belongs to chip i.
                        dallalinIds = new String[learnMapsList.size()];

                        for (int i = 0; i < learnMapsList.size(); i++) {
                            dallalinIds[i] = mArrayList.get(i);
                        }

                        for (int i = 0; i < learnMapsList.size(); i++) {
                            Chip mChip = (Chip) this.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
                            mChip.setChipBackgroundColorResource(R.color.leranmap_bg);
                            mChip.setChipCornerRadius(8);
                            mChip.setText(learnMapsList.get(i));
                            chipGroup.addView(mChip);
                            AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel finalLatestAnswer = latestAnswer;
                            mChip.setOnCloseIconClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This compares names without regard to case to find the
                                    // dallalin behind this chip. Its id is removed from mArrayList
                                    // and its name from learnMapsList, so that dallalinIds can be
                                    // rebuilt from the two lists.
                                    for (int j = 0; j < finalLatestAnswer.getLearnmaps().size(); j++) {
                                        AnswerResponseModelNew.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel dallaLin_list = finalLatestAnswer.getLearnmaps().get(j);
                                        if (dallaLin_list.getName().equalsIgnoreCase(mChip.getText().toString())) {
                                            mArrayList.remove(dallaLin_list.getId());
                                            learnMapsList.remove(mChip.getText().toString());
                                        }
                                    }
                                    // This rebuilds dallalinIds and dallalinNames from the lists that
                                    // remain. Index i in learnMapsList is expected to match index
                                    // i in mArrayList.
                                    dallalinNames = "";
                                    dallalinIds = new String[learnMapsList.size()];
                                    for (int i = 0; i < learnMapsList.size(); i++) {
                                        dallalinIds[i] = mArrayList.get(i);
                                        if (i != learnMapsList.size() - 1) {
                                            dallalinNames = dallalinNames + learnMapsList.get(i) + ",";
                                        } else {
                                            dallalinNames = dallalinNames + learnMapsList.get(i);
                                        }
                                    }

                                    chipGroup.removeView(v);
                                }
                            });
                        }

                    } else {
                        // With no learnmaps, the dallalin tag field is hidden and dallalinIds
                        // keeps its previous value.
                        etDallalinTags.setVisibility(View.GONE);
                    }

                    etAnswer.setText(latestAnswer.getAnswer());
                    List<String> otherways = latestAnswer.getOtherWaysToAsk();
                    String[] otherwaysArray = otherways.toArray(new String[otherways.size()]);
                    etOtherWaysToAsk.setTags(otherwaysArray);

                    // An empty thumbnail URL hides the thumbnail layout; otherwise Glide loads it
                    // as a center-cropped bitmap into an ImageUtils target with a radius of 10.
                    if (!latestAnswer.getThumbnailUrl().equals("")) {
                        llVideoThumb.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .asBitmap()
                                .centerCrop()
                                .load(latestAnswer.getThumbnailUrl())
                                .into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10f));
                    } else {
                        llVideoThumb.setVisibility(View.GONE);
                    }
                    etExternalLink.setText(latestAnswer.getExternalLink());
                    // Keeping the server video URL in videoPath lets an edit without a new video
                    // still post with a path.
                    videoPath = latestAnswer.getVideoUrl();
                    }

                }


                // An empty profile URL shows the placeholder; otherwise Glide crops the image to a
                // circle.
                if (!TextUtils.isEmpty(questionData.getAsked_from_profile())) {
                    Glide.with(context)
                            .load(questionData.getAsked_from_profile())
                            .centerCrop()
                            .circleCrop()
                            .into(ivUserProfileImage);
                } else {
                    ivUserProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
                }


                // Names shorter than 15 characters are shown whole; longer ones keep their first
                // 14 characters plus "...", so a 20-character name shows as 17 characters.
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

                List<String> topicArray = new ArrayList<>();

                topicsDisabledList.clear();
                // Sized for every topic at first, then replaced below by an array of only the
                // user's own topic ids.
                topicIds = new String[questionData.getTopics().size()];

                // A topic counts as the user's own when its user_id equals the "user_id"
                // preference. Own topics become editable tags and ids; the rest go to the
                // read-only field.
                for (int i = 0; i < questionData.getTopics().size(); i++) {
                    String userID = Pref.getValue(context, "user_id", "");
                    Log.d("userID: ", "userID---" + userID);
                    if (!questionData.getTopics().get(i).getUser_id().equals(userID)) {
                        topicsDisabledList.add(questionData.getTopics().get(i).getTopic_name());
                    } else {
                        topicArray.add(questionData.getTopics().get(i).getTopic_name());
                        topicIdsArrayList.add(questionData.getTopics().get(i).getTopic_id());
                    }
                }

                topicIds = topicIdsArrayList.toArray(new String[topicIdsArrayList.size()]);


                // Appends to the existing value with a trailing comma after each name, so own
                // topics A and B turn an empty string into "A,B,".
                for (int i = 0; i < topicArray.size(); i++) {
                    topics = topics.concat(topicArray.get(i) + ",");
                }

                String array[] = new String[topicArray.size()];
                String disableArray[] = new String[topicsDisabledList.size()];


                if (topicArray.size() != 0) {
                    etQuestionTags.setVisibility(View.VISIBLE);
                    etQuestionTags.setTags(topicArray.toArray(array), false);
                } else {
                    etQuestionTags.setVisibility(View.GONE);
                }

                // The read-only field is hidden when every topic belongs to the user.
                if (topicsDisabledList.size() != 0) {
                    etQuestionDisabledTags.setVisibility(View.VISIBLE);
                    etQuestionDisabledTags.setTags(topicsDisabledList.toArray(disableArray), false);
                } else {
                    etQuestionDisabledTags.setVisibility(View.GONE);
                }


                // Runs after the latestAnswer block, so an answer passed in the intent wins over
                // the one chosen from the list.
                if (answerData != null) {
                    etAnswer.setText(answerData.getAnswer());
                    List<String> otherways = answerData.getOtherWaysToAsk();
                    String[] otherwaysArray = otherways.toArray(new String[otherways.size()]);
                    etOtherWaysToAsk.setTags(otherwaysArray);

                    if (!answerData.getThumbnailUrl().equals("")) {
                        llVideoThumb.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .asBitmap()
                                .centerCrop()
                                .load(answerData.getThumbnailUrl())
                                .into(ImageUtils.getRoundedImageTarget(context, ivVideoThumb, 10f));
                    } else {
                        llVideoThumb.setVisibility(View.GONE);
                    }
                    etExternalLink.setText(answerData.getExternalLink());
                    videoPath = answerData.getVideoUrl();

                }

                List<String> keywordArray = questionData.getKeywords();
                List<TopicsEntity> dallalinArray = questionData.getTopics();

                // When the question was asked of the asker themself, with ids compared without
                // regard to case, the recipient's name and icon are hidden. Both ids must be
                // non-empty for the check to run.
                if (!TextUtils.isEmpty(questionData.getFrom_user_id()) &&
                        !TextUtils.isEmpty(questionData.getTo_user_id())) {
                    if (questionData.getFrom_user_id().equalsIgnoreCase(questionData.getTo_user_id())) {
                        tvUserName.setVisibility(View.GONE);
                        ivToUser.setVisibility(View.GONE);
                    }
                }


            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorString = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorString);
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
                        String errorString = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorString);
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
     * pos indexes feedDetail from the last answer-details response and must be within its bounds.
     * The reply goes through the same handler as the question delete, so success also finishes the
     * activity.
     */
    public void setDeleteSingleAnswerAPIData(int pos) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("answer_id", feedDetail.get(pos).getAnswerId());
        parms.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteSingleAnswerAPI(parms);
    }

    private void callDeleteSingleAnswerAPI(HashMap<String, String> parms) {
        new APICalls(context).callDeleteSingleAnswerAPI(context, parms, result -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) result));
    }

}
