package com.dallalin.app.controller.activity;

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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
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
import com.dallalin.app.network.responseModel.GetAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * set ui components initial state and functionality on it
 * Answer Video player screen related data is handled
 */
public class AnswerPlayerScreenController extends BaseActivity {
    public ImageView ivBack;
    public ImageView ivMenu;
    public TextView tvFavCount;
    public TextView tvComment;
    public TextView tvUpvote;
    public TextView tvQuestion;
    public LinearLayout llFav;
    public LinearLayout llUpvote;
    public LinearLayout llComment;
    public LinearLayout llShare;
    public LinearLayout ll_options;
    public ImageView ivUserImage;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public TextView tvVideoNotAvailable;
    public ImageView ivClose;
    public ImageView ivUpvote;
    public TextView btnComment;

    public BottomSheetBehavior bottomSheetBehavior;
    public FrameLayout frameBottomSheet;
    public EditText etComment;
    public RecyclerView rvComments;
    public CommentsListAdapter commentsListAdapter;

    String answerID = "", workspaceId = "";
    public boolean playWhenReady = true;
    public int currentWindow = 0;
    public long playbackPosition = 0;

    public String videoPath = "";

    public boolean playingBeforeComment = false;

    private QuestionsEntity answerObj;

    private List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();

    public LinearLayout llViewLink;
    public String externalLink = "";

