/*
 * Wraps a row view for a RecyclerView without looking up any child views.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ProgressbarView extends RecyclerView.ViewHolder {

    public ProgressbarView(View itemView) {
        super(itemView);
    }
}
