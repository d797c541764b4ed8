/*
 * Supplies the to-do tabs, which depend on the stored account_type. A learner gets a single
 * Courses tab, and every other account gets Questions, Courses, Checklists and Steps, in that
 * order. getItem, getCount and getPageTitle each read the preference on their own, so they agree
 * only while it stays unchanged.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallalin.app.R;
import com.dallalin.app.ui.fragments.ToDoChecklistsFragment;
import com.dallalin.app.ui.fragments.ToDoCoursesFragment;
import com.dallalin.app.ui.fragments.ToDoQuestionsFragment;
import com.dallalin.app.ui.fragments.ToDoStepsFragment;
import com.dallalin.app.utils.Pref;

public class ToDoTabsViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    public ToDoTabsViewPagerAdapter(FragmentManager fm, int behavior, Context context) {
        super(fm, behavior);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Compared against the localized learner string; a missing preference reads as "" and
        // yields the four-tab layout.
        if (Pref.getValue(context, "account_type", "").equals(context.getString(R.string.learner))) {
            if (position == 0) {
                return new ToDoCoursesFragment();
            }
        } else {
            if (position == 0) {
                return new ToDoQuestionsFragment();
            } else if (position == 1) {
                return new ToDoCoursesFragment();
            } else if (position == 2) {
                return new ToDoChecklistsFragment();
            } else if (position == 3) {
                return new ToDoStepsFragment();
            }
        }
        // Reached only for positions beyond the count, which getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public int getCount() {
        if (Pref.getValue(context, "account_type", "").equals(context.getString(R.string.learner))) {
            return 1;
        }
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (Pref.getValue(context, "account_type", "").equals(context.getString(R.string.learner))) {
            if (position == 0) {
                return context.getString(R.string.courses);
            }
        } else {
            if (position == 0) {
                return context.getString(R.string.questions);
            } else if (position == 1) {
                return context.getString(R.string.courses);
            } else if (position == 2) {
                return context.getString(R.string.checklists);
            } else if (position == 3) {
                return context.getString(R.string.steps);
            }
        }
        // Null for positions outside the tab set, matching getItem.
        return null;
    }
}
