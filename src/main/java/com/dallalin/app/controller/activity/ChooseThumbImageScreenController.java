/*
 * Extracts up to ten frames from a video named in the launching intent and lets the user pick one
 * as a thumbnail. getBundleData reads the path and request code from the "bundle_data" extra, then
 * calls getImagesList. getImagesList copies the video to a File via FileUtil and grabs one frame
 * per second with MediaMetadataRetriever. setImagesList shows the first frame and binds the list
 * to a horizontal RecyclerView. An adapter data observer keeps selectedImagePosition and the large
 * preview in step with the adapter's selection.
 */
package com.dallalin.app.controller.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.ChooseThumbImagesListAdapter;
import com.dallalin.app.utils.VideoUtils;
import com.dallalin.app.utils.commons.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseThumbImageScreenController extends BaseActivity {

    public ImageView ivClose, ivSelectedImage;
    public RecyclerView rcImagesList;
    public List<Bitmap> videoGalleryThumbnails = new ArrayList<>();
    public String videoPath = "";
    /**
     * selectedImagePosition starts at 0 to match the first frame shown as the default preview;
     * requestCode is kept from the bundle.
     */
    public int selectedImagePosition = 0, requestCode;
    public TextView tvTitle, tvDoneButton;

    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                // Frames are extracted only when VIDEO_PATH is present; a missing REQUEST_CODE
                // reads as 0, the Bundle default.
                if (bundle.containsKey("VIDEO_PATH")) {
                    videoPath = bundle.getString("VIDEO_PATH");
                    requestCode = bundle.getInt("REQUEST_CODE");
                    getImagesList(videoPath);
                }
            }
        }
    }

    public void getImagesList(String videoPath) {
        // The list is cleared first, so a repeated call replaces the frames instead of appending
        // to them.
        videoGalleryThumbnails.clear();
        if (!TextUtils.isEmpty(videoPath)) {
            long durationOfVideo = VideoUtils.durationOfVideo(context, Uri.parse(videoPath));
            try {
                File videoFile = FileUtil.from(context, Uri.parse(videoPath));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoFile.getAbsolutePath());
                    // The frame count is ten, or the duration value when that is below ten. A
                    // value of 4 gives frames at 0, 1, 2 and 3 seconds, and 25 gives ten frames at
                    // 0 through 9. A value of 0 gives no frames, so get(0) below throws into the
                    // catch and the adapter is never set.
                    int noOfLoop = 10;
                    if (durationOfVideo < 10) {
                        noOfLoop = (int) durationOfVideo;
                    }
                    for (int i = 0; i < noOfLoop; i++) {
                        // getFrameAtTime takes microseconds, so i * 1000000 is i seconds, snapped
                        // to the nearest sync frame.
                        Bitmap bitmap = retriever.getFrameAtTime(i * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        videoGalleryThumbnails.add(bitmap);
                        Log.v("TAG_THUMB_LIST", "Bitmap Array:" + bitmap);
                    }
                    Log.v("TAG_THUMB_LIST", "Bitmap Array:" + videoGalleryThumbnails.get(0));
                    Log.v("TAG_THUMB_LIST", "Bitmap Array:" + videoGalleryThumbnails.size());
                    setImagesList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("TAG_THUMB_LIST", "MediaMetadataRetriever got exception:" + ex);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setImagesList() {
        ivSelectedImage.setImageBitmap(videoGalleryThumbnails.get(0));
        final ChooseThumbImagesListAdapter chooseThumbImagesListAdapter =
                new ChooseThumbImagesListAdapter(context, videoGalleryThumbnails);
        // Only onChanged is overridden, so the preview updates when the adapter signals a full
        // data change, reading its selectedImage index at that moment.
        chooseThumbImagesListAdapter.registerAdapterDataObserver(new
                                                                         RecyclerView.AdapterDataObserver() {
                                                                             @Override
                                                                             public void onChanged() {
                                                                                 selectedImagePosition =
                                                                                         chooseThumbImagesListAdapter.selectedImage;
                                                                                 ivSelectedImage.setImageBitmap(videoGalleryThumbnails.get(
                                                                                         selectedImagePosition));
                                                                             }
                                                                         });
        rcImagesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));
        rcImagesList.setAdapter(chooseThumbImagesListAdapter);
    }

}
