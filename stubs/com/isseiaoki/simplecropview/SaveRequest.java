// Stand-in for com.isseiaoki.simplecropview.SaveRequest (SimpleCropView). Not the real library,
// which is not served here; see CropImageView for what the stand-in does.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.SaveCallback;

/**
 * Writes an image to a Uri; made by CropImageView.save.
 */
public class SaveRequest {

    private final CropImageView view;
    private final Bitmap image;

    SaveRequest(CropImageView view, Bitmap image) {
        this.view = view;
        this.image = image;
    }

    /**
     * Writes the image as a JPEG to {@code saveUri} (a file or content Uri), then tells
     * {@code callback} (on the main thread).
     */
    public void execute(final Uri saveUri, final SaveCallback callback) {
        try {
            // Writing happens on the caller's thread before execute returns, while SimpleCropView
            // saves on a background thread.
            view.write(image, saveUri);
            view.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(saveUri);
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
