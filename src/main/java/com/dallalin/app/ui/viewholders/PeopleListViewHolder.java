/*
 * Caches the views of one people row in a workspace list: picture, full and user names, views
 * label, and favorite and menu icons. All are final and found once, with mView holding the root.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class PeopleListViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivProfileImage, ivFavorite, ivMenu;
    public final TextView tvFullName, tvUserName,  tvViews;
    public final View mView;

    /**
     * The fields mirror ExploreProfilesListViewHolder minus tvCategories, but the lookups read
     * workspace_people ids in place of explore_profile ones.
     */
    public PeopleListViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
        this.ivProfileImage = (ImageView) itemView.findViewById(R.id.img_row_workspace_people_user_profile_image);
        this.tvFullName = (TextView) itemView.findViewById(R.id.txt_row_workspace_people_user_full_name);
        this.tvUserName = (TextView) itemView.findViewById(R.id.txt_row_workspace_people_user_name);
        this.tvViews = (TextView) itemView.findViewById(R.id.txt_row_workspace_people_views);
        this.ivFavorite = (ImageView) itemView.findViewById(R.id.img_row_workspace_people_favorite);
        this.ivMenu = (ImageView)itemView.findViewById(R.id.img_row_workspace_people_menu);

    }
}
