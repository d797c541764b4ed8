/*
 * Shows workspace invitations as rows with logo, workspace name and inviter, plus an accept button
 * whose look follows each entry's accepted flag. The list reference passed to the constructor is
 * read on every bind and count. A click on accept is passed to the hosting
 * InvitedToWorkspaceListScreenActivity with the row position and invitation id; the adapter itself
 * never changes the accepted flag.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.InvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.viewholders.WorkSpaceInvitationListViewHolder;

import java.util.List;

public class WorkSpaceInvitationListAdapter extends RecyclerView.Adapter<WorkSpaceInvitationListViewHolder> {

    Context context;
    /**
     * Holds the caller's list reference, so changes the caller makes to that list appear on the
     * next bind or count.
     */
    List<InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModelList;

    public WorkSpaceInvitationListAdapter(Context context, List<InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModels) {
        this.context = context;
        this.workSpaceInvitationModelList = workSpaceInvitationModels;
    }

    @Override
    public WorkSpaceInvitationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_work_space_invitation, parent, false);
        WorkSpaceInvitationListViewHolder viewHolder = new WorkSpaceInvitationListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final WorkSpaceInvitationListViewHolder holder, final int position) {
        // Read by the bound position, which the click listener below also captures.
        final InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity invitationModel = workSpaceInvitationModelList.get(position);

        // The logo is requested only when its URL is non-empty; otherwise the image view is left
        // untouched.
        if (!TextUtils.isEmpty(invitationModel.getWorkspace_logo())) {
            Glide.with(context)
                    .load(invitationModel.getWorkspace_logo())
                    .into(holder.ivWorkspaceLogo);
        }

        holder.tvWorkspaceName.setText(invitationModel.getName());
        holder.tvInvitedBy.setText(invitationModel.getInvited_by());

        // Accepted invitations get a dimmed, disabled button. Other rows get the layout's original
        // button state back.
        if (holder.tvAcceptButton.getTag() == null) {
            // The tag is written only when it is still null, which happens on the holder's first
            // bind, before any "accepted" text replaces the label. Later binds of the same holder
            // can then restore that first label.
            holder.tvAcceptButton.setTag(holder.tvAcceptButton.getText());
        }
        if (invitationModel.isInvitationAccepted()) {
            holder.tvAcceptButton.setText(context.getString(R.string.accepted));
            holder.tvAcceptButton.setAlpha(0.5f);
            holder.tvAcceptButton.setEnabled(false);
        } else {
            // The cast holds because the tag was filled from getText(), which returns a
            // CharSequence.
            holder.tvAcceptButton.setText((CharSequence) holder.tvAcceptButton.getTag());
            holder.tvAcceptButton.setAlpha(1f);
            holder.tvAcceptButton.setEnabled(true);
        }

        // A new listener is attached on every bind, so it always carries this bind's position and
        // model.
        holder.tvAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any other Context type the click does nothing.
                if (context instanceof InvitedToWorkspaceListScreenActivity) {
                    ((InvitedToWorkspaceListScreenActivity) context).setAcceptInvitationAPIData(position, invitationModel.getId());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return workSpaceInvitationModelList != null ? workSpaceInvitationModelList.size() : 0;
    }


}
