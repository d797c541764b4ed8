/*
 * Binds the to-do notification row layout to its view holder, but getItemCount always returns 0,
 * so the list shows no rows.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.ui.viewholders.NotificationsToDoListViewHolder;

public class NotificationsToDoListViewAdapter extends RecyclerView.Adapter<NotificationsToDoListViewHolder> {
    Context context;

    public NotificationsToDoListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public NotificationsToDoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_todo, parent, false);
        return new NotificationsToDoListViewHolder(view);
    }

    /**
     * Nothing is bound; with a count of zero, RecyclerView never asks for this anyway.
     */
    @Override
    public void onBindViewHolder(NotificationsToDoListViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
