/*
 * Caches the container, logo, name and join button of one workspace row, each looked up once when
 * the row view is created.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class SeeWorkSpaceYouCanJoinListViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constWorkspaceSelection;
    public ImageView ivWorkspaceLogo;
    public TextView tvWorkspaceName,tvJoinButton;

    public SeeWorkSpaceYouCanJoinListViewHolder(View itemView) {
        super(itemView);
        // These three ids are the same ones the workspace selection holder reads for its row
        // container, logo and name.
        constWorkspaceSelection = itemView.findViewById(R.id.const_work_space_selection_row);
        ivWorkspaceLogo = itemView.findViewById(R.id.img_work_space_selection_work_space_logo);
        tvWorkspaceName = itemView.findViewById(R.id.txt_work_space_selection_work_space_name);
        tvJoinButton = itemView.findViewById(R.id.txt_work_space_selection_join_button);
    }
}
