/*
 * Caches the views of one row in the full notifications list: the user image, content text, time
 * and a row container. All are final and set once, with mView keeping the inflated root.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class NotificationsAllListViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivNotificationUserImage;
    public final TextView tvNotificationContent;
    public final TextView tvNotificationTime;
    public final LinearLayout row;
    public final View mView;

    public NotificationsAllListViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
        // row and mView are separate references: mView is always the inflated root, row whatever
        // view carries ll_row_notification_all.
        this.row = (LinearLayout) itemView.findViewById(R.id.ll_row_notification_all);
        this.tvNotificationContent = (TextView) itemView.findViewById(R.id.txt_row_notification_all_content);
        this.tvNotificationTime = (TextView) itemView.findViewById(R.id.txt_row_notification_time);
        this.ivNotificationUserImage = (ImageView) itemView.findViewById(R.id.img_row_notification_all_user_profile_image);
    }
}
