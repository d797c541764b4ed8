/*
 * Shows one user's follower or following list in a paginated RecyclerView. The activity only binds
 * views; the controller it extends owns the list, the layout manager, the scroll listener and the
 * API calls. The adapter and scroll listener must be attached before getBundleData starts the
 * first load, so the first page reaches a list that is already fully wired.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.FollowerFollowingUsersController;
import com.dallalin.app.ui.adapter.FollowerFollowingUsersListAdapter;

/**
 * Followers or followings of a user, as chosen by the bundle from the profile screen. Data,
 * pagination state and API calls come from the controller; this class only wires the views.
 */
public class FollowerFollowingUsersActivity extends FollowerFollowingUsersController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run after super.onCreate so the action bar is available to hide.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));

        // initView looks up views that only exist once this layout is set, so it must come after
        // this call.
        setContentView(R.layout.activity_follower_following_users);

        initView();
    }

    /**
     * This method will initialize all view control.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.img_follower_following_back);
        tvTitle = (TextView) findViewById(R.id.txt_follower_following_title);
        rvFollowersFollowingList = (RecyclerView) findViewById(R.id.rv_follower_following_list);
        tvNoFollowerFollowing = (TextView) findViewById(R.id.txt_follower_following_no_profiles);

        // The layout manager comes from the controller, because its pagination listener watches
        // that same manager.
        rvFollowersFollowingList.setLayoutManager(followerFollowingLayoutManager);
        // The default animator animates rows as they are added, removed or changed in the shared
        // profile list.
        rvFollowersFollowingList.setItemAnimator(new DefaultItemAnimator());

        // The controller handles the row callbacks (profile, favourite, block).
        adapter = new FollowerFollowingUsersListAdapter(context, profilesList, this);
        rvFollowersFollowingList.setAdapter(adapter);
        // This listener is attached before getBundleData runs, so every page after the first is
        // already tracked when the first load starts.
        rvFollowersFollowingList.addOnScrollListener(paginationScrollListener);

        // Reads isFollowersList and userId, sets the title and loads the first page.
        getBundleData();

        // The back arrow is the only view routed to onClick here; row taps go through the adapter
        // to the controller.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other id fall to the default branch and do nothing.
        switch (view.getId()) {
            case R.id.img_follower_following_back:
                finish();
                break;
            default:
                break;
        }
    }
}
