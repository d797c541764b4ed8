/*
 * Previews one video with a SimpleExoPlayer, which must exist before getBundleData runs, because
 * reading the bundle goes straight into initializePlayer. The single media item is prepared and
 * starts itself once buffered. A playback error only reveals tvVideoNotAvailable.
 */
package com.dallalin.app.controller.activity;

import android.os.Bundle;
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
     * Reads VIDEO_PATH and REQUEST_CODE from the bundle and starts the preview.
     */
    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        videoPath = bundle.getString("VIDEO_PATH");
        // getInt gives 0 when REQUEST_CODE is missing.
        requestCode = bundle.getInt("REQUEST_CODE");
        initializePlayer();
    }

    /**
     * Sets the video on the player and prepares it; playback starts as soon as it is ready. A plain
     * path parses to a URI without a scheme, which ExoPlayer reads as a local file.
     */
    public void initializePlayer() {
        player.setMediaItem(MediaItem.fromUri(videoPath));
        // Set before prepare, so playback begins once the player is ready without a separate start
        // call.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    /**
     * Shows the not available message when the file cannot be played.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Only the message is shown; the player is neither released nor retried here.
            tvVideoNotAvailable.setVisibility(View.VISIBLE);
        }
    };
}
