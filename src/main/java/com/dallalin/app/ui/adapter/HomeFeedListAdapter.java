/*
 * Binds a RecyclerView feed of questions, each paired by index with a workspace question record
 * whose first answer is shown under it. Rows whose video is not yet uploaded get an upload card
 * with progress, cancel and retry; all other rows get the full feed card with counts, menus, share
 * buttons and learnmap links. Taps are passed through FeedActions with the row position, or start
 * other screens through Navigator with Gson-serialized data in a Bundle. feedsList and
 * workSpaceAllDataList are read at the same position, so they must stay the same length and in the
 * same order. The static makeTextViewResizable and addClickablePartTextViewResizable form a
 * separate view-more/view-less helper that works on any TextView.
 */
package com.dallalin.app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.readmoreoption.ReadMoreOption;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.model.TopicsEntity;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.services.UploadService;
import com.dallalin.app.ui.viewholders.HomeFeedListViewHolder;
import com.dallalin.app.ui.viewholders.ProfileViewUploadHolder;
import com.dallalin.app.ui.viewholders.ProgressbarView;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that onBindViewHolder compares against. They are static but not final, so
     * any code can reassign them.
     */
    public static int VIEW_ITEM = 1;
    public static int VIEWTYPE_UPLOADING = 0;
    public static int VIEWTYPE_PROGRESSBAR = 2;
    Context context;
    List<QuestionsEntity> feedsList;
    /**
     * Holds the delete confirmation dialog most recently opened by createMenu, so the listener
     * from confirmationDialogClickListener can dismiss it.
     */
    Dialog confirmationDialog;
    FeedActions feedActions;

    /**
     * Index-aligned with feedsList: position N here holds the answers for the question at position
     * N there.
     */
    List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList;
    List<List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel>> workSpaceAnswersList;

    private final LayoutInflater layoutInflater;
    List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> LMdata = new ArrayList<>();
    /**
     * Shared by all rows and overwritten on every bind. The click listeners do not read it; they
     * re-read dt, because by click time this field holds whichever row was bound last.
     */
    WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel multiAnswers = null;

    LearnMapsInAnswersAdapter learnMapsInAnswersAdapter;

    /**
     * The lists are stored as given, not copied, so the cancel and retry handlers remove items
     * from the caller's own feedsList.
     */
    public HomeFeedListAdapter(Context context, List<QuestionsEntity> feedsList, List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList, List<List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel>> workSpaceAnswersList, FeedActions feedActions) {
        this.context = context;
        this.feedsList = feedsList;
        this.feedActions = feedActions;
        this.workSpaceAllDataList = workSpaceAllDataList;
        this.workSpaceAnswersList = workSpaceAnswersList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // These type codes, like those in getItemViewType, come from
        // RecentItemRecyclerViewAdapter, while onBindViewHolder compares against this class's
        // VIEW_ITEM (1) and VIEWTYPE_UPLOADING (0). Rows bind only while both sets hold the same
        // values. Any type other than the two checked here falls through to the progress bar
        // layout.
        if (viewType == RecentItemRecyclerViewAdapter.VIEWTYPE_UPLOADING) {
            View v = layoutInflater.inflate(R.layout.row_profile_list_upload, parent, false);
            vh = new ProfileViewUploadHolder(v);
        } else if (viewType == RecentItemRecyclerViewAdapter.VIEW_ITEM) {
            View v = layoutInflater.inflate(R.layout.row_feed, parent, false);
            vh = new HomeFeedListViewHolder(v);
        } else {
            View v = layoutInflater.inflate(R.layout.row_add_progressbar, parent, false);
            vh = new ProgressbarView(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A question without video is always a normal row. A video question is a normal row only
        // when is_uploaded equals "true", ignoring case; otherwise it is an upload row.
        // getIs_uploaded must be non-null for video questions, or equalsIgnoreCase throws.
        QuestionsEntity list = feedsList.get(position);
        if (!list.isHas_video()) {
            return RecentItemRecyclerViewAdapter.VIEW_ITEM;
        } else if (list.isHas_video()) {
            if (list.getIs_uploaded().equalsIgnoreCase("true")) {
                return RecentItemRecyclerViewAdapter.VIEW_ITEM;
            } else {
                return RecentItemRecyclerViewAdapter.VIEWTYPE_UPLOADING;
            }
        }
        return RecentItemRecyclerViewAdapter.VIEWTYPE_PROGRESSBAR;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Data is read at getAdapterPosition(), while the listeners below capture the position
        // argument as it was at bind time.
        if (holder.getItemViewType() == VIEW_ITEM) {
            final QuestionsEntity feed = feedsList.get(holder.getAdapterPosition());
            WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel dt = workSpaceAllDataList.get(holder.getAdapterPosition());
            // Only the first answer is shown. An empty answers list sets multiAnswers to null,
            // which hides the whole answer block below.
            if (dt.getAnswers().size() != 0) {
                multiAnswers = dt.getAnswers().get(0);
            } else {
                multiAnswers = null;
            }


            final HomeFeedListViewHolder recentListViewHolder = (HomeFeedListViewHolder) holder;
            recentListViewHolder.tvQuestion.setText(feed.getQuestion());
            recentListViewHolder.tvTime.setText(feed.getQuestion_timestamp());

            // A new ReadMoreOption is built on every bind. It is applied to tvAnswer only when the
            // answer text is non-empty.
            final ReadMoreOption readMoreOption = new ReadMoreOption.Builder(context)
                    .textLength(80, 2)
                    .moreLabel(this.context.getString(R.string.read_more))
                    .lessLabel(this.context.getString(R.string.read_less))
                    .moreLabelColor(Color.BLUE)
                    .lessLabelColor(Color.BLUE)
                    .labelUnderLine(false)
                    .expandAnimation(true).build();


            if (multiAnswers != null) {
                recentListViewHolder.ll_answer.setVisibility(View.VISIBLE);
                recentListViewHolder.txt_feed_answerby.setText(multiAnswers.getAnswer_by_username());
                recentListViewHolder.tvUpvotes.setText(String.valueOf(multiAnswers.getUpvoteCount()));
                // getAnswer must be non-null, because equals and length are called on it directly.
                if (!multiAnswers.getAnswer().equals("")) {
                    recentListViewHolder.tvAnswer.setVisibility(View.VISIBLE);
                    recentListViewHolder.tvAnswer.setText(multiAnswers.getAnswer());
                } else {
                    recentListViewHolder.tvAnswer.setVisibility(View.GONE);
                }
                if (multiAnswers.getAnswer().length() != 0) {
                    // addReadMoreTo replaces the plain text set just above with the collapsible
                    // version, so the order of these two steps matters.
                    readMoreOption.addReadMoreTo(recentListViewHolder.tvAnswer, multiAnswers.getAnswer());

                }

                recentListViewHolder.tvNoOfComments.setText(String.valueOf(multiAnswers.getCommentCount()));

                // A non-empty thumbnail URL shows the play frame and loads the image with a corner
                // radius of 10 through the ImageUtils target. getThumbnailUrl must be non-null.
                if (!multiAnswers.getThumbnailUrl().equals("")) {
                    recentListViewHolder.flVideoPlay.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(multiAnswers.getThumbnailUrl())
                            .into(ImageUtils.getRoundedImageTarget(context, recentListViewHolder.ivVideoThumb, 10));
                } else {
                    recentListViewHolder.flVideoPlay.setVisibility(View.GONE);
                }

                // TextUtils.isEmpty covers both null and "", so a missing external link hides the
                // link button.
                if (!(TextUtils.isEmpty(multiAnswers.getExternalLink()))) {
                    recentListViewHolder.tvViewLink.setVisibility(View.VISIBLE);
                } else {
                    recentListViewHolder.tvViewLink.setVisibility(View.GONE);
                }

                // The answer menu is shown to workspace admins and to the answer's author. The ids
                // are compared ignoring case against the stored user_id, which defaults to "".
                // getAnswer_by_user_id must be non-null.
                if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || multiAnswers.getAnswer_by_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
                    recentListViewHolder.ivMenu.setVisibility(View.VISIBLE);
                } else {
                    recentListViewHolder.ivMenu.setVisibility(View.GONE);
                }

                // With a null learnmaps list, neither tvSeeMore nor llMultipleLM is touched in
                // this bind.
                if (multiAnswers.getLearnmaps() != null) {
                    if (multiAnswers.getLearnmaps().size() > 0) {
                        // With exactly one dallalin there is nothing to expand, so the toggle is
                        // hidden. Two or more learnmaps show it.
                        if (multiAnswers.getLearnmaps().size() == 1){
                            recentListViewHolder.tvSeeMore.setVisibility(View.GONE);
                        }else {
                            recentListViewHolder.tvSeeMore.setVisibility(View.VISIBLE);
                        }

                        // The container is cleared before adding the first dallalin, so a recycled
                        // row never shows stale or repeated entries.
                        recentListViewHolder.llMultipleLM.removeAllViews();
                        // createDynamicView adds only the first learnmap. The See More toggle
                        // rebuilds the full list on demand.
                        createDynamicView(recentListViewHolder, multiAnswers.getLearnmaps());

                    } else {
                        recentListViewHolder.tvSeeMore.setVisibility(View.GONE);
                        recentListViewHolder.llMultipleLM.removeAllViews();
                    }
                }

            } else {
                // The views inside the answer block keep their earlier contents but stay
                // invisible.
                recentListViewHolder.ll_answer.setVisibility(View.GONE);
            }

            // getDallalin must not be null. Only a null id hides the question's dallalin link.
            if (feed.getDallalin().getId() != null) {
                recentListViewHolder.ll_learnmaps_que.setVisibility(View.VISIBLE);
                recentListViewHolder.tvDallalinQueName.setText(feed.getDallalin().getName());
            } else {
                recentListViewHolder.ll_learnmaps_que.setVisibility(View.GONE);
            }

            recentListViewHolder.ll_learnmaps_que.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the id at click time. The listener is attached even when the link row
                    // is hidden.
                    feedActions.previewDallaLin(feed.getDallalin().getId());
                }
            });

            // Toggles between showing all learnmaps of the first answer and only the first one
            recentListViewHolder.tvSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch depends on the label's current text matching the literal "See
                    // More". Any other text, including the "See Less" set below, takes the
                    // collapse branch. The first tap therefore expands only if the layout's
                    // initial label is exactly "See More".
                    if (recentListViewHolder.tvSeeMore.getText().equals("See More")) {
                        recentListViewHolder.llMultipleLM.removeAllViews();
                        // Re-reads the first answer from dt at click time, not from the shared
                        // multiAnswers field.
                        List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> allLearnmaps = dt.getAnswers().get(0).getLearnmaps();

                        // Builds one row per learnmap. For example, three learnmaps give three
                        // rows and the label then reads "See Less". The structure matches
                        // createDynamicView, but the padding here is 10 instead of 15.
                        for (int i = 0; i < allLearnmaps.size(); i++) {
                            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // setMargins and setPadding take raw pixels, so these spacings are not
                            // scaled by screen density.
                            textLayoutParams.setMargins(10, 0, 0, 0);

                            LinearLayout.LayoutParams textDesLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textDesLayoutParams.setMargins(10, 5, 10, 0);

                            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            childParams.setMargins(0, 10, 0, 0);

                            final LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setPadding(10, 10, 10, 10);
                            linearLayout.setLayoutParams(childParams);
                            linearLayout.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                            // Copies the loop index into an effectively final local, which the
                            // anonymous listener needs in order to capture it.
                            int finalI = i;
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    feedActions.previewDallaLin(allLearnmaps.get(finalI).getId());
                                }
                            });

                            LinearLayout llDynamicText = new LinearLayout(context);
                            llDynamicText.setLayoutParams(textLayoutParams);
                            llDynamicText.setOrientation(LinearLayout.VERTICAL);

                            TextView tx_heading_text = new TextView(context);
                            tx_heading_text.setLayoutParams(textLayoutParams);
                            tx_heading_text.setText(allLearnmaps.get(i).getName());
                            llDynamicText.addView(tx_heading_text);

                            TextView tx_description = new TextView(context);
                            tx_description.setLayoutParams(textDesLayoutParams);
                            tx_description.setSingleLine(true);
                            // A learnmap description must be non-null. An empty description hides
                            // the second line entirely.
                            if (!allLearnmaps.get(i).getDescription().equals("")) {
                                tx_description.setVisibility(View.VISIBLE);
                                tx_description.setText(allLearnmaps.get(i).getDescription());
                            } else {
                                tx_description.setVisibility(View.GONE);
                            }

                            ImageView imageView = new ImageView(context);
                            imageView.setImageResource(R.drawable.ic_dallalin_blue);
                            // One textLayoutParams object is shared by llDynamicText, the heading
                            // and the icon. Setting gravity here therefore applies to all three,
                            // because layout reads the params later.
                            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                            imageView.setLayoutParams(textLayoutParams);

                            linearLayout.addView(imageView);
                            linearLayout.addView(llDynamicText);

                            recentListViewHolder.llMultipleLM.addView(linearLayout);

                        }
                        recentListViewHolder.tvSeeMore.setText("See Less");

                    } else {
                        // Collapsing clears all rows and restores the single first-learnmap row.
                        recentListViewHolder.llMultipleLM.removeAllViews();
                        createDynamicView(recentListViewHolder, dt.getAnswers().get(0).getLearnmaps());
                        recentListViewHolder.tvSeeMore.setText("See More");
                    }
                }
            });

            recentListViewHolder.tvViewLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the first answer's link at click time. The button is visible only when
                    // that link is non-empty.
                    viewLink(dt.getAnswers().get(0).getExternalLink());

                }
            });

            recentListViewHolder.tvQueCommentsCount.setText(String.valueOf(feed.getAnswers_count()));
            recentListViewHolder.tvNoOfReviewers.setText(String.valueOf(feed.getFavorite_count()));
            // views_count is a format string that receives the view count as its one argument.
            recentListViewHolder.tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
            recentListViewHolder.tvUpvotesQue.setText(String.valueOf(feed.getUpvote_count()));

            recentListViewHolder.txt_feed_answer_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Uses the position captured at bind time. isEdit false marks a new answer;
                    // createMenu's edit path sends true to EditAQuestionActivity instead.
                    bundle.putString("feed_details", new Gson().toJson(feedsList.get(position)));
                    bundle.putString("question_id", feedsList.get(position).getQuestion_id());
                    bundle.putBoolean("isEdit", false);
                    Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
                }
            });

            // The icon is set in both branches, so a recycled row never keeps another row's
            // favourite state.
            if (feedsList.get(holder.getAdapterPosition()).isIs_favourite()) {
                recentListViewHolder.ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
            } else {
                recentListViewHolder.ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
            }

            // The from and to names show only when the asker and the recipient differ. A null
            // from-id leaves their visibility as it was.
            if (feed.getFrom_user_id() != null) {
                if (!(feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id()))) {
                    recentListViewHolder.ivFromUserName.setVisibility(View.VISIBLE);
                    recentListViewHolder.tvToUserName.setVisibility(View.VISIBLE);
                } else {
                    recentListViewHolder.ivFromUserName.setVisibility(View.GONE);
                    recentListViewHolder.tvToUserName.setVisibility(View.GONE);
                }
            }

            if (feed.getAsked_to_username() != null) {
                // Names over 15 characters are cut to the first 14 plus "...". For example, a
                // 20-character name shows 17 characters, and a 15-character name is kept whole.
                if (feed.getAsked_to_username().length() > 15) {
                    recentListViewHolder.tvToUserName.setText(feed.getAsked_to_username().substring(0, 14) + "...");
                } else {
                    recentListViewHolder.tvToUserName.setText(feed.getAsked_to_username());
                }
            }

            if (feed.getAsked_from_username() != null) {
                if (feed.getAsked_from_username().length() > 15) {
                    recentListViewHolder.tvFromUserName.setText(feed.getAsked_from_username().substring(0, 14) + "...");
                } else {
                    recentListViewHolder.tvFromUserName.setText(feed.getAsked_from_username());
                }
            }

            // The question menu is shown to admins and to the asker. Here getFrom_user_id is
            // dereferenced without a null guard, so it must be non-null for every bound row.
            if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || feed.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
                recentListViewHolder.ivMenuQue.setVisibility(View.VISIBLE);
            } else {
                recentListViewHolder.ivMenuQue.setVisibility(View.GONE);
            }

            // Loads the asker's image with a corner radius of 70. When the URL is empty, nothing
            // is loaded into ivUserImage in this bind.
            if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
                Glide.with(context)
                        .asBitmap()
                        .centerCrop()
                        .load(feed.getAsked_from_profile())
                        .into(ImageUtils.getRoundedImageTarget(context, recentListViewHolder.ivUserImage, 70));


            }

            recentListViewHolder.ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same createMenu serves both menus: false for the answer menu here, true
                    // for the question menu below.
                    createMenu(recentListViewHolder.ivMenu, position, false);
                }
            });

            recentListViewHolder.ivMenuQue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createMenu(recentListViewHolder.ivMenuQue, position, true);
                }
            });

            recentListViewHolder.ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitProfile(feed.getFrom_user_id());
                }
            });

            recentListViewHolder.tvFromUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitProfile(feed.getFrom_user_id());
                }
            });

            recentListViewHolder.txt_feed_answerby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the first answer's author at click time through the captured
                    // position.
                    visitProfile(workSpaceAllDataList.get(position).getAnswers().get(0).getAnswer_by_user_id());
                }
            });

            recentListViewHolder.tvToUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitProfile(feed.getTo_user_id());
                }
            });

            recentListViewHolder.ivUpvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the upvote icon and the count text route to upVoteAnswer.
                    feedActions.upVoteAnswer(position);
                }
            });

            recentListViewHolder.ivUpvoteQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedActions.upVoteQuestion(position);
                }
            });

            recentListViewHolder.tvUpvotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedActions.upVoteAnswer(position);
                }
            });

            recentListViewHolder.ivFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favourite icon reports through likeAnswer.
                    feedActions.likeAnswer(position);
                }
            });

            recentListViewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedActions.commentAnswer(position);
                }
            });

            recentListViewHolder.tvNoOfComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedActions.commentAnswer(position);
                }
            });

            recentListViewHolder.ivShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon share and the question share both send the question's deep link,
                    // while tvShareButton sends the first answer's deep link.
                    getInvitationLink(context, feed.getQuestion(), feed.getDeep_link());
                }
            });

            recentListViewHolder.tvShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getInvitationLink(context, feed.getQuestion(), dt.getAnswers().get(0).getDeepLink());
                }
            });

            recentListViewHolder.tvShareButtonQue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getInvitationLink(context, feed.getQuestion(), feed.getDeep_link());
                }
            });

            recentListViewHolder.rowFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row opens FeedDetailScreenActivity with the serialized question
                    // and its id.
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", new Gson().toJson(feedsList.get(position)));
                    bundle.putString("question_id", feed.getQuestion_id());
                    Navigator.startNewActivity(context, new FeedDetailScreenActivity(), bundle, false, false);
                }
            });

            recentListViewHolder.flVideoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player receives the question id and the first answer's id. The play
                    // frame is visible only when that answer has a thumbnail.
                    Bundle bundle = new Bundle();
                    bundle.putString("question_id", feed.getQuestion_id());
                    bundle.putString("answer_id", dt.getAnswers().get(0).getAnswerId());
                    Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle, false, false);
                }
            });

        } else if (holder.getItemViewType() == VIEWTYPE_UPLOADING) {
            // Upload rows are video questions whose is_uploaded flag is not "true".
            final QuestionsEntity list = feedsList.get(holder.getAdapterPosition());
            final ProfileViewUploadHolder progressbarViewHolder = (ProfileViewUploadHolder) holder;
            // The name shown comes from stored preferences, not from the entity.
            progressbarViewHolder.tvUserName.setText(Pref.getValue(context, "full_name", ""));
            progressbarViewHolder.tvUserQuestion.setText(list.getQuestion());
            progressbarViewHolder.textProfileProgressuploaded.setText(list.getProgress() + "% uploaded");
            // At 100 or more the bar switches to indeterminate. Below that, for example at 42, it
            // shows 42 and the label reads "42% uploaded".
            if (list.getProgress() >= 100) {
                progressbarViewHolder.progressUpload.setIndeterminate(true);
            } else {
                progressbarViewHolder.progressUpload.setIndeterminate(false);
                progressbarViewHolder.progressUpload.setProgress(list.getProgress());
            }

            // The check is on the entity's asked_from_profile, but the image loaded is the
            // profile_image stored in preferences, cropped to a circle.
            if (!TextUtils.isEmpty(list.getAsked_from_profile())) {
                Glide.with(context)
                        .load(Pref.getValue(context, "profile_image", ""))
                        .circleCrop()
                        .into(progressbarViewHolder.userProfileImg);
            }

            // A failed upload swaps the progress layout for the failure layout, which holds the
            // cancel and retry controls handled below.
            if (list.getFailed()) {
                progressbarViewHolder.llProfileUpdateFail.setVisibility(View.VISIBLE);
                progressbarViewHolder.llProfileUpdate.setVisibility(View.GONE);
            } else {
                progressbarViewHolder.llProfileUpdateFail.setVisibility(View.GONE);
                progressbarViewHolder.llProfileUpdate.setVisibility(View.VISIBLE);
            }


            progressbarViewHolder.imgProfileCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is dropped from the list first. notifyDataSetChanged then rebinds
                    // every row, so the positions captured by the listeners of later rows are
                    // renewed.
                    feedsList.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // Each getDefaultInstance is paired with the close below, because Realm counts
                    // open instances.
                    Realm realm = Realm.getDefaultInstance();
                    // If a transaction is already open on this thread, the stored record is not
                    // deleted, but the instance is still closed and refreshData still runs.
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                        QuestionsEntity result = realm.where(QuestionsEntity.class).equalTo("question_id", list.getQuestion_id()).findFirst();
                        if (result != null) {
                            result.deleteFromRealm();
                        }
                        realm.commitTransaction();
                    }
                    realm.close();
                    feedActions.refreshData();
                }
            });

            progressbarViewHolder.imgProfileRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The upload restarts only when the connectivity check returns true; otherwise
                    // the tap does nothing else.
                    if (InternetUtils.checkAndShowAlert(context)) {
                        int count = 0;
                        // Copies the topic ids into an array in list order, because the service
                        // takes them as a String array extra.
                        String[] topics = new String[list.getTopics().size()];
                        for (TopicsEntity topic : list.getTopics()) {
                            topics[count] = topic.getTopic_id();
                            count++;
                        }
                        Intent intent = new Intent(context, UploadService.class);
                        intent.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""));
                        intent.putExtra("id", list.getId());
                        intent.putExtra("question", list.getQuestion());
                        intent.putExtra("question_id", list.getQuestion_id());
                        intent.putExtra("keywords", list.getKeywords().toString());
                        intent.putExtra("topic_id", topics);
                        intent.putExtra("answer", list.getAnswer());
                        intent.putExtra("hasVideo", list.isHas_video());
                        intent.putExtra("external_link", list.getExternal_link());
                        intent.putExtra("self_answering", list.isSelf_answering());
                        intent.putExtra("video_path", Uri.fromFile(new File(list.getVideo_url())).toString());
                        intent.putExtra("other_ways_to_ask", "");
                        if (!TextUtils.isEmpty(list.getNotification_id())) {
                            intent.putExtra("notification_id", list.getNotification_id());
                        }
                        // A null or empty thumbnail path is sent as "".
                        if (list.getThumbnail_url() != null && !TextUtils.isEmpty(list.getThumbnail_url())) {
                            intent.putExtra("thumbnail", Uri.fromFile(new File(list.getThumbnail_url())).toString());
                        } else {
                            intent.putExtra("thumbnail", "");
                        }
                        // The entity id must parse as an int; a non-numeric id throws here, before
                        // the service starts.
                        intent.putExtra("notiId", Integer.parseInt(list.getId()));
                        // From API 26 on, the service is started with startForegroundService;
                        // older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        // The stored pending record is deleted only after the service has been
                        // handed all of its data through the intent.
                        Realm realm = Realm.getDefaultInstance();
                        if (!realm.isInTransaction()) {
                            realm.beginTransaction();
                            QuestionsEntity result = realm.where(QuestionsEntity.class).equalTo("question_id", list.getQuestion_id()).findFirst();
                            if (result != null) {
                                result.deleteFromRealm();
                            }
                            realm.commitTransaction();
                        }
                        realm.close();

                        // This is the same list removal and rebind as in the cancel handler, done
                        // once the retry has been handed to UploadService.
                        feedsList.remove(position);
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @SuppressLint("RestrictedApi")
    public void createMenu(ImageView imageView, final int position, boolean isQuestion) {
        // Wraps the context in the popup style so the menu uses that theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popup = new PopupMenu(wrapper, imageView);
        popup.getMenuInflater().inflate(R.menu.popup_menu_post, popup.getMenu());
        if (isQuestion) {
            // For question menus the first item of popup_menu_post is hidden.
            popup.getMenu().getItem(0).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete) {
                    // The dialog is kept in the field so the confirm listener can dismiss it.
                    // Deletion itself happens through feedActions.deleteAnswer.
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener(position, isQuestion));
                } else if (item.getItemId() == R.id.post_menu_edit) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", new Gson().toJson(feedsList.get(position)));
                    // The answer details are added only when the question has at least one answer;
                    // the edit screen gets the first one.
                    if (workSpaceAllDataList.get(position).getAnswers().size() != 0) {
                        bundle.putString("answer_details", new Gson().toJson(workSpaceAllDataList.get(position).getAnswers().get(0)));
                    }

                    bundle.putString("question_id", feedsList.get(position).getQuestion_id());
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                // Returning true marks every item click as handled.
                return true;
            }
        });
        popup.show();
    }

    public View.OnClickListener confirmationDialogClickListener(int value, boolean isQuestion) {
        // The lambda reads confirmationDialog when tapped, not when created, so it sees the dialog
        // that createMenu assigned after building this listener.
        return view -> {
            confirmationDialog.dismiss();
            feedActions.deleteAnswer(value, isQuestion);
        };
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return feedsList != null ? feedsList.size() : 0;
    }

    /**
     * Opens the profile screen for the given user with isFavorited false.
     */
    public void visitProfile(String user_id) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    public void getInvitationLink(Context mcontext, String question, String deepLink) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // For a question "Q" and link "L", the text is "Looking for Q See it at L". A null link is
        // joined as the text "null".
        String shareBody = "Looking for " + question + " See it at " + deepLink;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        mcontext.startActivity(Intent.createChooser(shareIntent, mcontext.getString(R.string.share_answer)));
    }

    public void viewLink(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    // Adds a single row for the first dallalin in the list
    private void createDynamicView(HomeFeedListViewHolder recentListViewHolder, List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> allLearnmaps) {
        // The list must be non-empty, because only index 0 is read. The padding is 15, slightly
        // wider than the expanded rows.
        final LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(10, 0, 0, 0);

        LinearLayout.LayoutParams textDesLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textDesLayoutParams.setMargins(10, 5, 10, 0);

        final LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.setMargins(0, 10, 0, 0);

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(15, 15, 15, 15);
        linearLayout.setLayoutParams(childParams);
        linearLayout.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping this collapsed row previews the first learnmap's id.
                feedActions.previewDallaLin(allLearnmaps.get(0).getId());
            }
        });

        LinearLayout llDynamicText = new LinearLayout(context);
        llDynamicText.setLayoutParams(textLayoutParams);
        llDynamicText.setOrientation(LinearLayout.VERTICAL);

        TextView tx_heading_text = new TextView(context);
        tx_heading_text.setLayoutParams(textLayoutParams);
        tx_heading_text.setText(allLearnmaps.get(0).getName());
        llDynamicText.addView(tx_heading_text);

        TextView tx_description = new TextView(context);
        tx_description.setLayoutParams(textDesLayoutParams);
        tx_description.setSingleLine(true);
        if (!allLearnmaps.get(0).getDescription().equals("")) {
            tx_description.setVisibility(View.VISIBLE);
            tx_description.setText(allLearnmaps.get(0).getDescription());
        } else {
            tx_description.setVisibility(View.GONE);
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_dallalin_blue);
        // As in the expanded rows, this one shared params object also sets the gravity of the text
        // column and the heading.
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(textLayoutParams);

        linearLayout.addView(imageView);
        linearLayout.addView(llDynamicText);

        recentListViewHolder.llMultipleLM.addView(linearLayout);
    }

    /**
     * Works on a TextView that is already laid out or about to be. The text is cut inside a
     * one-time global layout callback, because tv.getLayout() is only set after layout.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The full text is saved in the tag only on the first call. Later toggles therefore
        // restore the original, not an already shortened version.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself, so each call cuts the text once rather than on
                // every later layout pass.
                obs.removeGlobalOnLayoutListener(this);

                int lineEndIndex;
                String text;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                } else {
                    // Text with fewer lines than maxLine, or a negative maxLine such as the -1
                    // used for "View Less", is kept whole and only gets the label appended.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                }
                Log.d("Text---", tv.getText().toString());
                SpannableStringBuilder lineString = new SpannableStringBuilder();

                SpannableString ss = new SpannableString(expandText);
                ss.setSpan(new ForegroundColorSpan(Color.RED), 0, expandText.length(), 0);
                lineString.append(ss);

                tv.setText(text);
                // LinkMovementMethod is what lets taps reach the ClickableSpan added next.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // The text passes through Html.fromHtml, so any markup in it is interpreted before
                // the span is attached.
                tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);


            }
        });

    }

    /**
     * The span goes on the first occurrence of the label. If the body text already contains the
     * label earlier, that earlier match becomes the clickable part. Without a match, the text is
     * returned unchanged.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {

            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    // Re-applying the same layout params requests a new layout, so the next global
                    // layout callback fires.
                    tv.setLayoutParams(tv.getLayoutParams());
                    // Restores the full text from the tag before cutting again.
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    // Expanding shows all lines with "View Less"; collapsing returns to two lines
                    // with "View More".
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(tv, 2, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever an earlier row is removed.
        return position;
    }

    /**
     * Callbacks that receive the adapter position of the row acted on. previewDallaLin receives
     * the dallalin id instead.
     */
    public interface FeedActions {
        void upVoteAnswer(int pos);

        void upVoteQuestion(int position);

        void commentAnswer(int pos);

        void likeAnswer(int pos);

        /**
         * isQuestion is true when the request comes from the question menu and false from the
         * answer menu.
         */
        void deleteAnswer(int pos, boolean isQuestion);

        /**
         * Called after a pending upload is cancelled and its stored record removed.
         */
        void refreshData();

        void previewDallaLin(String id);
    }
}
