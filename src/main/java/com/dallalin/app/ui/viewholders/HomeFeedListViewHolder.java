/*
 * Caches the views of one home-feed row, which holds views for both a question and an answer, so
 * an adapter can switch parts on and off without searching the row on each bind. The constructor
 * resolves every field once by id. Most counters, share labels and menus exist twice, one for the
 * answer and one ending in _que for the question. The row also has two dallalin link blocks, a
 * see-more label and a nested list. A recycled holder keeps whatever a bind leaves unset, so
 * setting only one of a pair leaves the other with old content.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class HomeFeedListViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivUserImage, ivFromUserName, ivFavorites, ivUpvote, ivMenu;
    public TextView tvFromUserName, tvToUserName, tvQuestion, tvTime, tvNoOfViewers, tvUpvotes,
            tvNoOfComments, tvAnswer, tvShareButton, tvShareButtonQue, tvNoOfReviewers;
    public ImageView ivShareButton;
    /**
     * As in the explore holder, tvViewLink is a LinearLayout and takes container calls, not
     * setText.
     */
    public LinearLayout tvViewLink;
    public FrameLayout flVideoPlay;
    public ImageView ivVideoThumb;

    public ImageView ivUpvoteQuestion;
    public TextView txt_feed_answerby;
    public LinearLayout ll_answer;
    public TextView tvUpvotesQue;
    public TextView txt_feed_answer_it;
    /**
     * ivMenu and ivMenuQue are separate menu icons for the answer and question parts, and each
     * needs its own listener.
     */
    public ImageView ivMenuQue;

    public TextView tvQueCommentsCount;

    public ImageView ivComment;

    /**
     * rowFeed is found by id; the holder keeps no extra reference to the root, which the base
     * class already exposes as itemView.
     */
    public LinearLayout rowFeed, ll_learnmaps_answer, ll_learnmaps_que, llMultipleLM;
    public ImageView ivLearnmappAvatar, ivDallalinQueAvatar;
    public TextView tvDallalinName;
    public TextView tvDallalinDesc;
    public TextView tvDallalinQueName, tvSeeMore;
    public RecyclerView rvDallalinList;

    /**
     * The lookups run once per holder. A missing id leaves the field null, and a mismatched class
     * throws ClassCastException at construction.
     */
    public HomeFeedListViewHolder(View itemView) {
        super(itemView);
        this.rowFeed = (LinearLayout) itemView.findViewById(R.id.row_feed);
        this.ivUserImage = (ImageView) itemView.findViewById(R.id.txt_row_feed_user_profile_image);
        this.tvFromUserName = (TextView) itemView.findViewById(R.id.txt_row_feed_asked_from_user_name);
        this.ivFromUserName = (ImageView) itemView.findViewById(R.id.img_row_feed_asked_from_user_name);
        this.tvToUserName = (TextView) itemView.findViewById(R.id.txt_row_feed_asked_to_user_name);
        this.tvQuestion = (TextView) itemView.findViewById(R.id.txt_row_feed_question_of_feed);
        this.tvTime = (TextView) itemView.findViewById(R.id.txt_row_feed_time_of_feed);
        this.tvNoOfViewers = (TextView) itemView.findViewById(R.id.txt_row_feed_no_of_feed_viewers);
        this.tvNoOfReviewers = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_reviewers);
        // tvUpvotes reads the answer's upvote count and tvUpvotesQue the question's; the explore
        // holder uses that same _que id for its own tvUpvotes.
        this.tvUpvotes = itemView.findViewById(R.id.txt_feed_no_of_upvotes_reviewers);
        this.ivFavorites = (ImageView) itemView.findViewById(R.id.img_row_feed_rates_of_feed);
        this.ivUpvote = (ImageView) itemView.findViewById(R.id.img_row_feed_upvotes_of_feed);
        this.ivUpvoteQuestion = (ImageView) itemView.findViewById(R.id.img_row_feed_upvotes_que);
        this.ivComment = (ImageView) itemView.findViewById(R.id.img_row_feed_comments);
        this.tvNoOfComments = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_comments);
        this.ivShareButton = (ImageView) itemView.findViewById(R.id.img_row_feed_share);
        this.tvAnswer = (TextView) itemView.findViewById(R.id.txt_feed_answer);
        // tvShareButton and tvShareButtonQue are the answer and question share counts, and their
        // ids differ only by the _que suffix.
        this.tvShareButton = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_share);
        this.tvShareButtonQue = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_share_que);
        this.tvViewLink = (LinearLayout) itemView.findViewById(R.id.txt_row_feed_view_link);
        this.flVideoPlay = (FrameLayout) itemView.findViewById(R.id.frame_row_feed_video);
        this.ivVideoThumb = (ImageView) itemView.findViewById(R.id.img_row_feed_video_thumb);
        this.ivMenu = (ImageView)itemView.findViewById(R.id.img_row_feed_menu);
        this.ivMenuQue = (ImageView) itemView.findViewById(R.id.img_row_feed_menu_que);

        this.txt_feed_answer_it = (TextView) itemView.findViewById(R.id.txt_feed_answer_it);
        this.txt_feed_answerby = (TextView) itemView.findViewById(R.id.txt_feed_answerby);
        this.tvUpvotesQue = itemView.findViewById(R.id.txt_feed_no_of_upvotes_reviewers_que);
        this.ll_answer = (LinearLayout) itemView.findViewById(R.id.ll_answer);
        // tvQueCommentsCount uses the id that the explore holder stores as tvAnswerCount.
        this.tvQueCommentsCount = (TextView) itemView.findViewById(R.id.txt_feed_no_of_feed_comments_que);

        // The answer block has a name, a description and an avatar; the question block below has
        // only a name and an avatar.
        this.ll_learnmaps_answer = (LinearLayout) itemView.findViewById(R.id.ll_dallalin_link_answer);
        this.ivLearnmappAvatar = itemView.findViewById(R.id.ivLearnmappAvatar);
        this.tvDallalinName = itemView.findViewById(R.id.tvDallalinName);
        this.tvDallalinDesc = itemView.findViewById(R.id.tvDallalinDesc);

        this.ll_learnmaps_que = (LinearLayout) itemView.findViewById(R.id.ll_dallalin_link_que);
        this.tvDallalinQueName = (TextView) itemView.findViewById(R.id.tvDallalinQueName);
        this.ivDallalinQueAvatar = (ImageView) itemView.findViewById(R.id.ivDallalinQueAvatar);
        // Nested RecyclerView for the dallalin list; it needs its own adapter and layout manager
        // before it shows anything.
        this.rvDallalinList = (RecyclerView) itemView.findViewById(R.id.rv_answers_dallalin_list);
        this.tvSeeMore = (TextView) itemView.findViewById(R.id.tvSeeMore);
        // The multi-dallalin container id differs from the explore one, so the two layouts cannot
        // be swapped freely.
        this.llMultipleLM = (LinearLayout) itemView.findViewById(R.id.ll_multiple_learnmaps);
    }
}
