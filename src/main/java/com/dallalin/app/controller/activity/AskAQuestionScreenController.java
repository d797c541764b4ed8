/*
 * Lets the user compose a question and either send it straight to another user through an
 * ask-question API call, or, on their own profile, attach a video answer and hand everything to
 * UploadService. getBundleData sets the answering mode, and validateData is the shared entry for
 * the camera, gallery and post actions. In answering mode the video flows through chained screens
 * (record 109 or gallery 110, then player 111, then thumbnail chooser 112), each result landing in
 * onActivityResult. These steps share videoPath, bmpThumb and thumbImageUri. Topic selection
 * returns separately under 115 and fills topics and topicIds.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsModel;
import com.dallalin.app.network.responseModel.CommonResponse;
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
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.TooltipWindow;
import com.dallalin.app.utils.commons.ValidationManager;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Relies on BaseActivity for context, progressUtils and logOut, which are used here but not
 * declared in this class.
 */
public class AskAQuestionScreenController extends BaseActivity {

    public EditText etQuestion;
    public LinearLayout llPostingOptions;
    public Button btnPost;
    public ImageView ivBack,ivKeywordsHelp,ivQuestionTopicHelp;
    public TagsEditText etKeyWords, etQuestionTags;
    public ImageView ivUserProfileImage, ivVideoThumb;
    public TextView tvUserName,tvAnswerHeading,tvChangeThumb,tvQuestion,tvAnswerCharLimit;
   public TooltipWindow tipWindow;
    public EditText etExternalLink,etAnswer;
    public RelativeLayout rlAnswerBox;
    public LinearLayout llVideoThumb;

    public LinearLayout llOtherOptions;
    public LinearLayout llRecordVideo, llBrowseGallery;
    public Spinner spPostingOption;
    /**
     * Two posting-option labels with "Public" at index 0, matching postType's default of 0, which
     * its comment marks as public.
     */
    public String[] country = {"Public", "Private"};
    public int postType = 0;              // for public
    public CheckBox chkGiveAnswerOption;
    // post answer
    public LinearLayout llGiveAnswerOption;
    public FrameLayout framePlayVideo;
    public ImageView ivDeleteVideo;
    /**
     * Starts empty and is overwritten by the results for 109, 111 and 112. It is cleared when the
     * thumbnail screen is cancelled, and whatever it holds at post time goes to the upload service
     * unchanged.
     */
    public String videoPath = "";
    /**
     * Set only by the 112 result from the stored base64 thumbnail. A non-null value alone is
     * enough for validateData to accept an answer that has no typed text.
     */
    public Bitmap bmpThumb;
    /**
     * Built in validateData from the file storeImage writes. It is an empty Uri when that write
     * fails and is reset to null when the thumbnail screen is cancelled.
     */
    public Uri thumbImageUri;

    private final boolean isCompressionRunning = false;

    private final boolean commandValidationFailedFlag = false;

    public boolean isMyOwnProfile = false;
    /**
     * Filled only by the 115 result; sent as topic_id to either the API or the upload service.
     */
    public String[] topicIds = new String[]{};
    /**
     * Set only in the not-own-profile branch of getBundleData and sent as the asked user's id in
     * QuestionsModel.
     */
    private String userId = "";
    /**
     * Becomes true only when the thumbnail bitmap was written to a file. A failed write sets it
     * back to false before upload.
     */
    private boolean hasVideo = false;
    public String selectedOption = "";
    public String topics = "";


