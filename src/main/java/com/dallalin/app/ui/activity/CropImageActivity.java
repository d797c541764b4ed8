package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.CropImageController;

/**
 * This class represents a CropImage Activity having UI and logic implementation related to that
 */

public class CropImageActivity extends CropImageController implements View.OnClickListener {

    /**
     * This is a overridden method which is called when the activity becomes in the starting position.
     *
     * @param savedInstanceState bundle (Type: Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen mode is set before super.onCreate, unlike the other screens, so the window
        // flags are in place before any content is attached.
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        initView();
    }

    /**
     * This function assign the values of all the views from xml,
     * assign onClickListener of Button or ImageView
     */
    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        tvCropButton = (TextView) findViewById(R.id.txt_crop_image_crop_button);
        tvCancelButton = (TextView) findViewById(R.id.txt_crop_image_cancel_button);

        // Bundle data is read after the views are bound, because the image it supplies is loaded
        // into cropImageView.
        getBundleData();

        tvCropButton.setOnClickListener(this);
        tvCancelButton.setOnClickListener(this);
    }

    /**
     * This is a overridden method is used to handle on click events of all widgets
     *
     * @param v : (Type: View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_crop_image_crop_button:
                cropImage();
                // The crop button is disabled after the first tap so a slow crop cannot be started
                // twice.
                tvCropButton.setClickable(false);
                tvCropButton.setAlpha(0.5f);
                break;

            case R.id.txt_crop_image_cancel_button:
                finish();
                break;
        }
    }
}
