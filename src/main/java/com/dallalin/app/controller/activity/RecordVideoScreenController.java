/*
 * Records a video with a CameraKit view and returns the file to the screen that asked for it.
 * getBundleData reads the request code and the video-step flag. checkPermissions starts
 * recordVideo only when camera, audio and storage permissions are granted. startRecording writes
 * an mp4 into the app's files directory, while startTimer shows the elapsed time and stops
 * recording at the limit. When the camera delivers the video, the shared seconds field decides the
 * outcome: under 5 elapsed seconds brings up a re-record alert, otherwise the path and the
 * original request code go back through Navigator.setIntentResult.
 */
package com.dallalin.app.controller.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.util.Calendar;

public class RecordVideoScreenController extends BaseActivity {

    public CameraView cameraView;
    public ImageView ivRecord, ivSwitchCamera, ivBack;
    public TextView tvRecordTime;
    public CountDownTimer timer;
    /**
     * Recording limit in seconds: 180 by default, raised to 600 by startRecording when isVideoStep
     * is set, and never lowered again in this code.
     */
    private int totalRecordingTime = 180;
    /**
     * Elapsed seconds, written on each timer tick and read by the capture callback for the
     * minimum-length check. Nothing resets it between recordings, so before the first tick it
     * holds 180 or the previous recording's value.
     */
    public int seconds = 180;
    public boolean isVideoStep = false;

    private Dialog permissionDialog, videoReRecordDialog;
    /**
     * Sent back with the video path.
     */
    private int requestCode;

    public RecordVideoScreenController() {/* Do nothing */}

