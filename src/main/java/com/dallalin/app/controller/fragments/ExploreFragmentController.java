/*
 * Hosts the explore screen's tab strip and view pager, and turns typing in the search box into a
 * delayed search on the current tab. Each text change stores the text and reschedules one shared
 * Runnable on a Handler, so only the last change before a 1.5-second pause reaches a search call.
 * The Runnable chooses profile, topic or answer search from the pager's current index and calls
 * the static SearchInterface, which must be set before the first search fires. setupTabs needs the
 * views and context assigned before it runs.
 */
package com.dallalin.app.controller.fragments;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.adapter.ExploreFragmentTabsViewPagerAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;

public class ExploreFragmentController extends BaseFragment {

    public TabLayout tabLayout;
    public CustomViewPager customViewPager;
    public ExploreFragmentTabsViewPagerAdapter viewPagerAdapter;
    /**
     * Static, so one listener is shared by every instance; it is read when the delayed search
     * fires, not when the text changes.
     */
    public static SearchInterface searchInterface;
    public LinearLayout llFavorites, llSearchBox;
    public ImageView ivEnterprise, ivWorkSpaceLogo, ivNotificationsButton, ivSearchButton, ivProfile;
    public TextView tvNotificationCount, tvClear;
    public EditText etSearchText;
    String searchText = "";
    final Handler handler = new Handler();

    public interface SearchInterface {
        void searchTopic(String searchText);

        void searchProfile(String searchText);

        void searchAnswer(String searchText);
    }

    Runnable runnable = () -> {
        // Index 0 searches profiles, 1 topics and 2 answers; any other index runs no search.
        switch (customViewPager.getCurrentItem()) {
            case 0:
                searchInterface.searchProfile(searchText);
                break;

            case 1:
                searchInterface.searchTopic(searchText);
                break;

            case 2:
                searchInterface.searchAnswer(searchText);
                break;
        }
    };

    public TextWatcher searchTextListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence ch, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            searchText = s.toString();
            // Removing before reposting keeps at most one search pending: typing a and then b
            // within 1.5 s cancels the search for a and runs a single search for ab.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);
        }
    };

    public void setupTabs() {
        tabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, context.getTheme()));

        viewPagerAdapter = new ExploreFragmentTabsViewPagerAdapter(getChildFragmentManager(), 1, context);
        customViewPager.setAdapter(viewPagerAdapter);

        // Call this after setAdapter so the tabs are built from the adapter and stay in step with
        // the pager.
        tabLayout.setupWithViewPager(customViewPager);
    }
}
