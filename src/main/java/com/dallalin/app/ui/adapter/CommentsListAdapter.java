/*
 * Binds a list of comment entries into RecyclerView rows inflated from row_comment. Each row's
 * text views are filled with the comment body, the author's user name and the comment time. When a
 * profile URL is present, Glide loads the author's picture into a rounded target built by
 * ImageUtils. The list reference is stored as passed, so a caller that changes it must notify the
 * adapter itself.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.ui.viewholders.CommentsListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListViewHolder> {

    /**
     * May be null: getItemCount then reports zero rows, so no row is bound against a null list.
     */
    List<CommentsResponseModel.DataEntity.CommentsEntity> comments;
    Context context;

    public CommentsListAdapter(Context context, List<CommentsResponseModel.DataEntity.CommentsEntity> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // lets the layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_comment, parent, false);
        return new CommentsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentsListViewHolder holder, int position) {

        CommentsResponseModel.DataEntity.CommentsEntity commentsEntity = comments.get(position);
        holder.tvComment.setText(commentsEntity.getComment());
        holder.tvUserName.setText(commentsEntity.getCommented_by_username());
        holder.tvTime.setText(commentsEntity.getCommented_at());
        // The avatar is loaded only when a profile URL is present; otherwise the recycled row
        // has any pending load cancelled and shows the placeholder.
        if (!TextUtils.isEmpty(commentsEntity.getCommented_by_profile()))        {
            // Glide decodes the URL to a bitmap and center-crops it before handing it to the
            // target that ImageUtils builds from holder.ivUserImage and 70f.
            Glide.with(context).asBitmap().centerCrop().load(commentsEntity.getCommented_by_profile()).into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 70f));
        } else {
            Glide.with(context).clear(holder.ivUserImage);
            holder.ivUserImage.setImageResource(R.drawable.place_holder);
        }
    }

    /**
     * A null list gives 0 rows, and a list of three comments gives 3.
     */
    @Override
    public int getItemCount() {return (comments != null) ? comments.size() : 0;}
}
