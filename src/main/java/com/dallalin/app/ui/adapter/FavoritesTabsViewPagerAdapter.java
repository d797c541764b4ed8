/*
 * Builds the same three tabs of profiles, topics and answers as the explore pager, but creates
 * every fragment through newInstance with true. Tab titles come from string resources through the
 * stored context.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallalin.app.R;
import com.dallalin.app.ui.fragments.ExploreAnswersFragment;
import com.dallalin.app.ui.fragments.ExploreProfilesFragment;
import com.dallalin.app.ui.fragments.ExploreTopicsFragment;

public class FavoritesTabsViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    public FavoritesTabsViewPagerAdapter(FragmentManager fragmentManager, int behavior, Context context) {
        super(fragmentManager, behavior);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when a page's fragment has to be created; the index order must
        // match getPageTitle.
        if (position == 0) {
            return ExploreProfilesFragment.newInstance(true);
        } else if (position == 1) {
            return ExploreTopicsFragment.newInstance(true);
        } else if (position == 2) {
            return ExploreAnswersFragment.newInstance(true);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Three pages, matching the three indexes handled above; any other index yields null.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.profiles);
        } else if (position == 1) {
            return context.getString(R.string.topics);
        } else if (position == 2) {
            return context.getString(R.string.answers);
        }
        return null;
    }
}
