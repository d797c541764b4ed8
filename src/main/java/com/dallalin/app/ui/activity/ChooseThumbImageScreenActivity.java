/*
 * Lets the user pick a video thumbnail from the bitmaps held by the controller. Done encodes the
 * selected bitmap as PNG in Base64, stores it in preferences under VIDEO_THUMB_IMAGE, and returns
 * the video path and request code to the caller through Navigator.setIntentResult. Close returns
 * RESULT_CANCELED. Both buttons read videoGalleryThumbnails at selectedImagePosition, so that
 * index must be valid whenever either one is tapped.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ChooseThumbImageScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

import java.io.ByteArrayOutputStream;

public class ChooseThumbImageScreenActivity extends ChooseThumbImageScreenController implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_thumb_image_screen);

        initView();
    }

    /**
     * This method will initialize all view control.
     */
    private void initView(){
        ivClose = (ImageView)findViewById(R.id.img_choose_thumb_close);
        tvTitle = (TextView) findViewById(R.id.txt_choose_thumb_title);
        tvDoneButton = (TextView)findViewById(R.id.txt_choose_thumb_done_button);
        rcImagesList = (RecyclerView) findViewById(R.id.rc_choose_thumb_image_list);
        ivSelectedImage = (ImageView) findViewById(R.id.image_choose_thumb_selected_image);

        getBundleData();

        ivClose.setOnClickListener(this);
        tvDoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_choose_thumb_close:
                Bitmap bmp = videoGalleryThumbnails.get(selectedImagePosition);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                String base64Thumb = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                // The caller receives RESULT_CANCELED with an empty intent, and the screen then
                // finishes.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.txt_choose_thumb_done_button:
                Bitmap bitmap = videoGalleryThumbnails.get(selectedImagePosition);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The bitmap's bytes are
                // Base64-encoded with DEFAULT flags, which insert line breaks into the string.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                // The thumbnail goes through preferences instead of the result bundle, so the
                // caller must read VIDEO_THUMB_IMAGE from Pref once the result arrives.
                Pref.setValue(context, "VIDEO_THUMB_IMAGE", base64);

                Bundle bundle = new Bundle();
                bundle.putString("VIDEO_PATH",videoPath);
                bundle.putInt("REQUEST_CODE", requestCode);

                // Only the path and request code go back in the result; how the screen ends is
                // left to Navigator.
                Navigator.setIntentResult(context,bundle);
                break;
        }
    }
}
