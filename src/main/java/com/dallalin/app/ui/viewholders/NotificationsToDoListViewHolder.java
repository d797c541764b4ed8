/*
 * Keeps only the inflated row's root in mView and resolves no child views, so binding code must
 * search the row itself.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NotificationsToDoListViewHolder extends RecyclerView.ViewHolder {

    public final View mView;

    public NotificationsToDoListViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
    }
}
