package com.dallalin.app.controller.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallalin.app.ui.activity.BaseActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Activity controller for the preview of a recorded or picked video. It plays the file named by
 * VIDEO_PATH with ExoPlayer; the screen then returns the path, or a retake request, to the caller
 * with the REQUEST_CODE it was started with.
 */
public class RecordedVideoPlayerScreenController extends BaseActivity {

    public PlayerView playerView;
    public SimpleExoPlayer player;
    public TextView tvRetakeButton, tvUseVideoButton, tvVideoNotAvailable;

    /**
     * The video to preview: a file path or a file:// or content:// URI string, as the callers pass
     * it.
     */
    public String videoPath = "";
    public int requestCode;

    public RecordedVideoPlayerScreenController() {/* Do nothing */}

    /**
     * Reads VIDEO_PATH and REQUEST_CODE from the bundle and starts the preview. Without a path
     * there is nothing to play and the not available message is shown.
     */
    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null && bundle.containsKey("VIDEO_PATH")) {
            videoPath = bundle.getString("VIDEO_PATH");
            requestCode = bundle.getInt("REQUEST_CODE");
            initializePlayer();
        } else {
            tvVideoNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the video on the player and prepares it; playback starts as soon as it is ready.
     */
    public void initializePlayer() {
        // An empty path leaves the player unprepared.
        if (!TextUtils.isEmpty(videoPath)) {
            // A plain path parses to a URI without a scheme, which ExoPlayer reads as a local file.
            player.setMediaItem(MediaItem.fromUri(Uri.parse(videoPath)));
            player.setPlayWhenReady(true);
            player.prepare();
        }
    }

    /**
     * Shows the not available message when the file cannot be played, and hides it again once
     * the player is ready.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                tvVideoNotAvailable.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            tvVideoNotAvailable.setVisibility(View.VISIBLE);
        }
    };
}
