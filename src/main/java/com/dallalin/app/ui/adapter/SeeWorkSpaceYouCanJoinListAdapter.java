/*
 * Lists workspaces the user can join, one row each with a logo, a name and a join button. Tapping
 * the button reports the row's current adapter position and the workspace id to the
 * JoinWorkSpaceInterface host. Each row returns its own view type.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.SeeWorkspaceYouCanJoinResponseModel;
import com.dallalin.app.ui.viewholders.SeeWorkSpaceYouCanJoinListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class SeeWorkSpaceYouCanJoinListAdapter extends RecyclerView.Adapter<com.dallalin.app.ui.viewholders.SeeWorkSpaceYouCanJoinListViewHolder> {

    Context context;
    /**
     * May be null. getItemCount treats null as an empty list.
     */
    List<SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO> workSpaceInvitationModelList;
    JoinWorkSpaceInterface joinWorkSpaceInterface;

    public SeeWorkSpaceYouCanJoinListAdapter(Context context, List<SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO> workSpaceInvitationModelList, JoinWorkSpaceInterface joinWorkSpaceInterface) {
        this.context = context;
        this.workSpaceInvitationModelList = workSpaceInvitationModelList;
        this.joinWorkSpaceInterface = joinWorkSpaceInterface;
    }

    public interface JoinWorkSpaceInterface {

        /**
         * Receives the adapter position at click time and the id of the workspace bound to that
         * row.
         */
        void joinWorkSpace(int position, String workspaceId);
    }


    @NonNull
    @Override
    public com.dallalin.app.ui.viewholders.SeeWorkSpaceYouCanJoinListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.row_see_work_space_can_join, parent, false);
        return new com.dallalin.app.ui.viewholders.SeeWorkSpaceYouCanJoinListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull com.dallalin.app.ui.viewholders.SeeWorkSpaceYouCanJoinListViewHolder holder, int position) {

        // The item is read through holder.getAdapterPosition rather than the position parameter.
        SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO workSpaceInvitationModel = workSpaceInvitationModelList.get(holder.getAdapterPosition());

        if (!TextUtils.isEmpty(workSpaceInvitationModel.getWorkspaceLogo())) {
            Glide
                    .with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(workSpaceInvitationModel.getWorkspaceLogo())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivWorkspaceLogo, 10));
        } else {
            // Without a logo URL, a bordered rounded-corner drawable fills the logo slot.
            holder.ivWorkspaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
        }

        // A joined workspace gets a "joined" label, half alpha and a disabled button. There is no
        // branch that re-enables the button.
        if (workSpaceInvitationModel.isHasJoined()) {
            holder.tvJoinButton.setText(context.getString(R.string.joined));
            holder.tvJoinButton.setAlpha(0.5f);//set button color alpha to 0.5 when disabled
            holder.tvJoinButton.setEnabled(false);
        }

        holder.tvWorkspaceName.setText(workSpaceInvitationModel.getName());

        // The position is re-read when clicked, while the id comes from the model bound here.
        holder.tvJoinButton.setOnClickListener(view -> {
            joinWorkSpaceInterface.joinWorkSpace(holder.getAdapterPosition(), workSpaceInvitationModel.getId());
        });
    }

    @Override
    public int getItemCount() {
        return workSpaceInvitationModelList != null ? workSpaceInvitationModelList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
