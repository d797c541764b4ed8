// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API). Not
// the real library; see YouTubePlayerFragment for what the stand-in does (it never hands out a
// player).
package com.google.android.youtube.player;

/**
 * A YouTube player.
 */
public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    /** Loads a video's thumbnail and waits for the user to start it. */
    void cueVideo(String videoId);

    /** Player control styles. */
    enum PlayerStyle {
        /**
         * Only MINIMAL here; the library's PlayerStyle also has DEFAULT and CHROMELESS.
         */
        MINIMAL
    }

    /** Something that hands out players (the fragment). */
    interface Provider {
    }

    /** Told how YouTubePlayerFragment.initialize ended, on the main thread. */
    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
