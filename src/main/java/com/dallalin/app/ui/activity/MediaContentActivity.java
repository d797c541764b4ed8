/*
 * Lets the user view and replace the video attached to one step. On start it fetches the step's
 * detail and shows the media it already has: an HLS or progressive stream in ExoPlayer, or a cued
 * YouTube video. A new video comes either from a typed link previewed in the YouTube fragment or
 * from a chain of child activities (record or pick, preview, choose a thumbnail) driven through
 * onActivityResult with request codes 109 to 112. Saving sends an item update, and on success
 * starts UploadServiceNew with the file path or link and a stored thumbnail. A 401 from either API
 * call refreshes the token, and retryItemDetail picks which call is then repeated.
 */
package com.dallalin.app.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.StepsModel;
import com.dallalin.app.network.responseModel.CreateItemResponse;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.services.UploadServiceNew;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.VideoUtils;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Constants;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen for attaching a video to one step of a dallalin. The video comes from one of three
 * sources: a YouTube link, a camera recording, or a gallery pick. Despite its name, stepId holds
 * the extracted YouTube video id, so a non-empty stepId means a YouTube link is chosen. A
 * non-empty videoPath means a recorded or picked file is chosen, and the save button decides what
 * to do from these two fields.
 */
public class MediaContentActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTitle, txt_media_save;
    LinearLayout ll_add_video, ll_record_video, ll_browse_gallery, ll_youtube_frame, ll_options;
    EditText edt_youtube_link;
    YouTubePlayerFragment youtubeFragment;
    /**
     * selectedOption is "CAMERA" or "GALLERY" after a tap and decides which source a retake from
     * the preview screen reopens. videoPath holds the local path returned by the child screens and
     * is cleared whenever a YouTube link is previewed.
     */
    public String selectedOption = "", videoPath = "", stepId = "";
    RelativeLayout rl_top;
    ImageView img_thumbnail, img_back, iv_search;
    FrameLayout frame_video_thumb;
    /**
     * bmpThumb is decoded from the thumbnail the chooser screen leaves in preferences and stays
     * null when no file was chosen, in which case setUploadServiceData sends an empty thumbnail.
     * thumbImageUri is set only inside setUploadServiceData.
     */
    public Bitmap bmpThumb;
    public Uri thumbImageUri;
    private Dialog videoProcessDialog, permissionDialog;
    PlayerView VideoContentPlayer;
    public SimpleExoPlayer player;
    ArrayList<ItemsResponseModel> stepItemList;
    /**
     * Indexes stepItemList: the title, the step id in every API call and the 1-based index sent on
     * update all read the entry at this position.
     */
    int selectedPos;
    TextView tvAdd;
    /**
     * mediaDownloadUrl and mediaThumbUrl come from the detail response and, together with content,
     * are handed back to the caller when the processing dialog is closed. They stay empty when the
     * detail request is skipped.
     */
    String dallalinID = "", mediaDownloadUrl = "", mediaThumbUrl = "";
    /**
     * The step's stored link. Empty means no link, and a value containing "m3u8" is treated as an
     * HLS stream rather than a YouTube link.
     */
    String content = "";
    /**
     * Set true before the token refresh that follows a 401 from the detail call, and false before
     * the one that follows a 401 from the update call, so setTokenResponseData knows which request
     * to repeat.
     */
    boolean retryItemDetail = false;

    /**
     * These three values are passed to ExoPlayer on each initializePlayer call. playWhenReady is
     * set false before an already uploaded file is shown so that it loads paused, and the window
     * and position of 0 start playback at the beginning.
     */
    public boolean playWhenReady = true;
    public int currentWindow = 0;
    public long playbackPosition = 0;

    /**
     * A buffering spinner is shown while ExoPlayer loads and dismissed once it is ready; a player
     * error dismisses it and shows the generic error. Every other callback is a no-op.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {

            // Any other state, such as ended or idle, leaves the spinner as it is.
            if (playbackState == Player.STATE_BUFFERING) {
                progressUtils.showProgressDialog();
            } else if (playbackState == Player.STATE_READY) {
                progressUtils.dismissProgressDialog();
            }

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, ContextCompat.getColor(this, com.dallalin.app.R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(com.dallalin.app.R.layout.activity_media_content);

        // initView must run first because getBundleData writes the title into tvTitle and may
        // start calls whose responses touch the views found there.
        initView();
        getBundleData();
    }

    private void initView() {
        tvTitle = findViewById(com.dallalin.app.R.id.txt_appbar_title);
        tvAdd = findViewById(com.dallalin.app.R.id.tvAdd);

        ll_add_video = findViewById(com.dallalin.app.R.id.ll_add_video);
        ll_record_video = findViewById(com.dallalin.app.R.id.ll_record_video);
        ll_browse_gallery = findViewById(com.dallalin.app.R.id.ll_browse_gallery);
        edt_youtube_link = findViewById(com.dallalin.app.R.id.edt_youtube_link);
        txt_media_save = findViewById(com.dallalin.app.R.id.txt_media_save);
        img_thumbnail = findViewById(com.dallalin.app.R.id.img_thumbnail);
        img_back = findViewById(com.dallalin.app.R.id.img_back);
        iv_search = findViewById(com.dallalin.app.R.id.iv_search);
        frame_video_thumb = findViewById(com.dallalin.app.R.id.frame_video_thumb);
        ll_youtube_frame = findViewById(com.dallalin.app.R.id.ll_youtube_frame);
        VideoContentPlayer = findViewById(com.dallalin.app.R.id.content_player_video_view);
        ll_options = findViewById(com.dallalin.app.R.id.ll_options);
        rl_top = findViewById(com.dallalin.app.R.id.rl_top);

        // The options row and the top bar start hidden, and nothing in this class shows them
        // again.
        ll_options.setVisibility(View.GONE);
        rl_top.setVisibility(View.GONE);

        // The resource text is prefixed and parsed as HTML so that markup inside it is rendered in
        // tvAdd.
        String html = getResources().getString(com.dallalin.app.R.string.add_media);
        tvAdd.setText(Html.fromHtml("Add your " + html));

        // YouTubePlayerFragment is a framework fragment, so it is looked up through
        // getFragmentManager rather than a support manager.
        youtubeFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(com.dallalin.app.R.id.youtubeFragment);

        // Only these six views get the click listener; the link field has none, so typing a link
        // does nothing until the search icon or save is tapped.
        ll_record_video.setOnClickListener(this);
        ll_browse_gallery.setOnClickListener(this);
        txt_media_save.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_thumbnail.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    /**
     * Reads the step list, position and parent id from the "bundle_data" extra. When that bundle
     * or its "stepItemList" key is missing, no request is made and the views keep their initial
     * state. selectedPos must be a valid index into the list, or get throws.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");

            if (bundle != null) {
                if (bundle.containsKey("stepItemList")) {
                    stepItemList = bundle.getParcelableArrayList("stepItemList");
                    selectedPos = bundle.getInt("selectedPos");
                    dallalinID = bundle.getString("dallalinID");

                    tvTitle.setText(stepItemList.get(selectedPos).getName());
                    // When the stored "video_step_id" preference equals this step's id, the
                    // media-processing dialog is shown instead of fetching details, and its button
                    // returns to the caller with the media fields still empty.
                    if (Pref.getValue(context, "video_step_id", "").equals(stepItemList.get(selectedPos).getId())) {
                        videoProcessDialog = AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.media_process), videoClickListener);
                    } else {
                        callItemDetailAPI();
                    }
                }
            }
        }
    }

    /**
     * Playback is paused when the screen leaves the foreground. onResume calls play on the same
     * player, which is released only in onDestroy or by the processing dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {

            player.pause();
        }
    }

    /**
     * The response is cast to Response<StepsModel> without a check, so APICalls must deliver that
     * type for this request.
     */
    public void callItemDetailAPI() {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetItemDetailAPI(context, dallalinID, stepItemList.get(selectedPos).getId(), new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setMandatoryCommunityResponseData((Response<StepsModel>) object);
            }
        });
    }

    /**
     * A 200 has four outcomes. An uploaded file with no link plays paused in ExoPlayer, no media
     * at all shows the add-video options, a link without "m3u8" is cued in the YouTube fragment,
     * and a link with "m3u8" plays as HLS. For example, empty content with a download URL takes
     * the first case, and content ending in ".m3u8" takes the last.
     */
    private void setMandatoryCommunityResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {

            progressUtils.dismissProgressDialog();
            content = response.body().getData().getContent();
            mediaThumbUrl = response.body().getData().getMediaThumbURL();
            mediaDownloadUrl = response.body().getData().getMediaDownloadURL();

            // content and mediaDownloadUrl are compared with equals directly, so the response must
            // carry non-null strings for both.
            if (content.equals("")) {
                if (!mediaDownloadUrl.equals("")) {
                    ll_add_video.setVisibility(View.GONE);
                    ll_youtube_frame.setVisibility(View.GONE);
                    VideoContentPlayer.setVisibility(View.VISIBLE);
                    // Only this branch forces playWhenReady to false, so an existing uploaded file
                    // starts paused; the HLS branch below uses the field's current value, which is
                    // true by default.
                    playWhenReady = false;
                    initializePlayer(mediaDownloadUrl);
                } else {
                    ll_add_video.setVisibility(View.VISIBLE);
                    ll_youtube_frame.setVisibility(View.GONE);
                    frame_video_thumb.setVisibility(View.GONE);
                }
            } else {
                if (!content.contains("m3u8")) {
                    setYoutubeVideo(content);
                } else {
                    ll_add_video.setVisibility(View.GONE);
                    ll_youtube_frame.setVisibility(View.GONE);
                    VideoContentPlayer.setVisibility(View.VISIBLE);
                    initializePlayer(content);
                }
            }

        } else if (response.code() == 401) {
            // After a token refresh, setTokenResponseData retries this detail request.
            retryItemDetail = true;
            refreshToken();
        } else {
            // Any other status shows the server's "message" field from the error body, or the
            // generic error text when there is no body or it is not JSON with that field.
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back finishes; the two source rows check permissions before opening a picker; save
        // applies the rules below; the thumbnail opens a full player; the search icon previews a
        // typed link.
        switch (view.getId()) {
            case com.dallalin.app.R.id.img_back:
                finish();
                break;
            case com.dallalin.app.R.id.ll_record_video:
                // selectedOption is set before the permission check so that a later retake from
                // the preview screen reopens this same source.
                selectedOption = "CAMERA";
                checkPermissions(Permission.CAMERA, selectedOption);
                break;
            case com.dallalin.app.R.id.ll_browse_gallery:
                selectedOption = "GALLERY";
                // Gallery access is gated on the storage write permission, which checkPermissions
                // requests with code 106 when it is missing.
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, selectedOption);
                break;
            case com.dallalin.app.R.id.txt_media_save:
                String url = edt_youtube_link.getText().toString();
                // Save cases are checked in order. A typed link that was previewed (so stepId is
                // set), with no file, sends the link. A file with no YouTube id sends an update
                // for the file. Stored content with nothing new just closes. A YouTube id with an
                // empty field, as after loading stored YouTube content, also closes. Otherwise the
                // user is asked to add a video.
                if (edt_youtube_link.getText().length() != 0 && videoPath.equals("") && !stepId.equals("")) {
                    // The link is checked by substring only; the id shown in the preview came from
                    // extractYTId when the link was searched.
                    if (url.contains("embed") || url.contains("watch?v=") || url.contains("youtu.be") || url.contains("youtube.com")) {
                        callUpdateItemAPI();
                    } else {
                        AlertUtils.showSimpleAlert(context, "", "Please enter a valid YouTube link");
                    }
                } else if (!videoPath.equals("") && stepId.equals("")) {
                    callUpdateItemAPI();
                } else if (!content.equals("") && videoPath.equals("") && stepId.equals("")){
                    finish();
                } else if (!(stepId.equals("")) ) {
                    finish();
                } else {

                    AlertUtils.showSimpleAlert(context, "", "Please add a video");
                }

                break;
            case com.dallalin.app.R.id.img_thumbnail:
                // With no stored content, a player opens only for a previewed YouTube id. Stored
                // non-HLS content opens the YouTube player with the id extracted when it loaded,
                // and stored HLS content opens the answer player with the stream URL itself. With
                // no stored content and no YouTube id, the tap does nothing.
                if (content.equals("")) {
                    if (!stepId.equals("")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("stepId", stepId);
                        Navigator.startNewActivity(context, new YoutubeContentPlayerActivity(), bundle, false, false);
                    }
                } else {
                    if (!content.contains("m3u8")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("stepId", stepId);
                        Navigator.startNewActivity(context, new YoutubeContentPlayerActivity(), bundle, false, false);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("videoPath", content);
                        Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle, false, false);
                    }
                }

                break;
            case com.dallalin.app.R.id.iv_search:
                String link = edt_youtube_link.getText().toString();
                // An empty field and non-YouTube text get different alerts. A link that passes is
                // previewed, which sets stepId and clears videoPath so that save sends the link.
                if (!(edt_youtube_link.getText().length() == 0)) {
                    if (link.contains("embed") || link.contains("watch?v=") || link.contains("youtu.be") || link.contains("youtube.com")) {
                        setYoutubeVideo(edt_youtube_link.getText().toString());
                    } else {
                        AlertUtils.showSimpleAlert(context, "", "Please enter a valid YouTube link");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", "Please enter a youtube link");
                }
                break;
        }
    }

    /**
     * An empty or null path is ignored. Each call builds a new player, attaches it to the view and
     * applies the stored play flag and start position. A path containing "m3u8" gets an HLS
     * source; anything else, such as a local file path or a plain media URL, gets a progressive
     * one.
     */
    public void initializePlayer(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            Uri uri = Uri.parse(videoPath);

            if (videoPath.contains("m3u8")) {
                player = new SimpleExoPlayer.Builder(MediaContentActivity.this).build();
                VideoContentPlayer.setPlayer(player);
                player.addListener(playerListener);
                MediaSource mediaSource = buildMediaSource(uri);
                player.setPlayWhenReady(playWhenReady);
                // Seeking before prepare sets where playback starts, which with the defaults 0 and
                // 0 is the start of the first window. Passing false for resetPosition in prepare
                // keeps that seek.
                player.seekTo(currentWindow, playbackPosition);
                player.prepare(mediaSource, false, false);
            } else {
                player = new SimpleExoPlayer.Builder(MediaContentActivity.this).build();
                VideoContentPlayer.setPlayer(player);
                player.addListener(playerListener);
                ProgressiveMediaSource mediaSource = buildExtractMediaSource(uri);
                player.setPlayWhenReady(playWhenReady);
                player.seekTo(currentWindow, playbackPosition);
                player.prepare(mediaSource, false, false);
            }
        }
    }

    /**
     * Both builders use a DefaultDataSourceFactory with a user agent built from the app name, so
     * the same factory type serves network URLs as well as local files and content URIs.
     */
    public MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new
                DefaultDataSourceFactory(context,
                Util.getUserAgent(context, getResources().getString(com.dallalin.app.R.string.app_name)));
        MediaItem mediaItem = MediaItem.fromUri(uri);
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }

    /**
     * Used for every path that is not HLS; ExoPlayer picks the container extractor from the media
     * data itself.
     */
    public ProgressiveMediaSource buildExtractMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new
                DefaultDataSourceFactory(context,
                Util.getUserAgent(context, getResources().getString(com.dallalin.app.R.string.app_name)));
        MediaItem mediaItem = MediaItem.fromUri(uri);
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }

    /**
     * Frees the player's codecs and loading resources when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {

            player.release();
        }
    }

    /**
     * Resumes any existing player, including one that loaded paused with playWhenReady false, so a
     * stored upload starts playing when the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (player != null) {
            player.play();
        }
    }

    // extract the video id from a youtube link
    public static String extractYTId(String ytUrl) {
        String vId = "";
        // The pattern accepts an optional scheme and www, then youtu.be/ or youtube.com/ followed
        // by embed/, v/, watch?v=, or watch? with other parameters before &v=. It captures the
        // next 11 word characters or hyphens as the id. For "youtu.be/abcDEF12345?t=3", group 1 is
        // "abcDEF12345", and the trailing text is allowed by the final optional group.
        Pattern pattern = Pattern.compile(
                "^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.matches()) {
            vId = matcher.group(1);
        } else if (ytUrl.contains("embed")) {
            vId = ytUrl.split("embed/")[1];
        } else if (ytUrl.contains("watch?v=")) {
            vId = ytUrl.split("=")[1];
        } else if (ytUrl.contains("youtu.be")) {
            // A "youtu.be" link with nothing split off after ".be/" leaves the id empty instead of
            // throwing.
            String[] parts = ytUrl.split(".be/");
            if (parts.length > 1) vId = parts[1];
        } else if (ytUrl.contains("v/")) {
            vId = ytUrl.split("v/")[1];
            vId = vId.split("\\?")[0];
        }
        return vId;
    }

    // show the youtube player and cue the linked video
    public void setYoutubeVideo(String ytUrl) {
        // Only the YouTube frame stays visible; the thumbnail frame, the ExoPlayer view and the
        // add-video options are hidden.
        ll_youtube_frame.setVisibility(View.VISIBLE);
        frame_video_thumb.setVisibility(View.GONE);
        VideoContentPlayer.setVisibility(View.GONE);
        ll_add_video.setVisibility(View.GONE);
        // Clearing videoPath and setting stepId here is what switches the save button from a file
        // update to a link update.
        videoPath = "";
        stepId = MediaContentActivity.extractYTId(ytUrl);
        // initialize completes asynchronously, and the success callback reads the stepId field at
        // that time to cue the video. A failure is only logged, leaving the frame visible with no
        // video cued.
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                player.cueVideo(stepId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                // YouTube error
                String errorMessage = result.toString();
                Log.d("youTubeInitialization:", errorMessage);
            }
        });
    }

    /**
     * The request repeats the step's title, the video type, the 1-based position (selectedPos 2
     * sends 3) and the header flag, with empty media URLs.
     */
    public void callUpdateItemAPI() {
        CreateItemResponse request = new CreateItemResponse();
        request.setName(tvTitle.getText().toString());
        request.setType(getString(com.dallalin.app.R.string.video));
        request.setIndex(selectedPos + 1);
        // With no local file, the typed link text is sent as content, not the extracted id. A file
        // update sends empty content and leaves the file itself to the upload service.
        if (videoPath.equals("")) {
            request.setContent(edt_youtube_link.getText().toString());
        } else {
            request.setContent("");
        }
        request.setHeader(stepItemList.get(selectedPos).isIsHeader());
        request.setMediaThumbURL("");
        request.setMediaDownloadURL("");

        APICalls apiCalls = new APICalls(context);

        apiCalls.callUpdateItemAPI(context, dallalinID, stepItemList.get(selectedPos).getId(), request, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setChecklistResponseData((Response<StepsModel>) object);
            }
        });
    }

    /**
     * On 200 the upload service is started; a 401 refreshes the token and then repeats the update.
     */
    private void setChecklistResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            setUploadServiceData();

        } else if (response.code() == 401) {
            // False here makes the retry after the refresh call callUpdateItemAPI, which rebuilds
            // the request from the current fields.
            retryItemDetail = false;
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
            }
        }
    }

    /**
     * The thumbnail bitmap is written to a file so that the service can receive it as a URI
     * string. Without a bitmap, or when the write fails, the extra is the empty string from
     * Uri.parse("").
     */
    private void setUploadServiceData() {
        if (bmpThumb != null) {
            File PngFile = storeImage(bmpThumb);

            if (PngFile != null) thumbImageUri = Uri.fromFile(PngFile);
            else
                thumbImageUri = Uri.parse("");

        } else
            thumbImageUri = Uri.parse("");

        // Most extras come from preferences (workspace, community, refresh token) and from this
        // step. "object" carries the local video path and "s3_url" the link; the branch below
        // fills one and leaves the other empty.
        Intent uploadService = new Intent(context, UploadServiceNew.class);
        uploadService.putExtra("step_id", stepItemList.get(selectedPos).getId());
        uploadService.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        uploadService.putExtra("dallalin_id", dallalinID);
        uploadService.putExtra("community_id", Pref.getValue(context, "community_id", ""));
        uploadService.putExtra("step_type", getString(com.dallalin.app.R.string.video).toLowerCase());
        uploadService.putExtra("refresh_token", Pref.getValue(context, "refresh_token", ""));
        uploadService.putExtra("thumbnail", thumbImageUri.toString());
        // notiId gives each upload its own notification id from Constants.
        uploadService.putExtra("notiId", Constants.getNotificationID());
        if (videoPath.equals("")) {
            uploadService.putExtra("object", "");
            uploadService.putExtra("s3_url", edt_youtube_link.getText().toString());
        } else {
            uploadService.putExtra("object", videoPath);
            uploadService.putExtra("s3_url", "");
        }

        // From Android O, a service started from the background must be started with
        // startForegroundService, and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(uploadService);
        } else {
            startService(uploadService);
        }
        progressUtils.dismissProgressDialog();
        // The dialog stays until its button is tapped, which returns to the caller through
        // videoClickListener.
        videoProcessDialog = AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.media_process), videoClickListener);


    }

    /**
     * Releases the player, closes the dialog and returns content and both media URLs as this
     * screen's result. These hold the values loaded by the detail response, or empty strings when
     * that request was skipped.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {

                player.release();
            }
            videoProcessDialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putString("mediaDownloadUrl", mediaDownloadUrl);
            bundle.putString("mediaThumbUrl", mediaThumbUrl);
            Navigator.setIntentResult(context, bundle);
        }
    };

    /**
     * Sends the stored refresh token; setTokenResponseData handles the reply and decides whether
     * the earlier request runs again.
     */
    public void refreshToken() {
        HashMap<String, String> request = new HashMap<>();
        request.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, request, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object);
            }
        });
    }

    /**
     * On success, both tokens are saved before the retry, so the repeated request runs only after
     * the stored tokens have been replaced.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginResponse = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLoginResponse.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginResponse.getRefreshToken());
            if (retryItemDetail) {
                callItemDetailAPI();
            } else {
                callUpdateItemAPI();
            }

        } else {
            progressUtils.dismissProgressDialog();
            // A failed refresh shows the body's message if one was parsed, the error body's
            // "message" for a 400, and the generic text otherwise; no retry is made.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorMsg = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
            }
        }
    }

    /**
     * Below Android 6, permissions are granted at install, so the picker opens directly.
     * Otherwise, missing permissions are requested with code 105 (camera, audio and storage) or
     * 106 (storage). If a permission was denied permanently, a dialog leads to the app settings
     * instead.
     */
    public void checkPermissions(Permission permission, String option) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (option.equalsIgnoreCase("CAMERA")) {
                    // The camera is granted at this point, so only RECORD_AUDIO decides whether
                    // the recorder opens or the permissions are requested again.
                    if (PermissionUtils.isGranted(context, Permission.RECORD_AUDIO)) {
                        selectVideo("CAMERA");
                    } else {
                        if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                            permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                        } else {
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    105);
                        }
                    }
                } else if (option.equalsIgnoreCase("GALLERY")) {
                    selectVideo("GALLERY");
                }
            } else {
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                } else {
                    if (option.equalsIgnoreCase("CAMERA")) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                105);
                    } else if (option.equalsIgnoreCase("GALLERY")) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                106);
                    }
                }
            }
        } else {
            if (option.equalsIgnoreCase("CAMERA")) {
                selectVideo("CAMERA");
            } else if (option.equalsIgnoreCase("GALLERY")) {
                selectVideo("GALLERY");
            }
        }
    }

    /**
     * Dismisses the permission dialog and opens this app's settings page, where the user can grant
     * what was denied.
     */
    private View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * Recording goes to RecordVideoScreenActivity with request code 109, which is also put in the
     * bundle. The gallery uses a chooser over ACTION_PICK on external video content with code 110.
     * Both results return to onActivityResult.
     */
    public void selectVideo(String option) {
        if (option.equalsIgnoreCase("CAMERA")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isVideoStep", true);
            bundle.putInt("REQUEST_CODE", 109);
            Navigator.startNewActivity(context, new RecordVideoScreenActivity(), bundle, 109);
        } else if (option.equalsIgnoreCase("GALLERY")) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, "Choose answer using"), 110);
        }
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row, and
     * returns null when the query yields no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Only RESULT_OK is handled, so a cancelled child screen leaves this screen unchanged. The
     * chain is 110 (gallery) or 109 (recorder), then 111 (preview, which can ask for a retake),
     * then 112 (thumbnail choice), after which the chosen file plays here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                if (data != null && data.getData() != null) {
                    Uri videoUri = data.getData();
                    long fileSize = 0;
                    // This local videoPath shadows the field, so a gallery pick does not set the
                    // field until the preview screen returns a path under 111.
                    String videoPath = getPath(videoUri);
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        // The size is in KB. If getPath returns null, the size stays 0 and the
                        // file passes the limit below.
                        long file_size = file.length() / 1024;
                        fileSize = file_size;
                        Log.d("file_size: ", file_size + " KB");
                    }
                    VideoUtils.durationOfVideo(context, videoUri);

                    // The limit is 100 * 1024 = 102400 KB, that is 100 MB. A 153600 KB (150 MB)
                    // file fails and shows the size error, while a file of exactly 102400 KB
                    // passes. The preview gets the content URI string, not the resolved path.
                    if (!(fileSize > 100 * 1024)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_PATH", videoUri.toString());
                        bundle.putInt("REQUEST_CODE", 111);
                        Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), bundle, 111);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", getString(com.dallalin.app.R.string.err_msg_video_size));
                    }

                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please select the video again.");
                }
            } else if (requestCode == 109) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("VIDEO_PATH")) {
                        // The recorder's path is stored in the field straight away, before the
                        // preview screen opens.
                        videoPath = bundle.getString("VIDEO_PATH");
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("VIDEO_PATH", videoPath);
                        bundle1.putInt("REQUEST_CODE", 111);
                        Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), bundle1, 111);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            } else if (requestCode == 111) {
                // RETAKE true reopens the source chosen last; RETAKE false with a path moves on to
                // the thumbnail chooser. Any missing extra shows the retry alert.
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("RETAKE")) {
                        if (bundle.getBoolean("RETAKE")) {
                            if (selectedOption.equalsIgnoreCase("CAMERA")) {
                                selectVideo("CAMERA");
                            } else {

                                selectVideo("GALLERY");
                            }
                        } else {
                            if (bundle.containsKey("VIDEO_PATH")) {
                                videoPath = bundle.getString("VIDEO_PATH");
                                LogM.e("video path: " + videoPath);
                                if (videoPath != null) {
                                    // A path starting with "http" skips the thumbnail chooser, and
                                    // nothing further happens, although videoPath keeps that
                                    // value.
                                    if (!videoPath.startsWith("http")) {
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("VIDEO_PATH", videoPath);
                                        bundle1.putInt("REQUEST_CODE", 112);
                                        Navigator.startNewActivity(context, new ChooseThumbImageScreenActivity(), bundle1, 112);
                                    }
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
            } else if (requestCode == 112) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("VIDEO_PATH")) {
                        // stepId is cleared so that save treats this as a file update, not a link.
                        stepId = "";
                        videoPath = bundle.getString("VIDEO_PATH");
                        // The chooser leaves the thumbnail as a data URL in preferences, and
                        // everything after the first comma is the base64 payload. With no comma,
                        // indexOf gives -1, so the whole string is decoded.
                        String imageDataUrl = Pref.getValue(context, "VIDEO_THUMB_IMAGE", "");
                        // Remove the header from the image data URL to get the base64-encoded image data
                        String base64ImageData = imageDataUrl.substring(imageDataUrl.indexOf(",") + 1);
                        // Decode the base64-encoded image data into a byte array
                        byte[] decodedBytes = Base64.decode(base64ImageData, Base64.DEFAULT);

                        Log.d("decodedBytes: ", decodedBytes.length + " ");
                        Log.d("videoPath: ", videoPath + " ");

                        // Create a Bitmap image from the byte array
                        bmpThumb = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        // Calling toString here requires decodeByteArray to have produced a
                        // bitmap, which it does only when the stored bytes form an image.
                        Log.d("bmpThumb: ", "--" + bmpThumb.toString());
                        ll_add_video.setVisibility(View.GONE);
                        ll_youtube_frame.setVisibility(View.GONE);
                        VideoContentPlayer.setVisibility(View.VISIBLE);
                        // The chosen file is then shown in ExoPlayer with the current
                        // playWhenReady, which is true unless showing a stored upload earlier set
                        // it false.
                        initializePlayer(videoPath);
                    } else {
                        AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "Error!", "Something went wrong. Please record or choose the video again.");
                }
            }
        }
    }

    /**
     * Writes the bitmap into the app's external files directory under a name with the current time
     * in milliseconds, so each save makes a new file. Returns null when that directory is
     * unavailable or the write fails.
     */
    private File storeImage(Bitmap image) {
        File directory = getApplication().getExternalFilesDir(null);
        FileOutputStream stream = null;
        // external storage not available
        if (directory == null)
            return null;
        if (!directory.exists())
            directory.mkdirs();

        File pictureFile = new File(directory.getAbsolutePath() + "/dallaLin_thumb_image_" + Calendar.getInstance().getTimeInMillis() + ".jpg");

        try {
            stream = new FileOutputStream(pictureFile);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            pictureFile = null;
            Log.d("TAG", "File not found: " + e.getMessage());

        } catch (IOException e) {
            pictureFile = null;
            Log.d("TAG", "Error accessing file: " + e.getMessage());

        }
        return pictureFile;
    }

}
