/*
 * Looks up every child view of a topic-detail row once, in the constructor, so an adapter can fill
 * each part by plain field access. The parts are the question, the answer with its own upvote
 * count and menu, a video preview, and one or more link sections. The question and answer sections
 * each have their own link container, counters and menu icons, so binding code must pick the field
 * for the right section. Fields marked final are set only here, while the others are public and
 * can be reassigned later by any holder of this object.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

/**
 * Caches the views of a topic-detail row that carries a question, an answer and dallalin links.
 */
public class TopicsDetailListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both containers are final, so each must be assigned exactly once in the constructor.
     */
    public final LinearLayout ll_learnmaps_answer, llMultipleLM;
    /**
     * The row view given to the constructor, the same object as the inherited itemView.
     */
    public final View mView;

    public TextView tvNoOfReviewers;
    public TextView tvFromUserName;
    public TextView tvToUserName;
    public TextView tvQuestion;
    public TextView tvTime;
    public TextView tvNoOfViewers;
    public TextView tvNoOfUpVotes;
    public TextView tvNoOfComments;
    public TextView tvShareButton;
    public TextView tvAnswer;
    /**
     * Upvotes are split by section. tvNoOfUpVotes reads the question upvote id ending in _que,
     * while tvUpvotesAnswer reads the answer section's upvote id. tvAnswerCount also reads an id
     * ending in _que.
     */
    public TextView tvUpvotesAnswer;
    public TextView tvAnswerCount;
    public TextView txt_feed_answerby;
    public TextView tvDallalinName, tvDallalinDesc, tvDallalinQueName, tvSeeMore;

    public ImageView ivUserImage;
    public ImageView ivFromUserName;
    public ImageView ivVideoThumb;
    public ImageView ivComments;
    public ImageView ivFavorites;
    public ImageView ivShareButton;
    public ImageView ivUpvotes;
    public ImageView ivTopicMenu;
    public ImageView ivTopicAnswerMenu;
    public ImageView ivLearnmappAvatar;
    public ImageView ivDallalinQueAvatar;
    public ImageView ivUpvoteQue;

    public FrameLayout flVideoPlay;
    public final LinearLayout ll_answer;
    public final LinearLayout ll_share_ans;
    public final LinearLayout ll_learnmaps_que;

    public TextView tvAnswerIt;
    public final LinearLayout tvViewLink;

    public TopicsDetailListViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        // Lookups search only this row. A missing id yields null, and a view of another type at an
        // id throws ClassCastException, because the generic result is cast to the field's type.
        ivUserImage = itemView.findViewById(R.id.txt_row_explore_answers_user_profile_image);
        tvFromUserName = itemView.findViewById(R.id.txt_row_explore_answers_asked_from_user_name);
        ivFromUserName = itemView.findViewById(R.id.img_row_explore_answers_asked_from_user_name);
        tvToUserName = itemView.findViewById(R.id.txt_row_explore_answers_asked_to_user_name);
        tvQuestion = itemView.findViewById(R.id.txt_row_explore_answers_question_of_feed);
        tvTime = itemView.findViewById(R.id.txt_row_explore_answers_time_of_feed);
        tvNoOfViewers = itemView.findViewById(R.id.txt_row_explore_answers_no_of_feed_viewers);
        tvNoOfUpVotes = itemView.findViewById(R.id.txt_feed_no_of_upvotes_reviewers_que);
        ivFavorites = itemView.findViewById(R.id.img_row_explore_answers_rates_of_feed);
        ivUpvotes = itemView.findViewById(R.id.img_row_explore_answers_upvotes_of_feed);
        ivComments = itemView.findViewById(R.id.img_row_explore_answers_comments);
        tvNoOfComments = itemView.findViewById(R.id.txt_row_explore_answers_no_of_feed_comments);
        ivShareButton = itemView.findViewById(R.id.img_row_explore_answers_share);
        tvAnswer = itemView.findViewById(R.id.txt_row_explore_answers_answer);
        tvShareButton = itemView.findViewById(R.id.txt_row_explore_answers_no_of_feed_share);
        tvViewLink = itemView.findViewById(R.id.txt_row_explore_answers_view_link);
        flVideoPlay = itemView.findViewById(R.id.frame_row_explore_answers_video);
        ivVideoThumb = itemView.findViewById(R.id.img_row_explore_answers_video_thumb);
        ivTopicMenu = itemView.findViewById(R.id.img_row_explore_menu);
        ll_answer = itemView.findViewById(R.id.ll_answer);
        txt_feed_answerby = itemView.findViewById(R.id.txt_feed_answerby);
        tvUpvotesAnswer = itemView.findViewById(R.id.txt_row_explore_answers_no_of_upvotes);
        tvAnswerCount = itemView.findViewById(R.id.txt_feed_no_of_feed_comments_que);
        ivTopicAnswerMenu = itemView.findViewById(R.id.img_explore_answer_menu);
        ivUpvoteQue = itemView.findViewById(R.id.img_explore_upvotes_que);
        ll_share_ans = itemView.findViewById(R.id.ll_share_ans);
        tvAnswerIt = itemView.findViewById(R.id.txt_explore_answer_it);
        // From here on the lookups cover the link sections: an answer link with avatar, name and
        // description; a question link with its own name and avatar; a see-more label; and the
        // container for multiple links.
        ll_learnmaps_answer = itemView.findViewById(R.id.ll_dallalin_link_answer);
        ivLearnmappAvatar = itemView.findViewById(R.id.ivLearnmappAvatar);
        tvDallalinName = itemView.findViewById(R.id.tvDallalinName);
        tvDallalinDesc = itemView.findViewById(R.id.tvDallalinDesc);
        ll_learnmaps_que = itemView.findViewById(R.id.ll_dallalin_link_que);
        tvDallalinQueName = itemView.findViewById(R.id.tvDallalinQueName);
        ivDallalinQueAvatar = itemView.findViewById(R.id.ivDallalinQueAvatar);
        tvSeeMore = itemView.findViewById(R.id.tvSeeMore);
        llMultipleLM = itemView.findViewById(R.id.ll_multiple_explore_learnmaps);
    }
}
