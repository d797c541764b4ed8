/*
 * Holds direct references to the child views of one recent feed row, so an adapter can fill in a
 * question, its answer count, viewer and upvote counts, a video thumbnail and share controls
 * without searching the view tree each time. The constructor runs once per inflated row. Every
 * field is final and is filled there. RecyclerView then reuses the same holder, and so the same
 * view references, for other items as the list scrolls.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class RecentListViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvDallalinQueName;

    public final TextView tvAnswer;
    public final TextView tvNoOfViewers;
    public final TextView tvUpvotes;
    public final TextView tvNoOfReviews;
    public final TextView tvQuestion;
    public final TextView tvFromUserName;
    public final TextView tvShare;
    public final TextView tvToUserName;
    public final TextView tvTime;
    public final TextView tvAnswerCount;
    /**
     * The row view passed to the constructor, the same object as the inherited itemView field.
     */
    public final View mView;

    public final ImageView ivUserImage;
    public final ImageView ivToUserName;
    public final ImageView ivUpvotes;
    public final ImageView ivThumb;
    public final FrameLayout flVideoPlay;
    public final ImageView ivFavorite;
    public final ImageView ivShare;
    public final ImageView ivProfileMenu;
    public final LinearLayout tvViewLink;
    public final LinearLayout ll_learnmaps_que;
    public final TextView txt_feed_answer_it;

    public RecentListViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        // Each lookup searches only inside this row, and findViewById returns null when the
        // inflated layout lacks the id. The generic result is cast to the field's type on
        // assignment, so a view of another type at that id throws ClassCastException here.
        ivUserImage = itemView.findViewById(R.id.txt_row_recent_user_profile_image);
        tvFromUserName = itemView.findViewById(R.id.txt_row_recent_from_user_name);
        tvToUserName = itemView.findViewById(R.id.txt_row_recent_asked_to_user_name);
        ivToUserName = itemView.findViewById(R.id.img_row_recent_asked_from_user_name);
        tvQuestion = itemView.findViewById(R.id.txt_row_recent_question_of_feed);
        tvTime = itemView.findViewById(R.id.txt_row_recent_time_of_feed);
        tvNoOfViewers = itemView.findViewById(R.id.txt_row_recent_no_of_feed_viewers);
        tvUpvotes = itemView.findViewById(R.id.txt_row_recent_no_of_feed_upvoters);
        ivUpvotes = itemView.findViewById(R.id.img_row_recent_upvotes_of_feed);
        ivThumb = itemView.findViewById(R.id.img_row_recent_video_thumb);
        flVideoPlay = itemView.findViewById(R.id.frame_row_recent_video);
        ivFavorite = itemView.findViewById(R.id.rb_row_recent_rates_of_feed);
        tvNoOfReviews = itemView.findViewById(R.id.txt_row_recent_no_of_feed_reviewers);
        tvAnswerCount = itemView.findViewById(R.id.txt_row_recent_answercount);
        txt_feed_answer_it = itemView.findViewById(R.id.txt_recent_answer_it);
        ivShare = itemView.findViewById(R.id.img_row_recent_share);
        tvShare = itemView.findViewById(R.id.txt_row_recent_share);
        tvViewLink = itemView.findViewById(R.id.txt_row_recent_view_link);
        tvAnswer = itemView.findViewById(R.id.txt_recent_answer);
        ivProfileMenu = itemView.findViewById(R.id.img_row_profile_menu);
        // The topic-detail and asked-questions holders look up these same two ids, so renaming
        // either id in resources affects all three holders.
        tvDallalinQueName = itemView.findViewById(R.id.tvDallalinQueName);
        ll_learnmaps_que = itemView.findViewById(R.id.ll_dallalin_link_que);


    }
}
