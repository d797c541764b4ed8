/*
 * Shows one tab of notifications, using the state and loading logic of its controller parent. The
 * constructor and onCreate fix which tab this fragment is. initView binds the views into
 * controller fields and wires two lists, each with its own adapter, layout manager and paging
 * scroll listener. Both lists start hidden, and only this tab's heading is visible. Each onResume
 * resets paging and asks the controller to load again.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.NotificationsAllFragmentController;
import com.dallalin.app.ui.adapter.NotificationsAllListViewAdapter;

/**
 * One tab of the notifications screen: position 0 lists the unread notifications, position 1
 * all of them. Loading, paging and click handling come from the controller.
 */
public class NotificationsAllFragment extends NotificationsAllFragmentController {

    /**
     * The empty constructor is needed so the system can recreate the fragment; position then comes
     * back from the arguments in onCreate.
     */
    public NotificationsAllFragment() {
    }

    /**
     * @param position 0 for the unread tab, 1 for the all tab. It is also stored as an argument so
     *                 a fragment recreated by the pager keeps its tab.
     */
    public NotificationsAllFragment(int position) {
        // Also set directly, so position is right even before onCreate runs.
        this.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments win because a fragment rebuilt through the empty constructor never got the
        // constructor value. A missing key reads as 0, the unread tab.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications_all, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * To initialize the components. Each list gets the controller's layout manager that its
     * pagination listener watches.
     */
    private void initView(View view) {
        llList = (LinearLayout) view.findViewById(R.id.ll_notifications_all_list);
        tvUnreadNotifications = (TextView) view.findViewById(R.id.txt_notifications_all_unread_label);
        rcUnreadList = (RecyclerView) view.findViewById(R.id.rc_notifications_all_unread_list);
        tvReadNotifications = (TextView) view.findViewById(R.id.txt_notifications_all_read_label);
        rcReadList = (RecyclerView) view.findViewById(R.id.rc_notifications_all_read_list);
        tvNoNotifications = (TextView) view.findViewById(R.id.txt_notifications_all_no_notifications);

        rcUnreadList.setLayoutManager(allUnreadNotificationsLayoutManager);
        rcUnreadList.setItemAnimator(new DefaultItemAnimator());
        // The boolean is true for the unread adapter and false for the full list. Each adapter
        // gets the controller list that belongs to its RecyclerView.
        unReadListAdapter = new NotificationsAllListViewAdapter(context, unReadNotificationsList, true, this);
        rcUnreadList.setAdapter(unReadListAdapter);
        rcUnreadList.addOnScrollListener(paginationUnReadNotificationsScrollListener);

        // The full list has its own layout manager and scroll listener, so the two lists page
        // independently.
        rcReadList.setLayoutManager(allNotificationsLayoutManager);
        rcReadList.setItemAnimator(new DefaultItemAnimator());
        readListAdapter = new NotificationsAllListViewAdapter(context, readNotificationsList, false, this);
        rcReadList.setAdapter(readListAdapter);
        rcReadList.addOnScrollListener(paginationScrollListener);

        // Only this tab's list is ever filled, so only its heading is shown.
        tvUnreadNotifications.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        tvReadNotifications.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // Both lists start hidden; the first load is started from onResume.
        rcUnreadList.setVisibility(View.GONE);
        rcReadList.setVisibility(View.GONE);
    }

    /**
     * Reloads the first page each time the tab comes to the front, so a notification read on
     * another screen leaves the unread list when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The controller hides llList after an empty or failed load and never shows it again.
        llList.setVisibility(View.VISIBLE);
        // Both paging fields are reset on every return to the tab, so the load below starts again
        // from page 1.
        isPagination = false;
        currentPage = 1;
        setGetNotificationsListAPIData();
    }
}
