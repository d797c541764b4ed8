/*
 * Caches the views of one profile row in an explore list: picture, full and user names,
 * categories, a views label, and favorite and menu icons. All are final and resolved once when the
 * holder is created, with mView keeping the whole row for item-level listeners.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class ExploreProfilesListViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivProfileImage, ivFavorite, ivMenu;
    public final TextView tvFullName, tvUserName, tvCategories, tvViews;
    public final View mView;

    /**
     * The fields match PeopleListViewHolder's plus tvCategories, but the lookups read
     * explore_profile ids in place of workspace_people ones.
     */
    public ExploreProfilesListViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
        this.ivProfileImage = (ImageView) itemView.findViewById(R.id.img_row_explore_profile_user_profile_image);
        this.tvFullName = (TextView) itemView.findViewById(R.id.txt_row_explore_profile_user_full_name);
        this.tvUserName = (TextView) itemView.findViewById(R.id.txt_row_explore_profile_user_name);
        this.tvCategories = (TextView) itemView.findViewById(R.id.txt_explore_profile_categories);
        this.tvViews = (TextView) itemView.findViewById(R.id.txt_row_explore_profile_views);
        this.ivFavorite = (ImageView) itemView.findViewById(R.id.img_row_explore_profile_favorite);
        this.ivMenu = (ImageView)itemView.findViewById(R.id.img_row_explore_profile_menu);

    }
}