    public ImageView ivFav;
    public ImageView ivCommentProfileImage;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * this method is for to get&set the data of particular answer
     * navigate from question details or question answered or question recorded
     * to visible ui its state and data
     * on ui display answer video is played
     */
    public void getBundleData() {
        // getBundleData picks one of four entry modes from the intent: a serialized answer object
        // under "answer", a question or answer id pair under "question_id", a local or remote
        // "videoPath" for plain preview, or a bare "question_id" extra outside the bundle. Only
        // the first and third start playback directly; the id modes start playback once the detail
        // response arrives.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null && bundle.containsKey("answer")) {
                String qObj = bundle.getString("answer");
                // The "answer" extra is a JSON string of QuestionsEntity, so any field renamed on
                // that model must keep the same JSON key on the sending screen or it will arrive
                // as its default value here.
                answerObj = new Gson().fromJson(qObj, QuestionsEntity.class);
                if (!TextUtils.isEmpty(answerObj.getAsked_from_profile())) {
                    Glide.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(answerObj.getAsked_from_profile())
                            .into(ImageUtils.getRoundedImageTarget(context, ivUserImage, 150));
                }
                tvQuestion.setText(answerObj.getQuestion());
                tvFavCount.setText(String.valueOf(answerObj.getFavorite_count()));
                tvComment.setText(String.valueOf(answerObj.getComment_count()));
                tvUpvote.setText(String.valueOf(answerObj.getUpvote_count()));

                videoPath = answerObj.getVideo_url();
                answerID = answerObj.getAnswer_id();
                Log.d("videoPath: ", "----" + videoPath);
                if (answerObj.isIs_favourite()) {
                    ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                } else {
                    ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_white));
                }

                if (TextUtils.isEmpty(answerObj.getExternal_link())) {
                    llViewLink.setVisibility(View.GONE);
                } else {
                    externalLink = answerObj.getExternal_link();
                }
                // Playback starts only after videoPath is assigned, because initializePlayer does
                // nothing while the path is empty.
                initializePlayer();

            } else if (bundle != null && bundle.containsKey("question_id")) {
                LogM.e("question_id: " + bundle.getString("question_id"));
                String questionId = bundle.getString("question_id");
                workspaceId = bundle.getString("workspace_id");
                answerID = bundle.getString("answer_id");
                // An empty question id means the caller only knows the answer id, so the answer is
                // fetched first and its question id is then used for the detail call.
                if (!questionId.equals("")) {
                    setGetAnswerDetailAPIData(questionId);
                } else {
                    callAnswerDetailAPI(answerID);
                }
            } else if (bundle != null && bundle.containsKey("videoPath")) {

                // The preview mode has no network call to end the progress dialog, so it is
                // dismissed here before playback begins.
                progressUtils.dismissProgressDialog();
                videoPath = bundle.getString("videoPath");
                // Favorite, upvote, comment and share all need an answer object and an answer id,
                // which this mode never sets, so the whole options row is hidden.
                ll_options.setVisibility(View.GONE);
                initializePlayer();
            } else {
                // This branch reads "question_id" straight from the intent extras rather than from
                // the bundle, for callers that put the id at the top level.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    LogM.e("question_id: " + getIntent().getStringExtra("question_id"));
                    String questionId = getIntent().getStringExtra("question_id");
                    workspaceId = Pref.getValue(context, "workSpaceId", "");
                    setGetAnswerDetailAPIData(questionId);
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                }
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_something_went_wrong_with_recording),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    /**
     * this method creates the option menu and shows it on ui
     * with view external link and report options
     */
    public void createMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        final PopupMenu popup = new PopupMenu(ctw, ivMenu);
        // PopupMenu hides item icons by default; reflection reaches its private "mPopup" helper
        // and calls setForceShowIcon(true). Any failure is caught and the menu still opens, only
        // without icons.
        try {
            // force the popup to show item icons through its internal helper
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Only one field is named "mPopup", so the loop stops at the first match.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.getMenuInflater().inflate(R.menu.popup_menu_answer_player, popup.getMenu());

        // Item index 1 is taken to be the view link entry in popup_menu_answer_player; reordering
        // that menu resource changes which item is hidden here.
        if (TextUtils.isEmpty(answerObj.getExternal_link())) {
            popup.getMenu().getItem(1).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == (R.id.answer_menu_report)) {
                    Toast.makeText(context, "Report submitted.", Toast.LENGTH_SHORT).show();
                } else if (item.getItemId() == (R.id.answer_menu_view_link)) {
                    Toast.makeText(context, "Link is copied.", Toast.LENGTH_SHORT).show();
                }
                // Returning true marks every click as handled, including ids not matched above.
                return true;
            }
        });
        popup.show();
    }

    /**
     * this method is for share data by intent
     */
    public void share() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text embeds the question and the deep link from answerObj, so sharing needs
        // answerObj to have been set by the bundle or by a detail response.
        intent.putExtra(Intent.EXTRA_TEXT, "Looking for " + answerObj.getQuestion() + " \n\nCheck out answer here: " + answerObj.getDeep_link());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_answer)));
    }

    /**
     * this method is for view and open link by intent
     */
    public void viewLink() {
        String url = externalLink;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * this method is for favorite other's answer
     * it is a trigger method which call onclick event on user interaction with it
     * for to fatch data using retrofit interface helps
     */
    public void favoriteAns() {
        setFavoriteAnswerAPIData();
    }

    public void hideSystemUi() {
        // These flags give an immersive full screen: content is laid out under the status and
        // navigation bars, which stay hidden and only reappear briefly after a swipe from the
        // edge.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * this method is for construct media source for the play media content
     * in itemized manner using exo player
     */
    public MediaSource buildMediaSource(Uri uri) {
        // The user agent is built from the app name string so every media request names this app.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, getResources().getString(R.string.app_name)));
        MediaItem mediaSource = MediaItem.fromUri(uri);
        // The source is always built as HLS, so videoPath must point to an HLS playlist; other
        // formats will reach onPlayerError and show the not available message.
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaSource);
    }

    /**
     * this method is for set media source on the exoplayer and prepare it
     */
    public void initializePlayer() {
        // An empty path means there is nothing to play yet, for example while the video is still
        // uploading; the player is then left unprepared.
        if (!TextUtils.isEmpty(videoPath)) {
            MediaSource mediaSource1 = buildMediaSource(Uri.parse(videoPath));
            // The saved play state, window and position are applied before prepare so that a
            // player rebuilt after releasePlayer resumes where it stopped rather than from the
            // start.
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
            // The two false arguments keep the stored position and state instead of resetting them
            // when preparing.
            player.prepare(mediaSource1, false, false);
        }
    }

    /**
     * this method validate user entered comment on answer video data
     * and sends it to the server
     */
    public void validateData() {
        if (validateComment()) {
            setCreateCommentAPIData();
        }
    }

    /**
     * this method release the exoplayer and stop playing media video content
     */
    public void releasePlayer() {
        // The guard lets releasePlayer be called more than once; after the first call the player
        // field is null.
        if (player != null) {
            // The play state, position and window are copied out before release because they
            // cannot be read from a released player, and initializePlayer reads them back on the
            // next start.
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();

            player.release();
            // The field is cleared so later code sees that no player exists; a new player must be
            // assigned before initializePlayer runs again.
            player = null;
        }
    }

    /**
     * add text watcher event and perform operation on comment box
     */
    public TextWatcher commentTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace alone does not count as text, so a comment of only spaces leaves the send
            // button dimmed at half alpha and not clickable.
            if (s.toString().trim().length() > 0) {
                btnComment.setAlpha(1f);
                btnComment.setClickable(true);
            } else {
                btnComment.setAlpha(.5f);
                btnComment.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };


    /**
     * validation manager is to check editext data must be fill data
     */
    private boolean validateComment() {
        // This check runs before every create comment call, so an empty box shows an inline error
        // and focuses the field instead of sending a request.
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * bottomSheetBehavior callback for the comments bottom sheet
     * clears the comment error and hides the keyboard on state change and slide
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // The stale empty comment error is cleared each time the sheet is fully opened.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                etComment.setError(null);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Any drag of the sheet clears the error and closes the keyboard, so the keyboard does
            // not stay over the player while the sheet moves.
            etComment.setError(null);
            hideKeyboard();
        }
    };

    /**
     * this method is for call getanswerdetails api
     * set its data on server with interface support
     * get value of question_id and workspace_id for to pass into model class for further opration
     */
    public void setGetAnswerDetailAPIData(String questionId) {
        HashMap<String, String> map = new HashMap<>();
        // A null workspace id, which happens when the bundle had no "workspace_id", falls back to
        // the workspace stored in preferences; an empty string is sent as is.
        if(workspaceId==null){
            map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        }else {
            map.put("workspace_id", workspaceId);
        }


        map.put("question_id", questionId);
        callGetAnswerDetailsAPI(map);
    }

    /**
     * this method is for call favorite api
     * set its data on server with interface support
     * get value of answer_id and workspace_id for to pass into model class for further opration
     */
    public void setFavoriteAnswerAPIData() {
        HashMap<String, String> map = new HashMap<>();
        // Favorite, upvote, comment and comment list calls always use the workspace from
        // preferences and the current answerID, so they only reach the right answer after answerID
        // has been filled in by the bundle or by a detail response.
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("answer_id", answerID);
        callFavoriteAnswerAPI(map);
    }

    /**
     * this method is for call upvote api
     * set its data on server with interface support
     * get value of answer_id and workspace_id for to pass into model class for further opration
     */
    public void setUpVoteAnswerAPIData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerID);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteAnswerAPI(map);
    }

    /**
     * this method is for call createcomment api
     * set its data on server with interface support
     * get value of answer_id,comment and workspace_id for to pass into model class for further opration
     */
    private void setCreateCommentAPIData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerID);
        // The comment is trimmed before sending, matching the text watcher rule that surrounding
        // whitespace does not count.
        map.put("comment", etComment.getText().toString().trim());
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callCreateCommentAPI(map);
    }

    /**
     * this method is for call getcomment api
     * set its data on server with interface support
     * get value of answer_id and workspace_id for to pass into model class for further opration
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerID);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callGetCommentsListAPI(map);
    }

    /**
     * this method is for hit getanswerdetail server call using retrofit
     * its take data from server endpoint url and for success case on response
     * handler method is setGetAnswerDetailsAPIResponseData()
     */
    public void callGetAnswerDetailsAPI(HashMap<String, String> map) {
        new APICalls(context).callGetAnswerDetailsAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The callback hands back an untyped Object, so the cast here must match the type
                // that APICalls returns for this endpoint.
                setGetAnswerDetailsAPIResponseData((Response<AnswerOfQuestionResponseModel>) response);
            }
        });
    }

    /**
     * this method is for hit favorite api server call using retrofit
     * its take data from server endpoint url and for success case on response
     * handler method is setFavoriteAnswersAPIResponseData()
     */
    public void callFavoriteAnswerAPI(HashMap<String, String> map) {
        new APICalls(context).callFavoriteAnswersAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setFavoriteAnswersAPIResponseData((Response<CommonResponse>) response);
            }
        });
    }

    /**
     * this method is for hit upvote api server call using retrofit
     * its take data from server endpoint url and for success case on response
     * handler method is setUpVoteAnswersAPIResponseData()
     */
    public void callUpVoteAnswerAPI(HashMap<String, String> map) {
        new APICalls(context).callUpVoteAnswersAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) response);
            }
        });
    }

    /**
     * this method is for hit createcomment api server call using retrofit
     * its take data from server endpoint url and for success case on response
     * handler method is setCreateCommentAPIResponseData()
     */
    private void callCreateCommentAPI(HashMap<String, String> map) {
        new APICalls(context).callCreateCommentAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) response);
            }
        });
    }

    /**
     * this method is for hit getcomment api server call using retrofit
     * its take data from server endpoint url and for success case on response
     * handler method is setCommentsAPIResponseData()
     */
    private void callGetCommentsListAPI(HashMap<String, String> map) {
        new APICalls(context).callGetCommentsAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCommentsAPIResponseData((Response<CommentsResponseModel>) response);
            }
        });
    }

    /**
     * this method is for call getanswer detail server call using retrofit
     * its take data from server endpoint url and for success case on response
     * handler method is setAnswerAPIResponseData()
     */
    private void callAnswerDetailAPI(String answerID) {
        String auth_token = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerID);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        // The token is sent with a "Bearer " prefix; an empty stored token still produces "Bearer
        // " with nothing after it.
        map.put("jwt_token", "Bearer " + auth_token);

        new APICalls(context).callGetAnswerAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setAnswerAPIResponseData((Response<GetAnswerResponseModel>) response);
            }
        });
    }

    /**
     * this method is for to get&set the data of particular answer
     * call getanswer server api with success case on response get
     * call getanswerdetail method for to hit getanswerdetail server api method
     */
    private void setAnswerAPIResponseData(Response<GetAnswerResponseModel> response) {
        // Only a 200 status loads the answer; any other code dismisses the progress dialog and
        // shows the generic error text.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            GetAnswerResponseModel getAnswerResponseModel = response.body();
            QuestionsEntity questionObj = getAnswerResponseModel.getData().getQuestion();
            // answerObj is set from this response before the detail call so menu and share code
            // have an answer object while the detail request is in flight.
            answerObj = questionObj;
            // This chains into the detail call, which then sets answerID, the counts, the link and
            // the video path.
            setGetAnswerDetailAPIData(questionObj.getQuestion_id());
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }


    /**
     * this method is for to get&set the data of particular answer
     * set response data for answer having successcase with set data
     * on ui to visible answers list on ui display
     */
    private void setGetAnswerDetailsAPIResponseData(Response<AnswerOfQuestionResponseModel> response) {
        // A body exists only for a successful HTTP response, so errors are read from errorBody in
        // the else branch; the status inside the body is checked separately.
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                answerObj = response.body().getData().getQuestion();
                // The answer the screen was opened for (answerID), else the first; the list is
                // expected to hold at least one answer.
                AnswerOfQuestionResponseModel.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel answers = response.body().getData().getAnswers().get(0);
                for (AnswerOfQuestionResponseModel.DataEditAnswerResponseModel.AnswersEditAnswerResponseModel answer : response.body().getData().getAnswers()) {
                    if (answer.getAnswerId().equals(answerID)) answers = answer;
                }
                // answerID is set to the id of the answer shown, and every later favorite,
                // upvote and comment call uses this value.
                answerID = answers.getAnswerId();
                // answerObj holds the question here; the favorite toggle counts from the answer's.
                answerObj.setFavorite_count(answers.getFavoriteCount());
                answerObj.setIs_favourite(Boolean.TRUE.equals(answers.isIsFavourite()));
                tvFavCount.setText(String.valueOf(answers.getFavoriteCount()));
                tvComment.setText(String.valueOf(answers.getCommentCount()));
                tvUpvote.setText(String.valueOf(answers.getUpvoteCount()));

                videoPath = answers.getVideoUrl();
                Log.d("videoPath: ", "----" + videoPath);
                // An empty video URL means the upload has not finished; the alert is shown and
                // initializePlayer below then skips playback.
                if (videoPath.equals("")) {
                    AlertUtils.showSimpleAlert(context, "", "Video uploading is in progress");
                }

                if (TextUtils.isEmpty(answers.getExternalLink())) {
                    llViewLink.setVisibility(View.GONE);
                } else {
                    llViewLink.setVisibility(View.VISIBLE);
                    // externalLink is kept only when non empty, so viewLink is reachable only
                    // through the visible link row.
                    externalLink = answers.getExternalLink();
                }


                if (!TextUtils.isEmpty(answers.getAnswerByProfile())) {
                    Glide.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(answers.getAnswerByProfile())
                            .into(ImageUtils.getRoundedImageTarget(context, ivUserImage, 150));
                }
                tvQuestion.setText(answerObj.getQuestion());
                initializePlayer();

            } else if (response.errorBody() != null) {
                try {
                    JSONObject obj = new JSONObject(response.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);
                } catch (IOException | JSONException er) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    er.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // For a 400 response the server message from the error body is shown when it parses;
            // any other failure code shows the generic error text.
            if (response.code() == 400) {

                if (response.errorBody() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);
                    } catch (IOException | JSONException er) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        er.printStackTrace();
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
     * this method handles the favorite api response
     * on success the favorite state is toggled on the model and on view
     * with favorite filled or white icon and the fav count incremented or decremented
     */
    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // The count and icon are flipped locally from the state already held in answerObj
                // rather than read back from the server; for example a count of 4 on an
                // unfavorited answer becomes 5 and the filled icon.
                int fav_count = answerObj.getFavorite_count();
                if (answerObj.isIs_favourite()) {
                    tvFavCount.setText(String.valueOf(fav_count - 1));

                    answerObj.setIs_favourite(false);
                    // The model is updated together with the view so that the next toggle starts
                    // from the new count and state.
                    answerObj.setFavorite_count(fav_count - 1);
                    ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_white));
                } else {
                    tvFavCount.setText(String.valueOf(fav_count + 1));

                    answerObj.setIs_favourite(true);
                    answerObj.setFavorite_count(fav_count + 1);
                    ivFav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                }
            } else if (response.errorBody() != null) {
                try {
                    JSONObject obj = new JSONObject(response.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);
                } catch (IOException | JSONException er) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    er.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {

                if (response.errorBody() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);
                    } catch (IOException | JSONException er) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        er.printStackTrace();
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
     * this method handles the upvote api response
     * on success the server message is shown and tvupvote is set to the returned upvote count
     */
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                // Unlike favorite, the upvote count shown is the one returned by the server, so
                // repeated taps always display the server total.
                int upvote_count = response.body().getData().getUpvoteCount();
                tvUpvote.setText(String.valueOf(upvote_count));
            } else if (response.errorBody() != null) {
                try {
                    JSONObject obj = new JSONObject(response.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);
                } catch (IOException | JSONException er) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    er.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {

                if (response.errorBody() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);
                    } catch (IOException | JSONException er) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        er.printStackTrace();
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
     * this method handles the createcomment api response
     * on success the comments list is reloaded, the comment box cleared
     * and the comment count incremented
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // The comment list is reloaded from the server so the new comment appears, and
                // that reload also expands the bottom sheet.
                setGetCommentsAPIData();
                etComment.setText("");
                // The comment count is read back from the label text, so the label must always
                // hold a plain integer; for example "7" becomes "8".
                int comment_count = Integer.parseInt(tvComment.getText().toString());
                tvComment.setText(String.valueOf(comment_count + 1));
            } else if (response.errorBody() != null) {
                try {
                    JSONObject obj = new JSONObject(response.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);
                } catch (IOException | JSONException er) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    er.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {

                if (response.errorBody() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);
                    } catch (IOException | JSONException er) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        er.printStackTrace();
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
     * this method handles the getcomment api response
     * on success the comments are shown in the list and the bottom sheet is expanded
     */

    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                comments = response.body().getData().getComments();
                // A new layout manager and adapter are built on every load, replacing the previous
                // list entirely.
                rvComments.setLayoutManager(new LinearLayoutManager(context));
                commentsListAdapter = new CommentsListAdapter(context, comments);
                rvComments.setAdapter(commentsListAdapter);
                // The sheet is opened only after the list is set, so it never expands showing the
                // old comments.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            } else if (response.errorBody() != null) {
                try {
                    JSONObject obj = new JSONObject(response.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);
                } catch (IOException | JSONException er) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    er.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {

                if (response.errorBody() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);
                    } catch (IOException | JSONException er) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        er.printStackTrace();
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
     * exoplayer listener showing progress while buffering
     * and the not available message on player error
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Buffering shows the progress dialog and ready hides it; ended and idle states leave
            // the dialog as it was.
            if (state == Player.STATE_BUFFERING) {
                progressUtils.showProgressDialog();
            } else if (state == Player.STATE_READY) {
                progressUtils.dismissProgressDialog();
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Any playback error, including a non HLS source or an unreachable URL, only shows the
            // not available message; the player is not released here.
            tvVideoNotAvailable.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {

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
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {

        }
    };
}
