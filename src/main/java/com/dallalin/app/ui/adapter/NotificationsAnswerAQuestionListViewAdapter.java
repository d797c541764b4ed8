/*
 * Shows "someone asked me" notifications as rows, each with the question, a username, a timestamp
 * and the asker's round profile picture, highlighted while unanswered. The caller supplies the
 * entity list and a SomeOneAskedNotification callback through the constructor. Each bind fills the
 * row from its entity and decides both the styling and whether a tap is forwarded by the entity's
 * has-answer flag.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.SomeOneAskedMeResponseModel;
import com.dallalin.app.ui.viewholders.NotificationsAnswerAQuestionListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class NotificationsAnswerAQuestionListViewAdapter extends RecyclerView.Adapter<NotificationsAnswerAQuestionListViewHolder> {
    Context context;
    List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> notificationsList;
    SomeOneAskedNotification someOneAskedNotification;

    public NotificationsAnswerAQuestionListViewAdapter(Context context, List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> notificationsList, SomeOneAskedNotification someOneAskedNotification) {
        this.context = context;
        this.notificationsList = notificationsList;
        this.someOneAskedNotification = someOneAskedNotification;
    }

    @Override
    public NotificationsAnswerAQuestionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_answer_a_question, parent, false);
        return new NotificationsAnswerAQuestionListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationsAnswerAQuestionListViewHolder holder, int position) {
        // The item is looked up by the holder's current adapter position, not by the position
        // argument.
        SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity item = notificationsList.get(holder.getAdapterPosition());
        holder.tvQuestion.setText(item.getQuestion());
        holder.tvUserName.setText(item.getAsked_to_username());
        holder.tvTime.setText(item.getTimestamp());
        // An unanswered item gets the visible unread marker and the light primary background. An
        // answered one hides the marker with INVISIBLE, so it still takes up its space, and gets a
        // white background.
        boolean state = item.isHas_answer();
        if (!state) {
            holder.ivUnread.setVisibility(View.VISIBLE);
            holder.llRow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        } else {
            holder.ivUnread.setVisibility(View.INVISIBLE);
            holder.llRow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }

        // TextUtils.isEmpty is true for null as well as "", so a missing picture URL shows the
        // placeholder drawable. Without that branch a recycled row would keep the previous user's
        // image.
        if (!TextUtils.isEmpty(item.getAsked_from_profile())) {
            Glide.with(context)
                    .asBitmap()
                    .load(item.getAsked_from_profile())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 150));
        } else holder.ivUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));

        // Taps only reach the callback for unanswered items. The whole entity goes out serialized
        // to a JSON string with Gson, together with its notification id, so the listener can
        // rebuild the entity itself.
        holder.mView.setOnClickListener(view -> {
            if (!state) {
                someOneAskedNotification.notificationClickListener(new Gson().toJson(item), item.getNotification_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    /**
     * Implemented by the screen hosting this list to receive taps on unanswered notifications.
     */
    public interface SomeOneAskedNotification {
        void notificationClickListener(String json, String notificationId);
    }


}
