/*
 * Supplies the two profile tabs: recent answers and asked questions, each created for the given
 * user id. The own-profile flag decides both what is passed to each fragment and which tab titles
 * are used. Only the recent tab receives the answers callback.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.RecentFragmentController;
import com.dallalin.app.ui.fragments.RecentFragment;
import com.dallalin.app.ui.fragments.YouAskedFragment;

public class YouFragmentTabsViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    boolean isMyOwnProfile;
    String userFirstName;
    int userId;
    /**
     * Passed only to RecentFragment.
     */
    RecentFragmentController.RecentAnswersInterface recentAnswersInterface;


    /**
     * The behavior value goes unchanged to FragmentStatePagerAdapter.
     */
    public YouFragmentTabsViewPagerAdapter(FragmentManager fm, int behavior, Context context, boolean isMyOwnProfile, int userId, String userFirstName, RecentFragmentController.RecentAnswersInterface recentAnswersInterface) {
        super(fm, behavior);
        this.context = context;
        this.isMyOwnProfile = isMyOwnProfile;
        this.userId = userId;
        this.userFirstName = userFirstName;
        this.recentAnswersInterface = recentAnswersInterface;
    }

    @Override
    public Fragment getItem(int position) {

        // Both branches build the same two fragments and differ only in the boolean passed for the
        // own-profile case.
        if (!isMyOwnProfile) {

            if (position == 0) return RecentFragment.newInstance(false, userId, recentAnswersInterface);
            else if (position == 1) return YouAskedFragment.newInstance(false, userId);

        } else {
            if (position == 0) return RecentFragment.newInstance(true, userId, recentAnswersInterface);
            else if (position == 1) return YouAskedFragment.newInstance(true, userId);
        }
        // Reached only for positions other than 0 and 1, which getCount never produces.
        return null;
    }

    @Override
    public int getCount() {
        // Both branches give two tabs.
        return isMyOwnProfile ? 2 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (!isMyOwnProfile) {

            // The first name is formatted into the answers title. When viewing another profile,
            // every position other than 0 gets the "you asked" title.
            if (position == 0) return context.getString(R.string.some_ones_answers, userFirstName);
            else return context.getString(R.string.you_asked);

        } else {
            if (position == 0) return context.getString(R.string.recent);
            else if (position == 1) return context.getString(R.string.you_asked);
        }

        // Reached only on the own profile for positions above 1.
        return null;
    }
}
