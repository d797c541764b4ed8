/*
 * Binds a list of profile records to rows that show the name, username, answer count, a favourite
 * star and a rounded profile picture, and forwards user actions to a ProfileInterface supplied by
 * the owner. Row taps, star taps and the block entry of a per-row popup menu each call one
 * interface method with the profile id. The adapter never changes favourite or block state itself,
 * so the owner must update profilesList and notify the adapter to refresh a row. The list is held
 * by reference, as passed in.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.ui.viewholders.ExploreProfilesListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class ExploreProfilesListAdapter extends RecyclerView.Adapter<ExploreProfilesListViewHolder> {

    Context context;
    List<ProfileResponseModel> profilesList;
    ProfileInterface profileInterface;

    public ExploreProfilesListAdapter(Context context, List<ProfileResponseModel> profilesList, ProfileInterface profileInterface) {
        this.context = context;
        this.profilesList = profilesList;
        this.profileInterface = profileInterface;
    }

    @NonNull
    @Override
    public ExploreProfilesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_explore_profiles, parent, false);
        return new ExploreProfilesListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreProfilesListViewHolder holder, int position) {
        // Reads the profile at the holder's adapter position rather than the bind argument; the
        // click listeners below capture this profile.
        ProfileResponseModel profile = profilesList.get(holder.getAdapterPosition());
        holder.tvFullName.setText(profile.getFull_name());
        holder.tvUserName.setText(profile.getUsername());
        // A zero count hides the label with INVISIBLE, which keeps its space in the row layout; a
        // count of 3 shows "3 Answer(s)".
        if (profile.getAnswers_count() != 0) {
            holder.tvViews.setVisibility(View.VISIBLE);
            holder.tvViews.setText(profile.getAnswers_count()+" Answer(s)");
        }
        else {
            holder.tvViews.setVisibility(View.INVISIBLE);
        }
        // Categories and the menu icon are hidden on every row; while the icon is invisible, its
        // click listener receives no taps.
        holder.tvCategories.setVisibility(View.GONE);
        holder.ivMenu.setVisibility(View.INVISIBLE);

        if (profile.isIs_favourite()) {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
        } else {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
        }
        // Passes the position given to this bind, so the owner can refresh that row after toggling
        // the favourite.
        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileInterface.onFavoriteProfileListener(profile.getId(), position);
            }
        });
        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMenu(holder.ivMenu, holder.getAdapterPosition());
            }
        });
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileInterface.onProfileClickListener(profile.getId());
            }
        });

        // A null or empty picture URL falls back to the placeholder; otherwise Glide loads a
        // centre-cropped bitmap into a rounded target built by ImageUtils. Setting the placeholder
        // explicitly also replaces any image left from a previous bind of this holder.
        if (!TextUtils.isEmpty(profile.getProfile_pic())) {
            Glide.with(context).asBitmap().load(profilesList.get(holder.getAdapterPosition()).getProfile_pic()).centerCrop().into(ImageUtils.getRoundedImageTarget(context, holder.ivProfileImage, 150));
        } else {
            holder.ivProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }
    }

    /**
     * Inflates the user popup with the popup style and retitles its second item as block or
     * unblock from the profile's current flag. Only the block item is reported back, with the id
     * and the position given here. Every click returns true, so the menu treats each one as
     * handled.
     */
    public void createMenu(ImageView imageView, int position) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(wrapper, imageView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_user, popupMenu.getMenu());
        MenuItem blockMenuItem = popupMenu.getMenu().getItem(1);
        blockMenuItem.setTitle(profilesList.get(position).isIs_blocked() ? context.getString(R.string.unblock) : context.getString(R.string.block));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.user_menu_block) {
                    profileInterface.onBlockProfileClickListener(profilesList.get(position).getId(), position);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return profilesList == null ? 0 : profilesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // only reuses a holder for the same position.
        return position;
    }

    /**
     * Callbacks the owner implements; each id is the profile's id string, and each position is an
     * adapter position for refreshing that row.
     */
    public interface ProfileInterface {
        void onFavoriteProfileListener(String profileId, int position);

        void onBlockProfileClickListener(String profileId, int position);

        void onProfileClickListener(String profileId);
    }
}
