/*
 * Binds notification entries into rows showing the message text, the sender's avatar and a
 * timestamp. A tapped notification is passed to the host as a Gson JSON string through
 * AllNotificationInterface. The isUnread flag is fixed per adapter instance, so one adapter tints
 * either all of its rows with the highlight colour or none of them.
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
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.SomeOneAskedMeResponseModel;
import com.dallalin.app.ui.viewholders.NotificationsAllListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class NotificationsAllListViewAdapter extends RecyclerView.Adapter<NotificationsAllListViewHolder> {
    Context context;
    List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> mValues;
    boolean isUnread;
    AllNotificationInterface allNotificationInterface;

    /**
     * The items list is kept by reference and read by position on every bind.
     */
    public NotificationsAllListViewAdapter(Context context, List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> items, boolean isUnread, AllNotificationInterface allNotificationInterface) {
        this.context = context;
        this.mValues = items;
        this.isUnread = isUnread;
        this.allNotificationInterface = allNotificationInterface;
    }
    @NonNull
    @Override
    public NotificationsAllListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while binding uses the context passed to the
        // constructor.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_all, parent, false);
        return new NotificationsAllListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsAllListViewHolder holder, int position) {
        SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity notification = mValues.get(position);
        holder.tvNotificationContent.setText(notification.getData_string());
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the placeholder. A URL
        // is loaded by Glide as a center-cropped bitmap into a rounded target built by ImageUtils.
        if (!TextUtils.isEmpty(notification.getAsked_from_profile())) {
            Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(notification.getAsked_from_profile())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivNotificationUserImage, 70));
        } else {
            // Setting the placeholder explicitly also replaces an avatar left behind by a recycled
            // row.
            holder.ivNotificationUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }
        holder.tvNotificationTime.setText(notification.getTimestamp());
        // Only an unread adapter sets a background; otherwise the row keeps its layout's own
        // background.
        if (isUnread) {
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryLight));
        }
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification captured at bind time is serialized on each tap, so the
                // receiver gets all its fields as JSON instead of a position.
                allNotificationInterface.notificationClickListener(new Gson().toJson(notification));
            }
        });

    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Single tap callback; notificationDetails is the Gson JSON of the tapped notification.
     */
    public interface AllNotificationInterface{
        void notificationClickListener(String notificationDetails);
    }
}
