// Stand-in for com.isseiaoki.simplecropview.callback.SaveCallback (SimpleCropView). Not the real
// library, which is not served here; see CropImageView for what the stand-in does.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Told, on the main thread, where the image was saved or why saving failed.
 */
public interface SaveCallback {

    void onSuccess(Uri uri);

    void onError(Throwable e);
}
