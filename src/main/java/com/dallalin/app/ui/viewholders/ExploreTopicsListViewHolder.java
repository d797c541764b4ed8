/*
 * Caches the topic name and row container of one explore-topic row, plus the root in mView; all
 * three are final and set once.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class ExploreTopicsListViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvTopicName;
    public final LinearLayout llRow;
    public final View mView;

    public ExploreTopicsListViewHolder(View itemView) {
        super(itemView);
        // mView is always the inflated root, while llRow is whichever view in that tree carries
        // ll_explore_topics_row.
        this.mView = itemView;
        this.tvTopicName = (TextView) itemView.findViewById(R.id.txt_row_explore_topics_topic_name);
        this.llRow = (LinearLayout) itemView.findViewById(R.id.ll_explore_topics_row);
    }
}
