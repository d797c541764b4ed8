/*
 * Lists workspace people profiles, each with name, username, answer count, favourite star, round
 * profile picture and an overflow menu offering block or unblock. Every user action is reported
 * through ProfileInterface with the profile id, plus the adapter position for favourite and block.
 * The host can then update the list entry and refresh that row. Because getItemViewType returns
 * the position, each row gets its own view type, so holders are only reused for the same position.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.ui.viewholders.PeopleListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class PeopleListAdapter extends RecyclerView.Adapter<PeopleListViewHolder> {
    Context context;
    List<ProfileResponseModel> profilesList;

    ProfileInterface profileInterface;


    public PeopleListAdapter(Context context, List<ProfileResponseModel> profilesList, ProfileInterface profileInterface) {
        this.context = context;
        this.profilesList = profilesList;
        this.profileInterface = profileInterface;
    }

    @Override
    public PeopleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_workspace_people, parent, false);

        return new PeopleListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PeopleListViewHolder holder, int position) {
        // The position parameter is also captured by the click listeners below, so later callbacks
        // report the position the row had when it was bound.
        ProfileResponseModel model = profilesList.get(position);

        holder.tvFullName.setText(model.getFull_name());
        holder.tvUserName.setText(model.getUsername());
        // Builds text such as "3 Answers" from the count; the word is hard-coded rather than taken
        // from a string resource.
        holder.tvViews.setText(model.getAnswers_count() + " Answers");

        // Admin profiles get no usable menu: the icon is hidden but still occupies its layout
        // space.
        if (model.isIs_admin()) holder.ivMenu.setVisibility(View.INVISIBLE);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileInterface.onProfileClickListener(model.getId());

            }
        });
        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMenu(holder.ivMenu, position);
            }
        });

        // Filled star for favourites, outline otherwise, so the icon always reflects the current
        // favourite flag.
        if (model.isIs_favourite())
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
        else holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));



        // Loads into a round target of size 150 only when a picture URL is present; otherwise the
        // layout's default image stays.
        if (!TextUtils.isEmpty(model.getProfile_pic())) {
            Glide.with(context)
                    .asBitmap()
                    .load(model.getProfile_pic())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfileImage, 150));
        }




        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position along so the host can toggle the favourite flag and refresh
                // just this row.
                profileInterface.onFavoriteProfileListener(model.getId(), position);
            }
        });
    }

    /**
     * Builds the row's popup menu using the popup style. The second menu item is retitled Unblock
     * or Block from the profile's blocked flag, so the menu must define at least two items. Only
     * the block item is forwarded; onMenuItemClick returns true for every item, so all clicks
     * count as handled.
     */
    public void createMenu(ImageView popUpview, int position) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(ctw, popUpview); //Creating the instance of PopupMenu
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_user, popupMenu.getMenu()); //Inflating the Popup using xml file
        popupMenu.getMenu().getItem(1).setTitle(profilesList.get(position).isIs_blocked() ? context.getString(R.string.unblock) : context.getString(R.string.block));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.user_menu_block) {
                    profileInterface.onBlockProfileClickListener(profilesList.get(position).getId(), position);
                }
                return true;
            }
        });
        popupMenu.show(); //showing popup menu
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return profilesList != null ? profilesList.size() : 0;
    }


    /**
     * Returning the position makes every row a distinct view type, so onCreateViewHolder runs once
     * per position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface ProfileInterface {
        void onProfileClickListener(String answerId);

        void onFavoriteProfileListener(String id, int position);

        void onBlockProfileClickListener(String user_id, int position);
    }
}
