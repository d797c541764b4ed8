// Stand-in for com.wonderkiln.camerakit.CameraKitVideo (CameraKit for Android). Not the real
// library; see CameraView for what the stand-in does.
package com.wonderkiln.camerakit;

import java.io.File;

/**
 * A finished video capture.
 */
public class CameraKitVideo {

    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        this.videoFile = videoFile;
    }

    /** The file the video was written to. */
    public File getVideoFile() {
        return videoFile;
    }
}
