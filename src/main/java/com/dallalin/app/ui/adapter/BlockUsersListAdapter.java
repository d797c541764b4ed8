/*
 * Lists blocked users with full name, username, answer count and picture. An unblock tap is passed
 * to BlockedUsersInterface with the user's id and the row's current position. The list is a public
 * field, so the caller shares it by reference.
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
import com.dallalin.app.network.responseModel.BlockedProfilesResponseModel;
import com.dallalin.app.ui.viewholders.BlockedUsersViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class BlockUsersListAdapter extends RecyclerView.Adapter<BlockedUsersViewHolder> {

    /**
     * Public and held by reference, so changes made through it by the caller show up once the
     * adapter is notified.
     */
    public List<BlockedProfilesResponseModel.DataDTO.UsersDTO> profilesList;
    public Context context;
    BlockedUsersInterface blockedUsersInterface;

    public interface BlockedUsersInterface {
        void onUnBlockedProfileListener(String userId, int position);
    }


    public BlockUsersListAdapter(Context context, List<BlockedProfilesResponseModel.DataDTO.UsersDTO> profilesList, BlockedUsersInterface blockedUsersInterface) {
        this.context = context;
        this.profilesList = profilesList;
        this.blockedUsersInterface = blockedUsersInterface;

    }

    @NonNull
    @Override
    public BlockedUsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_workspace_blocked_people, parent, false);
        return new BlockedUsersViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type. RecyclerView therefore reuses a holder only for the
        // same position, and each row creates its own holder.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedUsersViewHolder holder, int position) {

        final BlockedProfilesResponseModel.DataDTO.UsersDTO profile = profilesList.get(holder.getAdapterPosition());

        holder.tvFullName.setText(profile.getFullName());
        holder.tvUserName.setText(profile.getUsername());
        // Builds the count text. For example, 12 answers gives "12 Answers".
        holder.tvViews.setText(profile.getAnswersCount() + " Answers");
        holder.tvUnblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than bind time, so it reflects
                // item-level moves made after binding. It can be -1 (NO_POSITION) while the holder
                // has no position.
                blockedUsersInterface.onUnBlockedProfileListener(profile.getId(), holder.getAdapterPosition());
            }
        });

        // A null or empty picture URL falls back to the placeholder drawable instead of starting a
        // load.
        if (!TextUtils.isEmpty(profile.getProfilePic())) {
            Glide.with(context)
                    .asBitmap()
                    .load(profile.getProfilePic())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfileImage, 150f));
        } else {
            holder.ivProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (profilesList != null) ? profilesList.size() : 0;
    }
}
