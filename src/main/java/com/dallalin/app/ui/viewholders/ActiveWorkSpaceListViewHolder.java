/*
 * Holds the views of one active-workspace row, found once when the row is created so the adapter
 * can bind the name, logo and selection mark without searching again.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

/**
 * Row in the workspace menu's list of active workspaces, where ivWorkspaceLogoSelection marks the
 * workspace in use and llWorkspaceSelection is the tappable row.
 */
public class ActiveWorkSpaceListViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout llWorkspaceSelection;
    /**
     * ivWorkspaceLogo shows the workspace, and ivWorkspaceLogoSelection is a separate view for the
     * mark of the workspace in use.
     */
    public ImageView ivWorkspaceLogo, ivWorkspaceLogoSelection;
    public TextView tvWorkspaceName;

    public ActiveWorkSpaceListViewHolder(View itemView) {
        super(itemView);
        // The row root itself carries ll_active_work_space_selection.
        llWorkspaceSelection = itemView.findViewById(R.id.ll_active_work_space_selection);
        ivWorkspaceLogo = itemView.findViewById(R.id.img_active_work_space_logo);
        ivWorkspaceLogoSelection = itemView.findViewById(R.id.img_active_work_space_logo_selection);
        tvWorkspaceName = itemView.findViewById(R.id.txt_active_work_space_name);
    }
}
