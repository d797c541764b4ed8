/*
 * Records video from a camera preview and keeps the screen awake while the screen is in use. The
 * camera is started in onResume, stopped in onPause and stopped again in onDestroy. The record
 * button's tag holds the recording state: a true tag stops recording, and any other value goes to
 * the controller's checkPermissions. The back and switch-camera buttons call finish and
 * swapCamera.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.RecordVideoScreenController;
import com.wonderkiln.camerakit.CameraView;

public class RecordVideoScreenActivity extends RecordVideoScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_screen);
        // The keep-screen-on flag is added here in onCreate and cleared in onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    private void initView() {
        //Find Views
        ivBack = findViewById(R.id.img_recording_video_back);
        cameraView = findViewById(R.id.surfaceView_recording_video_camera);
        ivSwitchCamera = findViewById(R.id.img_recording_video_switch_camera);
        ivRecord = findViewById(R.id.img_recording_video_record);
        tvRecordTime = findViewById(R.id.txt_recording_video_record_time);

        //Set Data
        getBundleData();

        //Listener
        ivBack.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When the screen loses focus, stopPlayVideo runs first and then the camera preview is
        // stopped.
        stopPlayVideo();
        cameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts on every resume and stops in onPause.
        cameraView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy stops the camera too, although onPause has normally stopped it already.
        cameraView.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_recording_video_back:
                finish();
                break;
            case R.id.img_recording_video_switch_camera:
                swapCamera();
                break;
            case R.id.img_recording_video_record:
                // Boolean.parseBoolean returns true only for "true", ignoring case, so any other
                // tag text, such as "false", takes the start path.
                if (Boolean.parseBoolean(ivRecord.getTag().toString())) {
                    // Stopping shows the camera switch again, sets the tag back to false and puts
                    // back the record icon before calling stopPlayVideo.
                    ivSwitchCamera.setVisibility(View.VISIBLE);
                    ivRecord.setTag(false);
                    ivRecord.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_record, getTheme()));
                    stopPlayVideo();
                } else {
                    // Starting always goes through checkPermissions instead of starting directly.
                    checkPermissions();
                }
                break;
            default:
                break;
        }
    }
}
