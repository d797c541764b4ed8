/*
 * Caches the container, logo, name and selection mark of one row in a workspace picker list, each
 * looked up once per inflated row.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class WorkSpaceSelectionListViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constWorkspaceSelection;
    public ImageView ivWorkspaceLogo,ivSelection;
    public TextView tvWorkspaceName;

    public WorkSpaceSelectionListViewHolder(View itemView) {
        super(itemView);
        constWorkspaceSelection = itemView.findViewById(R.id.const_work_space_selection_row);
        ivWorkspaceLogo = itemView.findViewById(R.id.img_work_space_selection_work_space_logo);
        tvWorkspaceName = itemView.findViewById(R.id.txt_work_space_selection_work_space_name);
        // Only this lookup differs from the join-list holder; the other three use the same
        // resource ids.
        ivSelection = itemView.findViewById(R.id.img_work_space_selection_right);
    }
}
