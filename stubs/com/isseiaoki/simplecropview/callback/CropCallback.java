// Stand-in for com.isseiaoki.simplecropview.callback.CropCallback (SimpleCropView). Not the real
// library, which is not served here; see CropImageView for what the stand-in does.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Told, on the main thread, the cropped image or why cropping failed.
 */
public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
