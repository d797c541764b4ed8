/*
 * Holds the child views of one row in an asked-questions list: the asker and recipient names and
 * images, the question text, its view count, its time, and a question-link section. All lookups
 * happen once in the constructor, and the adapter then binds each item through these fields.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class YouAskedQuestionsListViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_learnmaps_que;
    public View mView;

    /**
     * The six text views are final and must each be assigned in the constructor. The link layout,
     * row view and images are plain public fields that other code may reassign.
     */
    public final TextView
            tvFromUserName,
            tvToUserName,
            tvQuestion,
            tvNoOfViews,
            tvTimeStamp,
            tvDallalinQueName;
    public ImageView ivUserImage,
            ivToUserName;


    public YouAskedQuestionsListViewHolder(View itemView) {
        super(itemView);
        // The same object as the inherited itemView, kept in a separate non-final field.
        mView = itemView;

        ivUserImage = itemView.findViewById(R.id.txt_row_you_asked_user_profile_image);
        tvFromUserName = itemView.findViewById(R.id.txt_row_you_asked_asked_from_user_name);
        tvToUserName = itemView.findViewById(R.id.txt_row_you_asked_asked_to_user_name);
        ivToUserName = itemView.findViewById(R.id.img_row_you_asked_asked_from_user_name);
        tvQuestion = itemView.findViewById(R.id.txt_row_you_asked_question_of_feed);
        tvNoOfViews = itemView.findViewById(R.id.txt_row_you_asked_no_of_feed_viewers);
        tvTimeStamp = itemView.findViewById(R.id.txt_row_you_asked_time_of_feed);
        tvDallalinQueName = itemView.findViewById(R.id.tvDallalinQueName);
        ll_learnmaps_que = itemView.findViewById(R.id.ll_dallalin_link_que);
    }
}
