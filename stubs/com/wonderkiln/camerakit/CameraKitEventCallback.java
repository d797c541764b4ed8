// Stand-in for com.wonderkiln.camerakit.CameraKitEventCallback (CameraKit for Android). Not the
// real library; see CameraView for what the stand-in does.
package com.wonderkiln.camerakit;

/**
 * Told the result of a capture, on the main thread.
 */
public interface CameraKitEventCallback<T> {

    void callback(T event);
}
