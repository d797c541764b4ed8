// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API). Not the real library; see YouTubePlayerFragment for what the stand-in does.
package com.google.android.youtube.player;

/**
 * Why a YouTube player could not be made.
 */
public enum YouTubeInitializationResult {

    /** The YouTube app, which provides the player, is not on the device. */
    SERVICE_MISSING
}
