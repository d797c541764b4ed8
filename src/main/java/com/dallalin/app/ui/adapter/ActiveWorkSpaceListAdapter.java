/*
 * Shows workspace entries as rows with a logo, a name and a selection marker, and passes a tapped
 * entry to a callback. The adapter keeps a reference to the list it is given rather than its own
 * copy. Selection is read from each entry's isSelected flag, and nothing here changes that flag.
 * To move the marker, the caller updates the entries and notifies the adapter to rebind.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.ui.viewholders.ActiveWorkSpaceListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class ActiveWorkSpaceListAdapter extends RecyclerView.Adapter<ActiveWorkSpaceListViewHolder> {
    /**
     * Entries backing the rows. This may be null, in which case getItemCount reports zero rows and
     * onBindViewHolder is never reached.
     */
    List<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModelList;
    Context context;
    WorkSpaceSelectionInterface workSpaceSelectionInterface;

    public ActiveWorkSpaceListAdapter(Context context, List<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceInvitationModelList, WorkSpaceSelectionInterface workSpaceSelectionInterface) {
        this.context = context;
        this.workSpaceInvitationModelList = workSpaceInvitationModelList;
        this.workSpaceSelectionInterface = workSpaceSelectionInterface;
    }

    @NonNull
    @Override
    public ActiveWorkSpaceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_active_work_space, parent, false);
        return new ActiveWorkSpaceListViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row shares one layout and any holder can be recycled
        // into any row.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveWorkSpaceListViewHolder holder, int position) {


        // The entry is looked up by the holder's current adapter position rather than the bind
        // argument, so both name the same row at bind time.
        ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity invitationModel = workSpaceInvitationModelList.get(holder.getAdapterPosition());

        if (!TextUtils.isEmpty(invitationModel.getWorkspaceLogo())) {
            // A recycled holder may still carry the grey tint from the placeholder branch. Without
            // clearing it, the loaded logo would be drawn as a flat tinted shape.
            holder.ivWorkspaceLogo.clearColorFilter();
            Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(invitationModel.getWorkspaceLogo())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivWorkspaceLogo, 10f));
        } else {
            // With no logo URL, a rounded placeholder is shown and tinted with SRC_IN. The tint
            // recolours its opaque pixels and keeps its shape.
            holder.ivWorkspaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
            holder.ivWorkspaceLogo.setColorFilter(ContextCompat.getColor(context, R.color.colorTextThin), PorterDuff.Mode.SRC_IN);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so rows do not shift width when the
        // selection changes.
        holder.ivWorkspaceLogoSelection.setVisibility(invitationModel.isSelected() ? View.VISIBLE : View.INVISIBLE);

        holder.tvWorkspaceName.setText(invitationModel.getName());

        // The listener captures the entry bound now. Each rebind replaces the listener, so a
        // recycled row never reports a stale entry.
        holder.llWorkspaceSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workSpaceSelectionInterface.selectWorkSpace(invitationModel);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (workSpaceInvitationModelList != null) ? workSpaceInvitationModelList.size() : 0;
    }

    /**
     * Callback that receives the entry whose row was tapped.
     */
    public interface WorkSpaceSelectionInterface {
        public void selectWorkSpace(ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity invitesEntityModel);
    }
}
