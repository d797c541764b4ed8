/*
 * Caches the logo, name, inviter text and accept button of one workspace invitation row, each
 * looked up once when the row view is created.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class WorkSpaceInvitationListViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivWorkspaceLogo;
    public TextView tvWorkspaceName,tvInvitedBy,tvAcceptButton;

    public WorkSpaceInvitationListViewHolder(View itemView) {
        super(itemView);
        // Each id is searched only within this row, so findViewById returns null if the inflated
        // layout lacks it.
        ivWorkspaceLogo = itemView.findViewById(R.id.img_work_space_invitation_work_space_logo);
        tvWorkspaceName = itemView.findViewById(R.id.txt_work_space_invitation_work_space_name);
        tvInvitedBy = itemView.findViewById(R.id.txt_work_space_invitation_work_space_invited_by);
        tvAcceptButton = itemView.findViewById(R.id.txt_work_space_invitation_accept_button);
    }
}
