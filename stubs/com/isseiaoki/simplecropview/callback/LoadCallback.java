// Stand-in for com.isseiaoki.simplecropview.callback.LoadCallback (SimpleCropView). Not the real
// library, which is not served here; see CropImageView for what the stand-in does.
package com.isseiaoki.simplecropview.callback;

/**
 * Told, on the main thread, whether CropImageView.load showed the image.
 */
public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
