/*
 * Caches the views of one blocked-user row (a profile image, full and user names, a views label
 * and an unblock label) so an adapter can fill them on each bind without searching the row again.
 * The constructor resolves all five once. RecyclerView reuses holders across positions, so binding
 * code has to overwrite every view each time.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class BlockedUsersViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivProfileImage;
    public final TextView tvFullName;
    public final TextView tvUserName;
    public final TextView tvViews;
    public final TextView tvUnblock;

    public BlockedUsersViewHolder(View itemView) {
        super(itemView);
        this.ivProfileImage = (ImageView) itemView.findViewById(R.id.img_row_blocked_user_profile_image);
        this.tvFullName = (TextView) itemView.findViewById(R.id.txt_row_blocked_user_full_name);
        this.tvUserName = (TextView) itemView.findViewById(R.id.txt_row_blocked_user_name);
        this.tvUnblock = (TextView) itemView.findViewById(R.id.txt_row_blocked_user_unblock);
        this.tvViews = (TextView) itemView.findViewById(R.id.txt_row_blocked_user_views);
    }
}
