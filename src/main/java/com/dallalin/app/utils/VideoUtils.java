/*
 * Reads a video's length from its metadata with MediaMetadataRetriever and releases the retriever
 * on every path.
 */
package com.dallalin.app.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * Video file helpers.
 */
public class VideoUtils {

    /**
     * The length of the video at uri in milliseconds, or 0 when it cannot be read.
     */
    public static long durationOfVideo(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a decimal string of milliseconds, so "90500" becomes 90500 (90.5 s).
            // A missing key gives 0, and a number that fails to parse is caught below.
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // finally runs after either return above; release's own exception is caught so it
                // cannot replace the result.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
