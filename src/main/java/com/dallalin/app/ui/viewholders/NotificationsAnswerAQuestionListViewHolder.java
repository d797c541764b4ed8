/*
 * Caches one answer-a-question notification row: user image, user name, question text, time, an
 * unread image and the row container. All are final and found once, with mView holding the root.
 * Holders are recycled, so the unread image's visibility has to be set on every bind, or one row
 * can show another row's marker.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class NotificationsAnswerAQuestionListViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivUserImage, ivUnread;
    public final TextView tvUserName, tvQuestion, tvTime;
    public final LinearLayout llRow;
    public final View mView;

    public NotificationsAnswerAQuestionListViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;
        this.ivUserImage = (ImageView) itemView.findViewById(R.id.img_row_notification_answer_a_question_user_profile_image);
        this.tvUserName = (TextView) itemView.findViewById(R.id.txt_row_notification_answer_a_question_user_name);
        this.tvQuestion = (TextView) itemView.findViewById(R.id.txt_row_notification_answer_a_question_question);
        this.tvTime = (TextView) itemView.findViewById(R.id.txt__row_notification_answer_a_question_time);
        this.llRow = (LinearLayout) itemView.findViewById(R.id.ll_row_notification_answer_a_question);
        this.ivUnread = (ImageView) itemView.findViewById(R.id.img_row_notification_answer_a_question_unread);
    }
}
