/*
 * Sets up the favorites screen's tabs. setupTabs colours the tab indicator with the primary
 * colour, attaches a FavoritesTabsViewPagerAdapter to the pager, and links the TabLayout to the
 * pager so the tabs follow the adapter's pages. The adapter uses
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page's fragment is resumed.
 */
package com.dallalin.app.controller.activity;

import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.adapter.FavoritesTabsViewPagerAdapter;

public class FavoritesScreenController extends BaseActivity {

    public ImageView ivBack;
    public TabLayout tabsFavorites;
    public CustomViewPager favoritesCustomPagerContainer;


    public void setupTabs() {
        tabsFavorites.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, context.getTheme()));
        FavoritesTabsViewPagerAdapter adapter = new FavoritesTabsViewPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context);
        favoritesCustomPagerContainer.setAdapter(adapter);
        tabsFavorites.setupWithViewPager(favoritesCustomPagerContainer);
    }
}
