/*
 * Builds a tabbed notifications screen: setupTabs tints the tab indicator with the primary colour,
 * gives the pager a NotificationTabsViewPagerAdapter and links the TabLayout to that pager.
 */
package com.dallalin.app.controller.activity;

import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.adapter.NotificationTabsViewPagerAdapter;

public class NotificationsScreenController extends BaseActivity {

    public CustomViewPager notificationsPagerContainer;
    public TabLayout tabsNotifications;
    public ImageView ivBack;

    public NotificationsScreenController() {/*Do nothing*/}

    /**
     * Setups the tabs
     */
    public void setupTabs() {
        tabsNotifications.setSelectedTabIndicatorColor(
                ResourcesCompat.getColor(getResources(), R.color.colorPrimary, context.getTheme()));
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is resumed;
        // the other pages the pager holds stop at started.
        NotificationTabsViewPagerAdapter adapter =
                new NotificationTabsViewPagerAdapter(
                        getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context);
        notificationsPagerContainer.setAdapter(adapter);
        // Builds the tabs from the pager's adapter, which is set on the line above.
        tabsNotifications.setupWithViewPager(notificationsPagerContainer);
    }
}
