/*
 * Reads the path of the video to trim from the launching intent's "bundle_data". If the bundle
 * lacks VIDEO_PATH, it shows an alert whose button closes the screen. If there is no bundle at
 * all, videoPath stays empty and no alert appears.
 */
package com.dallalin.app.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.videoTrimmer.HgLVideoTrimmer;

public class VideoTrimmingController extends BaseActivity {


    public String videoPath = "";
    public HgLVideoTrimmer mVideoTrimmer;

    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null) {
            if (bundle.containsKey("VIDEO_PATH")) {
                videoPath = bundle.getString("VIDEO_PATH");
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }
}
