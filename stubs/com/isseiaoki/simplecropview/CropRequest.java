// Stand-in for com.isseiaoki.simplecropview.CropRequest (SimpleCropView). Not the real library,
// which is not served here; see CropImageView for what the stand-in does.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.CropCallback;

/**
 * Crops an image to the view's frame; made by CropImageView.crop.
 */
public class CropRequest {

    private final CropImageView view;
    private final Uri sourceUri;

    CropRequest(CropImageView view, Uri sourceUri) {
        this.view = view;
        this.sourceUri = sourceUri;
    }

    /**
     * Reads the image at full size, cuts out the frame and hands the result to {@code callback}
     * (on the main thread).
     */
    public void execute(final CropCallback callback) {
        try {
            // Decoding and cropping run on the caller's thread before execute returns, while
            // SimpleCropView does this work on a background thread.
            final Bitmap cropped = view.cropToFrame(view.decode(sourceUri, 0));
            view.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(cropped);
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
