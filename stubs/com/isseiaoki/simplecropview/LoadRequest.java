// Stand-in for com.isseiaoki.simplecropview.LoadRequest (SimpleCropView). Not the real library,
// which is not served here; see CropImageView for what the stand-in does.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.LoadCallback;

/**
 * Shows an image in a CropImageView; made by CropImageView.load.
 */
public class LoadRequest {

    private final CropImageView view;
    private final Uri sourceUri;

    LoadRequest(CropImageView view, Uri sourceUri) {
        this.view = view;
        this.sourceUri = sourceUri;
    }

    /**
     * Reads the image and shows it, then tells {@code callback} (on the main thread).
     */
    public void execute(final LoadCallback callback) {
        try {
            // Decoding runs on the caller's thread before execute returns, while SimpleCropView
            // loads on a background thread.
            final Bitmap image = view.decode(sourceUri, CropImageView.MAX_SHOWN_SIDE);
            view.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(image);
                    callback.onSuccess();
                }
            });
        } catch (final Exception e) {
            view.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }
}
