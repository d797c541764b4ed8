/*
 * Shows the workspaces the user has joined as selectable rows with logo, name and a circle icon
 * that marks the entry's active flag. Clicking a row flips that flag on the model in the shared
 * list, reports the workspace id through launchWorkspaceInterface as selected or removed, then
 * rebinds every row. Any number of rows can be active at once, because a click only touches its
 * own entry.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.ui.viewholders.WorkSpaceSelectionListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class WorkSpaceSelectionListAdapter extends RecyclerView.Adapter<WorkSpaceSelectionListViewHolder> {

    /**
     * Receives the selected or removed workspace id after each click.
     */
    launchWorkspaceInterface workspaceInterface;

    Context context;
    List<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModelList;

    public WorkSpaceSelectionListAdapter(Context context, List<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModels, launchWorkspaceInterface workspaceInterface) {
        this.context = context;
        this.workSpaceInvitationModelList = workSpaceInvitationModels;
        this.workspaceInterface = workspaceInterface;
    }

    @Override
    public WorkSpaceSelectionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_work_space_selection, parent, false);
        WorkSpaceSelectionListViewHolder viewHolder = new WorkSpaceSelectionListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final WorkSpaceSelectionListViewHolder holder, final int position) {
        // The entry is looked up by the holder's adapter position rather than the position
        // argument.
        final JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity invitationModel = workSpaceInvitationModelList.get(holder.getAdapterPosition());

        if (!TextUtils.isEmpty(invitationModel.getWorkspace_logo())) {
            // Clears any tint left by the placeholder branch below, since holders can be rebound
            // after showing a placeholder.
            holder.ivWorkspaceLogo.clearColorFilter();
            //Load Image on ImageView: Cropped Round Corner.
            Glide.with(context).asBitmap()
                    .centerCrop()
                    .load(invitationModel.getWorkspace_logo())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivWorkspaceLogo, 10));
        } else {
            // Without a logo, a rounded placeholder drawable is shown and tinted with the
            // thin-text color.
            holder.ivWorkspaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
            holder.ivWorkspaceLogo.setColorFilter(ContextCompat.getColor(context, R.color.colorTextThin), PorterDuff.Mode.SRC_IN);
        }

        holder.tvWorkspaceName.setText(invitationModel.getName());

        // The icon is derived only from isActive(), so toggling the model and rebinding is enough
        // to update it.
        holder.ivSelection.setImageDrawable(
                invitationModel.isActive()
                        ? ContextCompat.getDrawable(context, R.drawable.ic_work_space_circle_selected)
                        : ContextCompat.getDrawable(context, R.drawable.ic_work_space_circle_unselected)
        );

        holder.constWorkspaceSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is flipped before the callback, so the listener sees the new state: an
                // inactive entry becomes active and triggers onWorkspaceSelectedListener.
                invitationModel.setActive(!invitationModel.isActive());
                if (invitationModel.isActive()) {
                    workspaceInterface.onWorkspaceSelectedListener(invitationModel.getId());
                } else {
                    workspaceInterface.onWorkspaceRemovedListener(invitationModel.getId());
                }

                // Rebinding every row redraws the selection icons from the updated models.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return workSpaceInvitationModelList != null ? workSpaceInvitationModelList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder created for one position is only
        // rebound for that same position.
        return position;
    }

    /**
     * Callbacks for a row's toggle, fired after its model's active flag has changed.
     */
    public interface launchWorkspaceInterface {
        void onWorkspaceSelectedListener(String workspaceId);

        void onWorkspaceRemovedListener(String workspaceId);
    }
}
