/*
 * Shows notifications in tabs over a CustomViewPager. The back button is the only click this
 * activity handles itself. initView binds the views, sets the pager's offscreen limit and a page
 * listener, then calls setupTabs from the controller superclass. The listener handles one
 * direction only: a page selection selects the matching tab, and the scroll callbacks do nothing.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.NotificationsScreenController;
import com.dallalin.app.ui.adapter.CustomViewPager;

public class NotificationsScreenActivity extends NotificationsScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen setup runs before super.onCreate and before the layout is set.
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_screen);
        initView();
    }

    private void initView() {
        //Find Views
        ivBack = findViewById(R.id.img_notifications_back);
        tabsNotifications = findViewById(R.id.tab_notifications_tabs);
        notificationsPagerContainer = findViewById(R.id.cvp_notifications_pager_container);
        notificationsPagerContainer.setOffscreenPageLimit(0);
        // The listener is set before setupTabs runs, so it is already in place once the tabs and
        // pages are set up.
        notificationsPagerContainer.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page selects the tab at the same index, which assumes tab i and
                // page i match.
                tabsNotifications.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs last, once tabsNotifications and notificationsPagerContainer are bound, because it
        // works with both.
        setupTabs();

        //Listener
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_notifications_back:
                finish();
                break;
            default:
                break;
        }
    }
}
