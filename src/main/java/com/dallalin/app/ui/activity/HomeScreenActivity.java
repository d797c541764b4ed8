/*
 * Builds the main screen, where a tab strip is paired with a swipeable pager, and the chosen tab,
 * the stored account type, the enterprise id and the enterprise role together decide which new
 * fragment goes to loadFragment. onCreate inflates the layout and then initView wires the views.
 * Tab selection and reselection run the same role-based lookup, and a page change selects the
 * matching tab so the two stay in step. Launch extras may then open a user profile fragment or
 * preselect a tab, and for enterprise owners and admins the first tab's view is hidden.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.HomeScreenController;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.fragments.EnterpriseFragment;
import com.dallalin.app.ui.fragments.ExploreFragment;
import com.dallalin.app.ui.fragments.GroupsFragment;
import com.dallalin.app.ui.fragments.HomeFragment;
import com.dallalin.app.ui.fragments.DallalinFragment;
import com.dallalin.app.ui.fragments.ToDoFragment;
import com.dallalin.app.ui.fragments.YouFragment;
import com.dallalin.app.utils.Pref;

import java.util.Objects;

/**
 * bottomNavigationView, customViewPager, context, loadFragment, setFullScreen and setupTabIcons
 * are not declared here and come from HomeScreenController.
 */
public class HomeScreenActivity extends HomeScreenController {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        // Must run before initView, because findViewById there finds nothing until this layout has
        // been set.
        setContentView(R.layout.activity_home_screen);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        bottomNavigationView = findViewById(R.id.btm_nvg_home_screen_bottom_menu);
        customViewPager = findViewById(R.id.cvp_home_screen_container);
        // Links the tab strip to the pager, so picking a tab moves the pager to that page and a
        // swipe changes the selected tab.
        bottomNavigationView.setupWithViewPager(customViewPager);
        customViewPager.setOffscreenPageLimit(0);
        // Preferences are read again on every tab event and never cached, so a changed account
        // type or role takes effect on the next tap. Each event also builds a fresh fragment
        // instance.
        bottomNavigationView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A workspace manager only handles position 0, which opens DallalinFragment. Other
                // positions load nothing here.
                if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
                    if (bottomNavigationView.getSelectedTabPosition() == 0)
                        loadFragment(new DallalinFragment());
                } else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                    if (bottomNavigationView.getSelectedTabPosition() == 0)
                        loadFragment(new ToDoFragment());
                } else {
                    // An empty enterprise_id, which is also the default when the key is missing,
                    // counts as having no enterprise, and the five-position mapping further down
                    // applies.
                    if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
                        if (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) || Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin))) {
                            // EnterpriseFragment takes position 0, so every other page shifts up
                            // by one. For example, with enterprise_id "42" and the owner role,
                            // position 3 opens DallalinFragment, while a user without an
                            // enterprise gets GroupsFragment at 3. A position with no branch loads
                            // nothing.
                            if (bottomNavigationView.getSelectedTabPosition() == 0)
                                loadFragment(new EnterpriseFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 1)
                                loadFragment(new HomeFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 2)
                                loadFragment(new ToDoFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 3)
                                loadFragment(new DallalinFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 4)
                                loadFragment(new GroupsFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 5)
                                loadFragment(new ExploreFragment());
                        } else {
                            // Enterprise members whose role is neither owner nor admin get the
                            // same five positions as users with no enterprise.
                            if (bottomNavigationView.getSelectedTabPosition() == 0)
                                loadFragment(new HomeFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 1)
                                loadFragment(new ToDoFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 2)
                                loadFragment(new DallalinFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 3)
                                loadFragment(new GroupsFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 4)
                                loadFragment(new ExploreFragment());
                        }
                    } else {
                        if (bottomNavigationView.getSelectedTabPosition() == 0)
                            loadFragment(new HomeFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 1)
                            loadFragment(new ToDoFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 2)
                            loadFragment(new DallalinFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 3)
                            loadFragment(new GroupsFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 4)
                            loadFragment(new ExploreFragment());
                    }
                }
            }

            // TabLayout calls this, not onTabSelected, when the current tab is chosen again,
            // including a programmatic selectTab on it. It repeats the same lookup so that the
            // page is reloaded. Change both handlers together or the two paths will open different
            // fragments.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
                    if (bottomNavigationView.getSelectedTabPosition() == 0)
                        loadFragment(new DallalinFragment());
                } else if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                    if (bottomNavigationView.getSelectedTabPosition() == 0)
                        loadFragment(new ToDoFragment());
                } else {
                    if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
                        if (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) || Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin))) {
                            if (bottomNavigationView.getSelectedTabPosition() == 0)
                                loadFragment(new EnterpriseFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 1)
                                loadFragment(new HomeFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 2)
                                loadFragment(new ToDoFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 3)
                                loadFragment(new DallalinFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 4)
                                loadFragment(new GroupsFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 5)
                                loadFragment(new ExploreFragment());
                        } else {
                            if (bottomNavigationView.getSelectedTabPosition() == 0)
                                loadFragment(new HomeFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 1)
                                loadFragment(new ToDoFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 2)
                                loadFragment(new DallalinFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 3)
                                loadFragment(new GroupsFragment());
                            else if (bottomNavigationView.getSelectedTabPosition() == 4)
                                loadFragment(new ExploreFragment());
                        }
                    } else {
                        if (bottomNavigationView.getSelectedTabPosition() == 0)
                            loadFragment(new HomeFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 1)
                            loadFragment(new ToDoFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 2)
                            loadFragment(new DallalinFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 3)
                            loadFragment(new GroupsFragment());
                        else if (bottomNavigationView.getSelectedTabPosition() == 4)
                            loadFragment(new ExploreFragment());
                    }
                }
            }

            // Nothing is torn down here. The next selection just loads a new fragment.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Only page selection is handled. Scroll progress and scroll state changes are ignored.
        customViewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for a position with no tab, which would throw here, so the
                // pager must have no more pages than the strip has tabs.
                bottomNavigationView.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called once the listeners are attached and before launch extras are read, so the
        // SELECTED_TAB selection below goes through the handlers above.
        setupTabIcons();
        // Both extras are honoured only when SELECTED_TAB is present. A from_user_id sent on its
        // own is ignored.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("SELECTED_TAB")) {
            // If the extra holds no int, the default 0 selects the first tab.
            int position = getIntent().getIntExtra("SELECTED_TAB", 0);
            // When from_user_id is present, the requested tab is not selected at all, and the
            // profile fragment is shown on its own.
            if (getIntent().getExtras().containsKey("from_user_id")) {
                String user_id = getIntent().getStringExtra("from_user_id");
                // The profile is added on top of frame_home_screen_holder without replacing
                // anything. Integer.parseInt throws NumberFormatException if the id is null or not
                // a plain integer, for example "abc".
                getSupportFragmentManager().beginTransaction().add(R.id.frame_home_screen_holder, YouFragment.newInstance(false, false, Integer.parseInt(user_id))).commit();
            } else {
                // Selecting the tab that is already current triggers onTabReselected, so a
                // fragment still loads either way.
                bottomNavigationView.selectTab(bottomNavigationView.getTabAt(position));
            }
        }

        // Enterprise owners and admins don't see the first tab
        if (!Pref.getValue(context, "enterprise_id", "").equals("") && (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) || Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin)))) {
            // This only hides the tab's view. The tab stays at index 0, so positions keep the
            // six-tab mapping, and requireNonNull throws if the strip has no tabs.
            Objects.requireNonNull(bottomNavigationView.getTabAt(0)).view.setVisibility(View.GONE);
        }

    }

}
