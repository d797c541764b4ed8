/*
 * Caches the views an explore-list row may show, so one holder carries both a question and an
 * answer to it. The constructor resolves the fields once by id: the asker and addressee, question,
 * time and counters, the answer's text and video area, two menus, and two blocks of dallalin
 * links, one for the answer and one for the question. It also resolves a see-more label and a
 * container for several links. Counters and menus come in question and answer pairs, and a
 * recycled holder keeps whatever a bind leaves unset, so a row that fills one set still shows the
 * other's old content.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class ExploreAnswersListViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivUserImage, ivFromUserName, ivFavorites, ivUpvotes;
    public TextView tvFromUserName, tvToUserName, tvQuestion, tvTime, tvNoOfViewers,
            tvUpvotes, tvNoOfComments, tvAnswer, tvShareButton, tvNoOfReviewers;
    /**
     * tvViewLink holds a LinearLayout, so it takes container calls such as visibility or click
     * listeners, not setText.
     */
    public LinearLayout tvViewLink;
    public FrameLayout flVideoPlay;
    public ImageView ivVideoThumb;
    public ImageView ivExploreMenu;

    public ImageView ivComments,ivShareButton;
    /**
     * mView keeps the whole row for item-level listeners and visibility; it is final, while every
     * other field here can be reassigned.
     */
    public final View mView;
    /**
     * ivMenuAnswer (img_explore_answer_menu) is a separate icon from ivExploreMenu
     * (img_row_explore_menu), so each needs its own listener.
     */
    public ImageView ivMenuAnswer;
    public TextView tvAnswerCount;
    public TextView txt_feed_answerby;
    public LinearLayout ll_answer;
    public TextView tvUpvotesAnswer;

    public ImageView ivUpvoteQue;
    public TextView tvAnswerIt;
    public TextView tvAnswerShare;

    public LinearLayout ll_learnmaps_answer;
    public TextView tvDallalinName;
    public TextView tvDallalinDesc;
    public ImageView ivLearnmappAvatar;
    public LinearLayout ll_learnmaps_que;
    public TextView tvDallalinQueName;
    public ImageView ivDallalinQueAvatar;
    public LinearLayout llMultipleLM;
    public TextView tvSeeMore;

    /**
     * Each lookup searches itemView's subtree. A missing id leaves the field null, and a view of
     * another class throws ClassCastException here, so layout edits fail when rows are created
     * rather than at bind time.
     */
    public ExploreAnswersListViewHolder(View itemView) {
        super(itemView);
        this.mView = itemView;

        this.ivUserImage = (ImageView) itemView.findViewById(R.id.txt_row_explore_answers_user_profile_image);
        this.tvFromUserName = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_asked_from_user_name);
        this.ivFromUserName = (ImageView) itemView.findViewById(R.id.img_row_explore_answers_asked_from_user_name);
        this.tvToUserName = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_asked_to_user_name);
        this.tvQuestion = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_question_of_feed);
        this.tvTime = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_time_of_feed);
        this.tvNoOfViewers = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_no_of_feed_viewers);
        // tvUpvotes reads the question's upvote count view (id ending in _que), while
        // tvUpvotesAnswer below holds the answer's count.
        this.tvUpvotes =itemView.findViewById(R.id.txt_feed_no_of_upvotes_reviewers_que);
        this.ivFavorites = (ImageView) itemView.findViewById(R.id.img_row_explore_answers_rates_of_feed);
        this.ivUpvotes = (ImageView) itemView.findViewById(R.id.img_row_explore_answers_upvotes_of_feed);
        this.ivComments = (ImageView) itemView.findViewById(R.id.img_row_explore_answers_comments);
        this.tvNoOfComments = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_no_of_feed_comments);
        this.ivShareButton = (ImageView) itemView.findViewById(R.id.img_row_explore_answers_share);
        this.tvAnswer = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_answer);
        this.tvShareButton = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_no_of_feed_share);
        this.tvViewLink = (LinearLayout) itemView.findViewById(R.id.txt_row_explore_answers_view_link);
        this.flVideoPlay = (FrameLayout) itemView.findViewById(R.id.frame_row_explore_answers_video);
        this.ivVideoThumb = (ImageView) itemView.findViewById(R.id.img_row_explore_answers_video_thumb);
        this.ivExploreMenu = (ImageView) itemView.findViewById(R.id.img_row_explore_menu);

        // ll_answer, txt_feed_answerby and the dallalin link views use the same R.id names that
        // HomeFeedListViewHolder looks up.
        this.ll_answer = (LinearLayout) itemView.findViewById(R.id.ll_answer);
        this.txt_feed_answerby = (TextView) itemView.findViewById(R.id.txt_feed_answerby);

        this.tvUpvotesAnswer = (TextView) itemView.findViewById(R.id.txt_row_explore_answers_no_of_upvotes);

        // tvAnswerCount is read from the question's comments-count view, the id
        // HomeFeedListViewHolder stores as tvQueCommentsCount.
        this.tvAnswerCount = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_comments_que);
        this.ivMenuAnswer = (ImageView) itemView.findViewById(R.id.img_explore_answer_menu);

        // tvAnswerShare uses the share-count id that HomeFeedListViewHolder stores as
        // tvShareButton, not its _que variant.
        this.ivUpvoteQue = (ImageView) itemView.findViewById(R.id.img_explore_upvotes_que);
        this.tvAnswerIt = (TextView) itemView.findViewById(R.id.txt_explore_answer_it);
        this.tvAnswerShare = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_share);

        // Dallalin link block for the answer variant; the que block below serves questions.
        this.ll_learnmaps_answer = (LinearLayout) itemView.findViewById(R.id.ll_dallalin_link_answer);
        this.tvDallalinName = (TextView) itemView.findViewById(R.id.tvDallalinName);
        this.tvDallalinDesc = (TextView) itemView.findViewById(R.id.tvDallalinDesc);
        this.ivLearnmappAvatar = (ImageView) itemView.findViewById(R.id.ivLearnmappAvatar);

        // The question block has a name and an avatar but no description view, unlike the answer
        // block above.
        this.ll_learnmaps_que = (LinearLayout) itemView.findViewById(R.id.ll_dallalin_link_que);
        this.tvDallalinQueName = (TextView) itemView.findViewById(R.id.tvDallalinQueName);
        this.ivDallalinQueAvatar = (ImageView) itemView.findViewById(R.id.ivDallalinQueAvatar);

        // tvSeeMore and llMultipleLM handle the case of more than one linked dallalin.
        this.tvSeeMore = (TextView) itemView.findViewById(R.id.tvSeeMore);
        this.llMultipleLM = (LinearLayout) itemView.findViewById(R.id.ll_multiple_explore_learnmaps);
    }
}
