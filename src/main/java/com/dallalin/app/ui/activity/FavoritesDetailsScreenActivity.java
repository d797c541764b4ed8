/*
 * Applies full-screen mode, inflates the favorites detail layout and assigns the frame holder
 * before the controller reads the bundle data.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.FavoritesDetailsScreenController;

public class FavoritesDetailsScreenActivity extends FavoritesDetailsScreenController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_details_screen);
        initView();
    }


    private void initView() {
        flHolder = (FrameLayout) findViewById(R.id.frame_favorites_holder);
        getBundleData();
    }

}
