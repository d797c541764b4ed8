/*
 * Screen listing blocked users, with paging and unblocking. The controller superclass owns the
 * list, layout manager, scroll listener and API calls, while this class binds the views, wires up
 * the adapter and passes unblock taps back to the controller. An adapter data observer switches
 * between the empty-state text and the list, and the first request is made once the adapter is
 * attached.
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
import com.dallalin.app.controller.activity.BlockedUsersScreenController;
import com.dallalin.app.ui.adapter.BlockUsersListAdapter;

public class BlockedUsersScreenActivity extends BlockedUsersScreenController implements View.OnClickListener, BlockUsersListAdapter.BlockedUsersInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));

        setContentView(R.layout.activity_blocked_users_screen);

        initView();
    }

    /**
     * This method will initialize all view control.
     */
    private void initView() {
        tvNoBlockedUsers = (TextView) findViewById(R.id.txt_blocked_users_no_profiles);
        rvBlockedUsers = (RecyclerView) findViewById(R.id.rc_blocked_users_people_list);
        tvTitle = (TextView) findViewById(R.id.txt_blocked_users_title);
        ivBack = (ImageView) findViewById(R.id.img_blocked_users_back);

        rvBlockedUsers.setLayoutManager(blockedProfilesLayoutManager);
        rvBlockedUsers.setItemAnimator(new DefaultItemAnimator());

        // The adapter shares profilesList with the controller and takes this activity as its
        // BlockedUsersInterface, so unblock taps come back through onUnBlockedProfileListener.
        blockedProfilesListAdapter = new BlockUsersListAdapter(context, profilesList, this);

        // Only onChanged is overridden, so the empty view updates on notifyDataSetChanged but not
        // on item-range notifications such as notifyItemRemoved. The observer is registered before
        // the first request is made.
        blockedProfilesListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (profilesList.size() == 0) {
                    tvNoBlockedUsers.setVisibility(View.VISIBLE);
                    rvBlockedUsers.setVisibility(View.GONE);
                } else {
                    tvNoBlockedUsers.setVisibility(View.GONE);
                    rvBlockedUsers.setVisibility(View.VISIBLE);
                }
            }
        });

        rvBlockedUsers.setAdapter(blockedProfilesListAdapter);
        // The scroll listener and the isPagination flag belong to the controller; the flag is set
        // to false before the first request below.
        rvBlockedUsers.addOnScrollListener(paginationScrollListener);

        isPagination = false;

        setBlockedProfilesAPIData();

        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_blocked_users_back:
                finish();
                break;
        }
    }

    @Override
    public void onUnBlockedProfileListener(String unBlockId, int position) {
        // The adapter supplies the profile id and its list position, and both are passed to the
        // controller's unblock call.
        setUnBlockProfileAPIData(unBlockId, position);
    }
}
