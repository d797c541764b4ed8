/*
 * Shows a bottom tab bar whose tabs depend on the account type and enterprise role stored in Pref,
 * and stacks a fragment for each tab selection. loadFragment adds each fragment on top of the
 * previous one and records the selected tab position as the back-stack entry name. onBackPressed
 * pops an entry and re-selects the tab named by the new top entry. While it does so, it sets
 * restoringTab, so any loadFragment call during that selection adds nothing.
 */
package com.dallalin.app.controller.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.fragments.HomeFragment;
import com.dallalin.app.utils.Pref;

public class HomeScreenController extends BaseActivity {

    public CustomViewPager customViewPager;
    public TabLayout bottomNavigationView;
    /** True while back re-selects the tab of the fragment beneath, which is already loaded. */
    private boolean restoringTab;
    /**
     * Entries 0 to 4 are picked out of order in setupTabIcons, so the array order is not the tab
     * order.
     */
    private int[] tabIcons = {
            R.drawable.ic_selector_menu_home,
            R.drawable.ic_selector_menu_explore,
            R.drawable.ic_selector_menu_collection,
            R.drawable.ic_menu_groups,
            R.drawable.ic_select_menu_todo
    };

    //bottom MainMenu setting
    public void setupTabIcons() {
        // Tabs are rebuilt from scratch, so calling this again after the stored account type
        // changes does not duplicate them.
        bottomNavigationView.removeAllTabs();
        // The workspace-manager and learner account types each get a single tab. Any other type
        // gets five, plus a leading extra tab when an enterprise id is stored and the role is
        // owner or admin.
        if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(R.drawable.ic_selector_menu_collection).setText(context.getString(R.string.bottom_menu_title_collection)));
        } else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(R.drawable.ic_select_menu_todo).setText(context.getString(R.string.bottom_menu_title_todo)));
        } else {
            if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
                if (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner))
                        || Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin))) {
                    bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(tabIcons[0]).setText(context.getString(R.string.bottom_menu_title_explore)));
                }
            }

            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(tabIcons[0]).setText(context.getString(R.string.bottom_menu_title_home)));
            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(tabIcons[4]).setText(context.getString(R.string.bottom_menu_title_todo)));
            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(tabIcons[2]).setText(context.getString(R.string.bottom_menu_title_collection)));
            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(tabIcons[3]).setText(context.getString(R.string.bottom_menu_title_group)));
            bottomNavigationView.addTab(bottomNavigationView.newTab().setIcon(tabIcons[1]).setText(context.getString(R.string.bottom_menu_title_explore)));
        }
    }

    //sub-menu fragment loading
    public void loadFragment(Fragment fragment) {
        // A null fragment, or a call made while a tab is being restored, is ignored.
        if (fragment != null && !restoringTab) {
            // Fragments are added, not replaced, and each one goes on the back stack under the
            // position of its tab. onBackPressed depends on this count and name.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_home_screen_holder, fragment).addToBackStack(String.valueOf(bottomNavigationView.getSelectedTabPosition())).commit();
        }
    }

    @Override
    public void onBackPressed() {

        // While the comment box is open, back only sets the static flag and broadcasts
        // "CommentBox" both system-wide and locally. No fragment is popped.
        if (HomeFragment.isCommentBoxOpen) {
            Intent intent = new Intent("CommentBox");
            intent.putExtra("isCommentBoxOpen", true);
            HomeFragment.isBoardCastCalled = true;
            sendBroadcast(intent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // Example: with entries named "0" then "2", popping removes "2", the new top is "0",
            // and tab 0 is selected.
            getSupportFragmentManager().popBackStackImmediate();
            /*To change tab icon selected on back press, to the tab of the fragment now shown, without loading it again*/
            String tab = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            if (tab != null) {
                // The flag is cleared right after selection, so later tab taps load fragments
                // again.
                restoringTab = true;
                bottomNavigationView.getTabAt(Integer.parseInt(tab)).select();
                restoringTab = false;
            }
        } else {
            //finish activity
            finish();
        }
    }
}
