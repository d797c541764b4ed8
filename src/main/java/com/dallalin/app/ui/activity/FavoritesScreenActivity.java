/*
 * Shows the favorites tabs: it binds the back button, tab layout and pager, then rebuilds the tabs
 * through the controller's setupTabs on every resume.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.FavoritesScreenController;
import com.dallalin.app.ui.adapter.CustomViewPager;

public class FavoritesScreenActivity extends FavoritesScreenController implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen styling with the light primary color is applied before super.onCreate runs.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_screen);
        initView();

    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.img_favorites_back);
        tabsFavorites = (TabLayout) findViewById(R.id.tab_favorites_tabs);
        favoritesCustomPagerContainer = (CustomViewPager) findViewById(R.id.cvp_favorites_pager_container);

        ivBack.setOnClickListener(this);


    }

    /**
     * onResume always follows onCreate, so the views are bound by then. The null check skips tab
     * setup when the tab layout was not found.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tabsFavorites != null) {
            setupTabs();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_favorites_back:
                finish();
                break;
        }
    }

}
