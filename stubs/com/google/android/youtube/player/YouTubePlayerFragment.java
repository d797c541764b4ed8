// Stand-in for com.google.android.youtube.player.YouTubePlayerFragment (YouTube Android Player
// API). Not the real library: that API was never published to a Maven repository and plays
// videos by binding to the YouTube app on the device, which is absent here. The fragment shows an
// empty black player area, and initialize reports that the YouTube service is missing.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framework fragment (as the app finds it through getFragmentManager) that would hold a
 * YouTube player.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout playerArea = new FrameLayout(inflater.getContext());
        playerArea.setBackgroundColor(Color.BLACK);
        return playerArea;
    }

    /**
     * Asks for a player. No YouTube app can be bound here, so {@code listener} is told, on the
     * main thread after this call returns, that initialisation failed with SERVICE_MISSING.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and the result is always SERVICE_MISSING, whereas the
        // library binds to the YouTube app and reports success with a player when it can.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerFragment.this, YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }
}
