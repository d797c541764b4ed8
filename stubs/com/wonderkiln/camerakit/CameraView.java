// Stand-in for com.wonderkiln.camerakit.CameraView (CameraKit for Android). Not the real library:
// it is not served here and needs a camera device. This view shows a black preview area; a
// "recording" runs from captureVideo until stopVideo (or stop), then writes an H.264 MP4 as long as
// the recording was, a small plain frame a second (JCodec), and calls back with it.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * A camera preview that can record video.
 */
public class CameraView extends FrameLayout {

    private int facing = CameraKit.Constants.FACING_BACK;

    private File recordingFile;
    private CameraKitEventCallback<CameraKitVideo> recordingCallback;
    private long recordingStartedAt;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    /** Opens the camera (there is none here: the preview stays black). */
    public void start() {
    }

    /** Closes the camera, first ending a recording in progress as stopVideo does. */
    public void stop() {
        stopVideo();
    }

    /** Which camera is used: CameraKit.Constants.FACING_BACK or FACING_FRONT. */
    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        // The value is only stored and nothing switches, while CameraKit moves the preview to the
        // other lens.
        this.facing = facing;
    }

    /** The bit rate for recorded video, in bits per second (the stand-in's plain frames keep the encoder's own). */
    public void setVideoBitRate(int videoBitRate) {
    }

    /**
     * Starts recording into {@code videoFile}. When the recording ends (stopVideo or stop), the
     * file is written and {@code callback} gets it, on the main thread. A recording already
     * running is ended first.
     */
    public void captureVideo(File videoFile, CameraKitEventCallback<CameraKitVideo> callback) {
        stopVideo();
        recordingFile = videoFile;
        recordingCallback = callback;
        recordingStartedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Ends the recording in progress, if any: writes its file and calls back. Does nothing when
     * not recording. If the file cannot be written, that is logged and the callback is not
     * called.
     */
    public void stopVideo() {
        if (recordingFile == null) {
            return;
        }
        final File file = recordingFile;
        final CameraKitEventCallback<CameraKitVideo> callback = recordingCallback;
        long durationMs = SystemClock.elapsedRealtime() - recordingStartedAt;
        recordingFile = null;
        recordingCallback = null;

        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1);
            // Instead of camera frames, one blank 64 by 48 frame is written for each second begun,
            // and always at least one. At one frame a second, a 2500 ms recording writes frames
            // for seconds 0, 1 and 2, so the video lasts three seconds and the length is rounded
            // up.
            for (long second = 0; second == 0 || second * 1000 < durationMs; second++) {
                encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
            }
            encoder.finish();
        } catch (IOException e) {
            Log.e("CameraView", "Cannot write the recording to " + file, e);
            return;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.callback(new CameraKitVideo(file));
                }
            });
        }
    }
}
