/*
 * Supplies the notification screen's two pager tabs, Unread at position 0 and All at position 1.
 * Each tab is a NotificationsAllFragment constructed with its tab position.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dallalin.app.R;
import com.dallalin.app.ui.fragments.NotificationsAllFragment;

public class NotificationTabsViewPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    /**
     * behavior is passed straight to FragmentStatePagerAdapter, which uses it to set the lifecycle
     * state of off-screen pages.
     */
    public NotificationTabsViewPagerAdapter(FragmentManager fragmentManager, int behavior, Context context) {
        super(fragmentManager, behavior);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Both tabs build the same fragment class; only the position argument differs.
        if (position == 0) {
            return new NotificationsAllFragment(position);
        }
        if (position == 1) {
            return new NotificationsAllFragment(position);
        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.unread);
        }
        if (position == 1) {
            return context.getString(R.string.all);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager asks getItem and getPageTitle only for positions 0 and 1.
        return 2;
    }
}
