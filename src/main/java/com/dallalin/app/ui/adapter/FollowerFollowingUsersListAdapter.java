/*
 * Lists users from a followers or following response, showing full name, username, answer count, a
 * favourite star and a rounded avatar. Taps on the row, the star and the block menu item go to
 * ProfileInterface with the user's id and, for star and block, the adapter position. The block
 * item's title switches between block and unblock from the user's blocked flag, and the row of the
 * signed-in user hides its star.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.FollowersFollowingListResponseModel;
import com.dallalin.app.ui.viewholders.PeopleListViewHolder;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class FollowerFollowingUsersListAdapter extends RecyclerView.Adapter<PeopleListViewHolder> {

    Context context;
    List<FollowersFollowingListResponseModel.DataEntity.UsersEntity> profilesList;
    ProfileInterface profileInterface;

    public FollowerFollowingUsersListAdapter(Context context, List<FollowersFollowingListResponseModel.DataEntity.UsersEntity> profilesList, ProfileInterface profileInterface) {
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
    public void onBindViewHolder(PeopleListViewHolder holder, final int position) {

        final FollowersFollowingListResponseModel.DataEntity.UsersEntity profile = profilesList.get(position);

        // The stored user_id is compared with each row's id to spot the signed-in user's own
        // entry; the log line prints both values.
        String userId = Pref.getValue(context, "user_id", "");
        Log.d("Compare: ", userId + " " + profile.getId());

        // INVISIBLE rather than GONE keeps the icon's space in the row layout.
        holder.ivMenu.setVisibility(View.INVISIBLE);

        if (profile.getId().equals(userId)) {
            holder.ivMenu.setVisibility(View.INVISIBLE);
            holder.ivFavorite.setVisibility(View.INVISIBLE);
        }

        holder.tvFullName.setText(profile.getFull_name());
        holder.tvUserName.setText(profile.getUsername());
        // The answer count is followed by the literal word " Answers", e.g. 3 becomes "3 Answers".
        holder.tvViews.setText(profile.getAnswers_count() + " Answers");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileInterface.onProfileClickListener(profile.getId());
            }
        });

        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMenu(holder.ivMenu, position);
            }
        });

        // The star drawable is chosen on every bind from the favourite flag, so a recycled row
        // never keeps the previous user's star.
        if (profile.isIs_favourite()) {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
        } else {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
        }

        // The avatar is fetched only when a profile URL is present, centre-cropped and rounded
        // with 150 passed to the ImageUtils target.
        if (!TextUtils.isEmpty(profile.getProfile_pic())) {
            Glide
                    .with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(profile.getProfile_pic())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfileImage, 150));
        }

        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileInterface.onFavoriteProfileListener(profile.getId(), position);
            }
        });

    }

    public void createMenu(ImageView img, int position) {
        Context wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popup = new PopupMenu(wrapper, img);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_user, popup.getMenu());

        // The item at index 1 is retitled unblock or block from the user's blocked flag, so
        // popup_menu_user must hold at least two items.
        popup.getMenu().getItem(1).setTitle(profilesList.get(position).isIs_blocked() ? context.getString(R.string.unblock) : context.getString(R.string.block));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.user_menu_block) {
                    profileInterface.onBlockProfileClickListener(profilesList.get(position).getId(), position);
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the adapter can be created before the users have loaded.
        return profilesList != null ? profilesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so RecyclerView never
        // reuses a holder across positions; onCreateViewHolder ignores the type and always
        // inflates the same layout.
        return position;
    }

    public interface ProfileInterface {

        void onProfileClickListener(String id);

        void onBlockProfileClickListener(String id, int pos);

        void onFavoriteProfileListener(String id, int pos);
    }
}
