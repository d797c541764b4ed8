/*
 * Supplies a pager with three tabs: profiles, topics and answers. Each tab's fragment is created
 * on demand, and the tab titles are read from string resources through the stored context.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.ExploreFragmentController;
import com.dallalin.app.ui.fragments.ExploreAnswersFragment;
import com.dallalin.app.ui.fragments.ExploreProfilesFragment;
import com.dallalin.app.ui.fragments.ExploreTopicsFragment;

public class ExploreFragmentTabsViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    ExploreFragmentController.SearchInterface searchInterface;

    public ExploreFragmentTabsViewPagerAdapter(FragmentManager fragmentManager, int behavior, Context context) {
        super(fragmentManager, behavior);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when the page at that index needs a new
        // fragment. The index order here must match getPageTitle, so reordering tabs means
        // changing both methods together.
        if (position == 0) {
            return ExploreProfilesFragment.newInstance(false);
        } else if (position == 1) {
            return new ExploreTopicsFragment();
        } else if (position == 2) {
            return new ExploreAnswersFragment();
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the indexes handled in getItem and getPageTitle; any index
        // beyond two yields null from both.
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
