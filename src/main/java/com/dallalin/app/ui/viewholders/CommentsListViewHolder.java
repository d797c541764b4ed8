/*
 * Caches the user image, name, comment and time views of one comment row, found once by id.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class CommentsListViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivUserImage;
    public TextView tvUserName, tvComment, tvTime;

    public CommentsListViewHolder(View itemView) {
        super(itemView);
        // With no cast, findViewById infers its type from the field, so a view of another class
        // throws ClassCastException at this assignment.
        ivUserImage = itemView.findViewById(R.id.img_row_comment_user_profile_image);
        tvUserName = itemView.findViewById(R.id.txt_row_comment_user_name);
        tvComment = itemView.findViewById(R.id.txt_row_comment_content);
        tvTime = itemView.findViewById(R.id.txt_row_comment_time);
    }

}
