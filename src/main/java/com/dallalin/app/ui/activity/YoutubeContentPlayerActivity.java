/*
 * Plays one YouTube video full screen. onCreate sets the layout and initView finds the back image,
 * the message view and the player fragment. getBundleData then either starts the player or shows
 * the message. Setting up the player is asynchronous: on success the video is only cued, and on
 * failure the message is shown. The back image is the only view wired to onClick and simply closes
 * the screen.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

/**
 * Full-screen player for the YouTube video of a video step, opened from MediaContentActivity and
 * DallalinCourseChecklistActivity. The bundle's "stepId" holds the YouTube video id
 * (MediaContentActivity.extractYTId), not a step id. When there is no id, or no player can be had,
 * "Video not available" shows in place of the video.
 */
public class YoutubeContentPlayerActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    TextView tvVideoNotAvailable;
    /**
     * A framework fragment from the layout; a player comes from it only after initialize succeeds.
     */
    YouTubePlayerFragment youtubeFragment;

    /**
     * YouTube id of the video to play.
     */
    String videoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_youtube_content_player);
        initView();
    }

    private void initView() {
        //Find Views
        ivBack = findViewById(R.id.img_youtube_player_back);
        tvVideoNotAvailable = findViewById(R.id.txt_youtube_player_not_available);
        // The YouTube fragment is a framework fragment, so it is found through the framework
        // fragment manager, as in MediaContentActivity.
        youtubeFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_player_fragment);

        //Set Data
        getBundleData();

        //Listener
        ivBack.setOnClickListener(this);
    }

    /**
     * Reads the video id and starts the player; without an id the not available message shows.
     */
    private void getBundleData() {
        // A missing "stepId" gives null, which TextUtils.isEmpty treats like an empty id, so the
        // message is shown instead.
        videoId = getIntent().getBundleExtra("bundle_data").getString("stepId");
        if (!TextUtils.isEmpty(videoId)) {
            initializePlayer();
        } else {
            tvVideoNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the fragment for a player and cues the video on it, as the step editor does; the user
     * starts playback from the player's controls.
     */
    private void initializePlayer() {
        // The call returns at once, and one of the two listener methods runs later with the
        // outcome.
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // cueVideo loads the video and waits, unlike loadVideo, which would start playback
                // at once.
                player.cueVideo(videoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                // For example SERVICE_MISSING when the YouTube app is not on the device.
                Log.d("youTubeInitialization:", result.toString());
                tvVideoNotAvailable.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so every other id falls to the
        // default case.
        switch (v.getId()) {
            case R.id.img_youtube_player_back:
                finish();
                break;
            default:
                break;
        }
    }
}
