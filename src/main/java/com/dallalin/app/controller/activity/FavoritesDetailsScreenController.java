/*
 * Hosts either a topic detail fragment or a user profile fragment in a single holder, chosen from
 * the intent's "bundle_data" extras. getBundleData picks the fragment, first updating the stored
 * workspace preferences when a profile comes from another workspace. loadFragment then adds it to
 * the holder.
 */
package com.dallalin.app.controller.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.fragments.TopicsDetailFragment;
import com.dallalin.app.ui.fragments.YouFragment;
import com.dallalin.app.utils.Pref;

public class FavoritesDetailsScreenController extends BaseActivity {

    public FrameLayout flHolder;

    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");

            if (bundle != null) {
                // A "topicObj" key takes priority. The profile branch runs only when that key is
                // absent and "user_id" is present; with neither key, nothing is shown.
                if (bundle.containsKey("topicObj")) {
                    loadFragment(TopicsDetailFragment.newInstance(bundle.getString("topicObj"), true));
                } else if (bundle != null && bundle.containsKey("user_id")) {
                    String userId = bundle.getString("user_id");
                    boolean isFavorited = bundle.getBoolean("isFavorited");
                    // The profile counts as the signed-in user's own when the stored "user_id"
                    // matches it, ignoring case.
                    boolean isYouProfile = Pref.getValue(context, "user_id", "").equalsIgnoreCase(userId);

                    // Switch the stored workspace when the profile belongs to another one
                    if (bundle.containsKey("workspace_id")) {
                        String workspaceId = bundle.getString("workspace_id");
                        String workspaceLogo = bundle.getString("workspace_logo");
                        // Switching workspace also clears "workSpaceDetails", which drops the
                        // previous workspace's stored details along with its id and logo.
                        if (!workspaceId.equalsIgnoreCase(Pref.getValue(getBaseContext(), "workSpaceId", ""))) {
                            Pref.setValue(getBaseContext(), "workSpaceId", workspaceId);
                            Pref.setValue(getBaseContext(), "workSpaceImage", workspaceLogo);
                            Pref.setValue(getBaseContext(), "workSpaceDetails", "");
                        }
                    }

                    // userId must be a numeric string here, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    loadFragment(YouFragment.newInstance(isYouProfile, true, Integer.parseInt(userId)));
                }
            }
        }
    }

    public void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added rather than replaced, so each call stacks another fragment in
            // the holder. A null fragment is ignored.
            transaction.add(R.id.frame_favorites_holder, fragment).commit();
        }
    }
}
