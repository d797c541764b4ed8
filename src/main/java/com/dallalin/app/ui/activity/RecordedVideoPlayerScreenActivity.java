/*
 * Plays back a recorded video and returns the user's choice to the caller through
 * Navigator.setIntentResult. "Retake" sends RETAKE true, and "use video" sends the path with
 * RETAKE false; both also send the request code. onCreate only sets the layout: views and the
 * ExoPlayer are built in initView, which is reached from onResume. Player setup depends on the SDK
 * level: on 24 and up onStart initializes an existing player, and below 24 onResume does. onPause
 * releases the player.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.RecordedVideoPlayerScreenController;
import com.dallalin.app.utils.commons.Navigator;

public class RecordedVideoPlayerScreenActivity extends RecordedVideoPlayerScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        // initView is not called here; the first onResume calls it because the player is still
        // null at that point.
        setContentView(R.layout.activity_recorded_video_player_screen);
    }

    private void initView() {
        //Find Views
        playerView = findViewById(R.id.video_view);

        //Create Player
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(playerListener);
        // A timeout of 0 stops PlayerView from hiding its controls on its own, and with
        // hide-on-touch off they stay visible.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);

        tvRetakeButton = findViewById(R.id.txt_video_player_retake_button);
        tvUseVideoButton = findViewById(R.id.txt_video_player_use_video_button);
        tvVideoNotAvailable =  findViewById(R.id.txt_video_player_video_not_available);
        tvVideoNotAvailable.setVisibility(View.GONE);

        //Set Data
        getBundleData();

        //Listener
        tvRetakeButton.setOnClickListener(this);
        tvUseVideoButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and up, onStart only initializes a player that already exists; on the very
        // first start the player is null, so this is skipped.
        if (Util.SDK_INT >= 24 && player != null) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below API 24 with an existing player, onResume calls initializePlayer. In every other
        // case initView runs, which includes the first resume and every resume on API 24 and up.
        // For example, on API 30 a pause and resume goes to onStart's initializePlayer and then to
        // initView, which builds a new player.
        if (Util.SDK_INT < 24 && player != null) {
            initializePlayer();
        } else {
            initView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause; it is non-null here because an earlier onResume
        // built it.
        player.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_video_player_retake_button:
                // The player is stopped and released before the retake result is sent, so playback
                // does not continue behind the caller.
                if (player != null) {
                    player.stop();
                    player.release();
                }
                Bundle retakeBundle = new Bundle();
                retakeBundle.putInt("REQUEST_CODE", requestCode);
                retakeBundle.putBoolean("RETAKE", true);
                Navigator.setIntentResult(context, retakeBundle);
                break;
            case R.id.txt_video_player_use_video_button:
                //Pass Back To The Caller Activity
                Bundle bundle = new Bundle();
                // The request code is sent with the path so the caller can match this result to
                // the request that opened the player.
                bundle.putString("VIDEO_PATH", videoPath);
                bundle.putBoolean("RETAKE", false);
                bundle.putInt("REQUEST_CODE", requestCode);
                Navigator.setIntentResult(context, bundle);
                break;
            default:
                break;
        }
    }
}