    /**
     * Initializes the bundle data
     */
    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null) {
            // Without REQUEST_CODE the screen alerts and finishes when the alert is tapped; a null
            // bundle does nothing, so the camera is left unconfigured.
            if (bundle.containsKey("REQUEST_CODE")) {
                requestCode = bundle.getInt("REQUEST_CODE");
                isVideoStep = bundle.getBoolean("isVideoStep");
                initCamera();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Initializes the camera
     */
    public void initCamera() {
        // Sets a fixed bitrate on the camera view before any recording starts.
        cameraView.setVideoBitRate(2090000);
    }

    /**
     * This is used to swap the camera to front and back
     */
    public void swapCamera() {
        if (cameraView.getFacing() == CameraKit.Constants.FACING_FRONT) {
            cameraView.setFacing(CameraKit.Constants.FACING_BACK);
        } else {
            cameraView.setFacing(CameraKit.Constants.FACING_FRONT);
        }
    }

    /**
     * This is used to stop the recording video
     */
    public void stopPlayVideo() {
        // Cancelling the timer stops further ticks and onFinish. Any exception from stopVideo is
        // only logged.
        try {
            if (timer != null) {
                timer.cancel();
            }
            cameraView.stopVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is used to capture the video
     */
    public void startRecording() {
        File mediaStorageDir = getApplication().getExternalFilesDir(null);

        // getExternalFilesDir can return null, in which case the app's internal files directory
        // is used instead.
        if (mediaStorageDir == null) {
            mediaStorageDir = getFilesDir();
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The millisecond timestamp in the name keeps each recording in its own file unless two
        // start within the same millisecond.
        File videoFile = new File(mediaStorageDir.getAbsolutePath() + "/DallaLin_" +
                Calendar.getInstance().getTimeInMillis() + ".mp4");
        Log.d("TAG_CAMERA", "Path: " + videoFile.getAbsolutePath());

        // Has to come before startTimer, which sizes the countdown from totalRecordingTime.
        if (isVideoStep) {
            totalRecordingTime = 600;
        }

        startTimer();

        cameraView.captureVideo(videoFile, video -> {

            // seconds holds the whole time elapsed at the last tick, e.g. 65 for 01:05.
            if (seconds < 5) {
                // The dialog is kept in a field so videoReRecordClickListener can dismiss it.
                videoReRecordDialog = AlertUtils.showSimpleAlert(
                        context, "", getString(R.string.err_msg_video_duration), videoReRecordClickListener);
            } else {
                File videoPath = video.getVideoFile();
                Bundle bundle = new Bundle();
                // The path is passed as a file URI string, not a plain file path.
                bundle.putString("VIDEO_PATH", Uri.fromFile(videoPath).toString());
                bundle.putInt("REQUEST_CODE", requestCode);
                Navigator.setIntentResult(context, bundle);
            }
        });
    }

    /**
     * This is used to track the video recording time
     */
    public void startTimer() {
        // Counts down the whole limit in one-second ticks, for example 180 × 1000 = 180000 ms by
        // default.
        timer = new CountDownTimer(totalRecordingTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with a limit of 180 and 115000 ms left, (180000 − 115000) /
                        // 1000 gives 65 elapsed seconds, shown as 01:05.
                        seconds = (int) ((totalRecordingTime * 1000 - millisUntilFinished) / 1000);
                        Log.e("seconds:::" + seconds, "millisUntilFinished:::" + millisUntilFinished);
                        seconds = (seconds < 0 ? 0 : seconds);
                        // With limits of 180 or 600 seconds, hours stay 0, so minutes and seconds
                        // are all the display needs.
                        int hours = seconds / (60 * 60);
                        int tempMint = (seconds - (hours * 60 * 60));
                        int minutes = tempMint / 60;
                        tvRecordTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", tempMint - (minutes * 60)));

                        // Ticks stop before the limit, so stopping relies on onFinish.
                        if (seconds > totalRecordingTime) {
                            cameraView.stopVideo();
                            ivRecord.setImageResource(R.drawable.ic_record);
                            ivRecord.setTag(false);
                            ivSwitchCamera.setVisibility(View.VISIBLE);
                            timer.cancel();
                        }
                    }
                });

            }

            @Override
            public void onFinish() {
                // Stops the camera once the countdown ends.
                stopPlayVideo();
            }
        }.start();
    }

    /**
     * Checks whether all the required permissions are granted or not and asks for permission if not.
     */
    public void checkPermissions() {
        // Below Marshmallow, permissions are granted at install time, so recording starts
        // directly.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, Permission.CAMERA) &&
                    PermissionUtils.isGranted(context, Permission.RECORD_AUDIO) &&
                    PermissionUtils.isGranted(context, Permission.WRITE_EXTERNAL_STORAGE)) {
                recordVideo();
            } else if (!PermissionUtils.isPermissionDeniedForever(context, Permission.CAMERA.toString()) &&
                    !PermissionUtils.isPermissionDeniedForever(context, Permission.RECORD_AUDIO.toString()) &&
                    !PermissionUtils.isPermissionDeniedForever(context, Permission.WRITE_EXTERNAL_STORAGE.toString())) {
                // Request code 105 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
            } else {
                // Reached when any of the three permissions is permanently denied. The dialog's
                // button opens the app's settings screen.
                permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required",
                        "Without permission DallaLin is unable to record video. Allow the permission from the Settings.",
                        openSettingsClickListener);
            }
        } else {
            recordVideo();
        }
    }

    /**
     * This is used to handle the event of recording video
     */
    private void recordVideo() {
        // ivRecord's tag holds the recording state: true while recording, false when idle, set by
        // the idle-reset paths.
        ivSwitchCamera.setVisibility(View.GONE);
        ivRecord.setTag(true);
        ivRecord.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop_record, getTheme()));
        startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 105) {
            // Reads the results by position, in the order requested: camera, audio, storage.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                recordVideo();
            } else {
                Toast.makeText(context, "Permission denied for Camera or Recording audio or Storage.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * To onClick of reRecord video
     */
    private final View.OnClickListener videoReRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Puts the record controls back in their idle state so the user can start again.
            videoReRecordDialog.dismiss();
            ivSwitchCamera.setVisibility(View.VISIBLE);
            ivRecord.setTag(false);
            ivRecord.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_record, getTheme()));
        }
    };

    /**
     * To open the Application Settings screen from settings on button click.
     */
    private final View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses the dialog first, then sends the user to this app's settings so the
            // permissions can be granted there.
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

}