    /**
     * Must run after the views are bound, since it touches chkGiveAnswerOption and
     * tvAnswerHeading. With no "bundle_data" at all, nothing happens and the defaults stay (not
     * own profile, empty userId). A bundle lacking "keyOwnProfile" shows an error whose OK button
     * finishes the screen.
     */
    public void getBundleData() {
        Bundle args = getIntent().getBundleExtra("bundle_data");
        if (args != null) {
            if (args.containsKey("keyOwnProfile")) {
                isMyOwnProfile = args.getBoolean("keyOwnProfile");
                // Own profile means answering mode: the answer checkbox is ticked and the answer
                // heading shown. Otherwise the question is aimed at the user in "userId".
                if (isMyOwnProfile) {
                    chkGiveAnswerOption.setChecked(true);
                    tvAnswerHeading.setVisibility(View.VISIBLE);
                } else {
                    // getString returns null when "userId" is absent, and that null then reaches
                    // setUser_id.
                    userId = args.getString("userId");
                    chkGiveAnswerOption.setChecked(false);
                    tvAnswerHeading.setVisibility(View.GONE);
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Entry point for the camera, gallery and post buttons. The question is checked before the
     * link, and the && short-circuits, so at most one validation alert appears. The type is
     * compared case-insensitively, and any other value does nothing after validation.
     */
    public void validateData(String type) {

        if (validateQuestion() && validateExternalLink()) {
            if (type.equalsIgnoreCase("CAMERA")) {
                checkPermissions(Permission.CAMERA, "CAMERA");
            } else if (type.equalsIgnoreCase("GALLERY")) {
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            } else if (type.equalsIgnoreCase("POST_QUESTION")) {
                // With no connection only the internet alert is shown and the button stays
                // enabled.
                if (!InternetUtils.isNetworkConnected(context))
                    InternetUtils.showInternetAlert(context, false);
                else if (!isMyOwnProfile) {
                    // The button is disabled and dimmed to block a second post while the request
                    // runs. setAskQuestionAPIResponseData re-enables it in each of its branches.
                    btnPost.setEnabled(false);
                    btnPost.setAlpha(0.5f);
                    setAskQuestionApiData();
                } else {
                    // Answering needs typed text or a thumbnail bitmap. For example, a blank
                    // answer with no chosen video shows answer_alert and posts nothing.
                    if (!(TextUtils.isEmpty(etAnswer.getText().toString().trim())) ||
                            (this.bmpThumb != null)) {
                        // to make bitmap and make uri
                        if (this.bmpThumb != null) {
                            // The bitmap is written to disk so the service receives a file Uri
                            // string instead of a bitmap. hasVideo follows whether that write
                            // succeeded.
                            File tempFile = storeImage(bmpThumb);
                            if(tempFile != null) {
                                hasVideo = true;
                                this.thumbImageUri = Uri.fromFile(tempFile);
                            } else {
                                hasVideo = false;
                                this.thumbImageUri = Uri.parse("");
                            }
                        }
                        // Disabled before the hand-off; startUploadVideoService re-enables it on
                        // the semicolon error, and setUploadServiceData re-enables it after
                        // starting the service.
                        btnPost.setEnabled(false);
                        btnPost.setAlpha(0.5f);
                        startUploadVideoService();
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.answer_alert));
                    }
                }
            }
        }
    }

    private boolean validateExternalLink(){
        String externalUrl = etExternalLink.getText().toString().trim();
        if(!TextUtils.isEmpty(externalUrl)) {
            if(!externalUrl.startsWith("http")){
                externalUrl = "http://" + externalUrl;
                LogM.e("externalUrl", "=>" + externalUrl);
            }
            LogM.e("externalUrl", "=>" + externalUrl);
            if (!Patterns.WEB_URL.matcher(externalUrl).matches()) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_msg_external_link_post_video));
                return false;
            } else return true;

        } else{
            return true;
        }
    }

    /**
     * What counts as valid is decided by ValidationManager.isEditTextValid; on failure the
     * empty-question alert is shown and false is returned.
     */
    public boolean validateQuestion() {

        if (!ValidationManager.isEditTextValid(etQuestion)) {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_msg_empty_question));
            return false;
        }
        return true;
    }

    /**
     * Writes the thumbnail into the app's external files directory and returns the file, or null
     * when that directory is unavailable or the write throws. The millisecond timestamp in the
     * name keeps successive saves from reusing one name.
     */
    private File storeImage(Bitmap image) {
        FileOutputStream fOut = null;
        File mDirectory = getApplication().getExternalFilesDir(null);
        if (mDirectory == null) {
            // external storage not available
            return null;
        }
        if (!mDirectory.exists()) {
            // The result of mkdirs is not checked; if the directory still doesn't exist, the
            // FileOutputStream below throws FileNotFoundException and null is returned.
            mDirectory.mkdirs();
        }

        File pictureFile = new File(mDirectory.getAbsolutePath() + "/dallaLin_thumb_image_" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        try {
            fOut = new FileOutputStream(pictureFile);

            image.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.close();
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
     * Below Marshmallow, runtime prompts don't exist, so the source opens directly. Otherwise, if
     * the main permission is granted, the camera path also needs RECORD_AUDIO and the gallery
     * opens at once. If it isn't granted, a "denied forever" state shows the settings alert. Any
     * other denial requests permissions with 105 (camera, audio, storage) or 106 (storage), which
     * onRequestPermissionsResult handles.
     */
    public void checkPermissions(Permission permission, String source) {
        if (PermissionUtils.isMarshmallowOrHigher()) {      // for Marshmallow and above
            // check for permission
            if (PermissionUtils.isGranted(context, permission)) {
                // Task perform if permission granted
                if (source.equalsIgnoreCase("CAMERA")) {
                    // Example: camera granted but audio not granted leads to a request for all
                    // three permissions under 105, not just audio.
                    if (PermissionUtils.isGranted(context, Permission.RECORD_AUDIO)) {
                        selectVideo("CAMERA");
                    } else {
                        // permission has to request
                        // check for permission "never show again" category
                        if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                            // show alert to open app-settings to grant permission
                            permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                        } else {
                            // requesting permission
                            ActivityCompat.requestPermissions(context, new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    105);
                        }
                    }
                } else if (source.equalsIgnoreCase("GALLERY")) {
                    selectVideo("GALLERY");
                }
            } else {
                // permission has to request
                // check for permission "never show again" category
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    // show alert to open app-settings to grant permission
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                } else {
                    // requesting permission
                    if (source.equalsIgnoreCase("CAMERA")) {
                        // These request codes must match the cases in onRequestPermissionsResult,
                        // or the grant never leads to selectVideo.
                        ActivityCompat.requestPermissions(context, new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                105);
                    } else if (source.equalsIgnoreCase("GALLERY")) {
                        ActivityCompat.requestPermissions(context, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                106);
                    }
                }
            }
        } else {
            // Pre-Marshmallow devices grant manifest permissions at install, so no check is made
            // here.
            if (source.equalsIgnoreCase("CAMERA")) {
                selectVideo("CAMERA");
            } else if (source.equalsIgnoreCase("GALLERY")) {
                selectVideo("GALLERY");
            }
        }
    }

    /**
     * Dispatches the chained screens by request code. Any result other than RESULT_OK is ignored,
     * except a cancelled 112, which discards the chosen video and restarts source selection. Each
     * failure branch shows an alert and leaves the stored state untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {       // request code for browse gallery intent
                if (data != null && data.getData() != null) {
                    // to check video duration
                    Uri selectedVideo = data.getData();
                    // Milliseconds become whole seconds by integer division, and 5–180 seconds
                    // inclusive are accepted. For example, 4,999 ms becomes 4 s and is rejected,
                    // 180,999 ms becomes 180 s and is accepted, and 181,000 ms becomes 181 s and
                    // is rejected.
                    long timeInMillisec = VideoUtils.durationOfVideo(context, selectedVideo);
                    long timeInSec = timeInMillisec / 1000;
                    if (timeInSec > 180 || timeInSec < 5) {
                        AlertUtils.showSimpleAlert(context, "Error!", getString(R.string.err_msg_video_duration));
                    } else {
                        // open play video screen
                        Bundle arg = new Bundle();
                        // For gallery picks the content Uri string is passed as VIDEO_PATH,
                        // whereas the 109 branch passes the recorder's returned path. The player
                        // then reports back under 111.
                        arg.putString("VIDEO_PATH", selectedVideo.toString());
                        arg.putInt("REQUEST_CODE", 111);
                        Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), arg, 111);
                    }

                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select the video again.");
                }
            } else if (requestCode == 109) {
                // request code for record video screen
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("VIDEO_PATH")) {
                        // The recorder's path is kept before the player opens, so videoPath holds
                        // a value even if the player returns without a new one.
                        videoPath = bundle.getString("VIDEO_PATH");

                        // open play video screen
                        Bundle arg = new Bundle();
                        arg.putString("VIDEO_PATH", videoPath);
                        arg.putInt("REQUEST_CODE", 111);
                        Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), arg, 111);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            } else if (requestCode == 111) { // result for record play video screen (answering the question)
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    // A bundle without "RETAKE" is treated as an error. RETAKE true reopens the
                    // last source through selectVideo(selectedOption). False with VIDEO_PATH moves
                    // on to the thumbnail chooser under 112.
                    if (bundle != null && bundle.containsKey("RETAKE")) {
                        if(bundle.getBoolean("RETAKE")) // retake asked
                            selectVideo(selectedOption);
                        else if(bundle.containsKey("VIDEO_PATH")) {// verify video
                            videoPath = bundle.getString("VIDEO_PATH");
                            Bundle arg = new Bundle();
                            arg.putString("VIDEO_PATH", videoPath);
                            arg.putInt("REQUEST_CODE", 112);
                            // open choose thumbnail screen for manually select thumb image
                            Navigator.startNewActivity(context, new ChooseThumbImageScreenActivity(), arg, 112);
                        } else {
                            AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            } else if (requestCode == 112) {        // result for choose thumbnail screen
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("VIDEO_PATH")) {
                        videoPath = bundle.getString("VIDEO_PATH");
                        // The thumbnail comes back through the "VIDEO_THUMB_IMAGE" preference, not
                        // the result extras, so it must be stored before this screen resumes.
                        String base64String = Pref.getValue(context, "VIDEO_THUMB_IMAGE", "");

                        // set thumbnail on the preview screen
                        String pureBase64Encoded = base64String.substring(base64String.indexOf(",") + 1);
                        byte[] decodedString = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
                        this.bmpThumb = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        // Shows the preview row; the row is hidden again only on a cancelled 112.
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
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("TOPICS")
                            && bundle.containsKey("TOPIC_IDS")) {
                        // Both "TOPICS" and "TOPIC_IDS" must be present, or the result is silently
                        // ignored. Unlike the other branches, no alert is shown in that case.
                        topics = bundle.getString("TOPICS");
                        String json = bundle.getString("topic_json");
                        Gson gson = new Gson();
                        gson.fromJson(json, List.class);
                        topicIds = bundle.getStringArray("TOPIC_IDS");
                        // getString may return null, so this is guarded before splitting. For
                        // example, "Sales,Hiring" becomes two tags, replacing any tags already
                        // shown because of the false argument.
                        if (topics != null && !TextUtils.isEmpty(topics)) {
                            String[] topicArr = topics.split(",");
                            etQuestionTags.setTags(topicArr, false);
                        }
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select question topics again.");
                }
            }
        } else if (requestCode == 112 && resultCode == RESULT_CANCELED) {
            videoPath = "";
            this.bmpThumb = null;
            this.thumbImageUri = null;
            llVideoThumb.setVisibility(View.GONE);
            if (selectedOption.equalsIgnoreCase("CAMERA"))
                checkPermissions(Permission.CAMERA, "CAMERA");
            else
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
        }
    }

    /**
     * Invoked when the user makes a selection in the Asked Permissions alert.
     *
     * @param requestCode  Code used to get the result back.
     * @param permissions  Permissions which were passed.
     * @param grantResults Results of the permissions request.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each granted case resumes selectVideo, and a denial only shows a short toast with no
        // retry.
        switch (requestCode) {
            case 105: {
                // The three results are read in the order requested under 105: CAMERA,
                // RECORD_AUDIO, WRITE_EXTERNAL_STORAGE.
                if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    selectVideo("CAMERA");
                } else {
                    Toast.makeText(context, "Permission denied for Camera or Recording audio or Storage.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 106: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    selectVideo("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied for Gallery.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The camera opens the recorder through Navigator with 109. The gallery uses ACTION_PICK on
     * MediaStore videos inside a chooser, with 110. Any other source value does nothing.
     */
    public void selectVideo(String source) {
        if (source.equalsIgnoreCase("CAMERA")) {
            // open record video screen
            Bundle bundle = new Bundle();
            bundle.putInt("REQUEST_CODE", 109);
            Navigator.startNewActivity(context, new RecordVideoScreenActivity(), bundle, 109);
        } else if (source.equalsIgnoreCase("GALLERY")) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");

            startActivityForResult(Intent.createChooser(intent, "Choose answer using"), 110);
        }

    }

    /**
     * A question containing ';' is rejected here and the button re-enabled so the user can edit
     * it. Otherwise the current videoPath is passed on for upload.
     */
    private void startUploadVideoService() {
        String videoCompressedPath;
        if (etQuestion.getText().toString().contains(";")) {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            AlertUtils.showSimpleAlert(context, "", getResources().getString(R.string.special_char_error));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                videoCompressedPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/VID_" + System.currentTimeMillis() + ".mp4";
            }else
                videoCompressedPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/VID_" + System.currentTimeMillis() + ".mp4";

            setUploadServiceData(videoPath);
        }
    }

    /**
     * Packs every field the upload service needs into extras and starts the service, then sends
     * the user home while the upload continues in the service. The progress dialog is dismissed
     * here, as this screen is left behind.
     */
    private void setUploadServiceData(String videoFilePath) {
        Intent intent = new Intent(context, UploadService.class);
        // Are you answering the question?
        intent.putExtra("doIWantToAnswer", isMyOwnProfile);

        intent.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        // add data required at service
        intent.putExtra("video_path", videoFilePath);
        // Both a null Uri and the empty Uri stored after a failed storeImage produce an empty
        // "thumbnail" extra.
        if(this.thumbImageUri != null && !TextUtils.isEmpty(this.thumbImageUri.toString()))
            intent.putExtra("thumbnail", this.thumbImageUri.toString());
        else intent.putExtra("thumbnail", "");
        intent.putExtra("question", etQuestion.getText().toString().replace(";", ","));
        // Spaces become commas, so "sales hiring" is sent as "sales,hiring".
        intent.putExtra("keywords", etKeyWords.getText().toString()
                .replace(" ", ",").trim());
        intent.putExtra("answer", etAnswer.getText().toString().trim());
        intent.putExtra("topic_id", topicIds);
        intent.putExtra("topics", topics);

        intent.putExtra("hasVideo", hasVideo);
        intent.putExtra("external_link", etExternalLink.getText().toString().trim());
        intent.putExtra("self_answering", true);
        intent.putExtra("question_id", "");
        intent.putExtra("notiId", Constants.getNotificationID());
        // start service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            startForegroundService(intent);
        } else {
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            startService(intent);
        }
        progressUtils.dismissProgressDialog();
        // redirect to home screen
        Intent intent1 = new Intent(context, HomeScreenActivity.class);
        // Clear activities above home and start in a new task without animation
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent1);
    }

    /**
     * Builds the payload for asking another user; unlike the upload path, no answer, video or
     * external link is included. Keywords and topic ids are set only when their tag fields hold at
     * least one tag, and otherwise stay unset in the model.
     */
    public void setAskQuestionApiData() {
        QuestionsModel questionsModel = new QuestionsModel();
        questionsModel.setQuestion(etQuestion.getText().toString().replace(";", ",").trim());
        questionsModel.setUser_id(userId);
        questionsModel.setWorkspace_id(Pref.getValue(context, "workSpaceId", ""));
        questionsModel.setEnterprise_id(Pref.getValue(context, "enterprise_id", ""));
        if (etKeyWords.getTags().size() > 0)
            questionsModel.setKeywords(etKeyWords.getText().toString()
                    .replace(" ", ",").trim());
        if (etQuestionTags.getTags().size() > 0)
            questionsModel.setTopic_id(topicIds);

        callAskQuestionAPI(questionsModel);
    }

    /**
     * The request runs through APICalls, and its callback hands the raw object, cast to a Retrofit
     * Response of CommonResponse, to the response handler.
     */
    public void callAskQuestionAPI(QuestionsModel questionsModel) {
        APICalls calls = new APICalls(context);
        calls.callAskQuestionAPI(context, questionsModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setAskQuestionAPIResponseData((Response<CommonResponse>) response);
            }
        });
    }

    /**
     * Every branch dismisses the progress dialog and re-enables the post button before showing
     * anything. A 200 with a body shows the server message, and its OK opens home on tab 2. A 410
     * shows the server message and logs out on OK. Any other code shows the server's "message"
     * field, or the generic response_error when the body is missing or not parseable JSON.
     */
    private void setAskQuestionAPIResponseData(Response<CommonResponse> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            if (response.body() != null) {
                alertDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), alertClickListener);
            } else {
                if (response.errorBody() != null) {
                    try {
                        // A 200 without a parsed body falls back to the error body's "message"
                        // field.
                        JSONObject json = new JSONObject(response.errorBody().string());
                        String msg = json.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            if (response.errorBody() != null) {
                try {
                    JSONObject json = new JSONObject(response.errorBody().string());
                    String msg = json.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut(null);
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            btnPost.setEnabled(true);
            btnPost.setAlpha(1f);
            if (response.errorBody() != null) {
                try {
                    JSONObject json = new JSONObject(response.errorBody().string());
                    String msg = json.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);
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
     * Hold the most recently shown alerts so the click listeners can dismiss them. Each is
     * assigned as its alert is shown, before its button can be tapped.
     */
    private Dialog permissionDialog,alertDialog;

    /**
     * Closes the settings-permission alert and opens this app's system settings page, where the
     * user can grant a permission that was denied forever.
     */
    private final View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * Runs after a successful ask. It closes the alert and opens home with SELECTED_TAB 2, using
     * the same stack-clearing flags as the upload path.
     */
    private final View.OnClickListener alertClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            Intent intent = new Intent(context, HomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("SELECTED_TAB", 2);
            startActivity(intent);
        }
    };
}
