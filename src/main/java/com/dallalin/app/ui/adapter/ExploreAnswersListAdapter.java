/*
 * Shows a list of questions, each with the first answer from a second list that is read at the
 * same index, and builds the dallalin cards for that answer in code. onBindViewHolder fills each
 * row and wires its clicks. Some clicks go back to the host through AnswersInterface with the
 * bound position, some start screens through Navigator with Bundle extras, and some fire share or
 * browser intents. The workspace-admin flag and the user_id stored in Pref decide whether the edit
 * and delete menus show. The text of tvSeeMore tells whether a row shows one dallalin card or all
 * of them.
 */
package com.dallalin.app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.readmoreoption.ReadMoreOption;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.viewholders.ExploreAnswersListViewHolder;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

/**
 * getItemCount counts only answersList, so workSpaceAllDataList must hold at least as many items,
 * in the same order, or the second get in onBindViewHolder throws IndexOutOfBoundsException.
 */
public class ExploreAnswersListAdapter extends RecyclerView.Adapter<ExploreAnswersListViewHolder> {
    Context context;
    List<QuestionsEntity> answersList;
    AnswersInterface answersInterface;
    /**
     * Holds the delete dialog last opened by createMenu so that the listener from
     * confirmationDialogClickListener can dismiss it. It stays null until a delete item has been
     * chosen once.
     */
    Dialog confirmationDialog;
    /**
     * Item i here belongs to question i in answersList, and only answer 0 of each item is ever
     * shown.
     */
    List<QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList;
    /**
     * A scratch field that is reassigned at the start of each bind and read only while that bind
     * runs, so no value carries from one row to the next.
     */
    QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel multiAnswers = null;

    /**
     * Stores the caller's list references as they are, so changes the caller makes show up after
     * the next notify call.
     */
    public ExploreAnswersListAdapter(Context context, List<QuestionsEntity> answersList, List<QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList, AnswersInterface answersInterface) {
        this.context = context;
        this.answersList = answersList;
        this.answersInterface = answersInterface;
        this.workSpaceAllDataList = workSpaceAllDataList;
    }

    @Override
    public ExploreAnswersListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        view = LayoutInflater.from(context).inflate(R.layout.row_explore_answers, parent, false);
        return new ExploreAnswersListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ExploreAnswersListViewHolder holder, final int position) {
        // Both lists are read at the same adapter index, which keeps the question and its answer
        // data paired.
        final QuestionsEntity feed = answersList.get(holder.getAdapterPosition());
        QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel dataObj = workSpaceAllDataList.get(holder.getAdapterPosition());
        // getAnswers() must not be null. An empty list sets multiAnswers to null, and the whole
        // answer block is then hidden.
        if (dataObj.getAnswers().size() != 0) {
            multiAnswers = dataObj.getAnswers().get(0);
        } else {
            multiAnswers = null;
        }

        // A new ReadMoreOption is built on each bind, with blue expand and collapse labels from
        // the string resources.
        final ReadMoreOption readMoreOption = new ReadMoreOption.Builder(context)
                .textLength(80, 2)
                .moreLabel(context.getString(R.string.read_more))
                .lessLabel(context.getString(R.string.read_less))
                .moreLabelColor(Color.BLUE)
                .lessLabelColor(Color.BLUE)
                .labelUnderLine(false)
                .expandAnimation(true)
                .build();

        if (multiAnswers != null) {
            holder.ll_answer.setVisibility(View.VISIBLE);
            holder.txt_feed_answerby.setText(multiAnswers.getAnswerByUsername());
            holder.tvUpvotesAnswer.setText(String.valueOf(multiAnswers.getUpvoteCount()));
            holder.tvAnswer.setText(multiAnswers.getAnswer());
            // getAnswer() must not be null because length() is called on it. The read-more label
            // is added only to non-empty text.
            if (multiAnswers.getAnswer().length() != 0) {
                readMoreOption.addReadMoreTo(holder.tvAnswer, multiAnswers.getAnswer());
            }
            holder.tvNoOfComments.setText(String.valueOf(multiAnswers.getCommentCount()));
            // A non-empty thumbnail URL counts as a video answer. It shows the play frame and
            // loads the thumbnail with a 10f corner radius. getThumbnailUrl() must not be null.
            if(!multiAnswers.getThumbnailUrl().equals("")){
                holder.flVideoPlay.setVisibility(View.VISIBLE);
                Glide.with(context).asBitmap().centerCrop().load(multiAnswers.getThumbnailUrl()).into(ImageUtils.getRoundedImageTarget(context, holder.ivVideoThumb, 10.0f));
            }
            else {
                holder.flVideoPlay.setVisibility(View.GONE);
            }
            // The answer menu shows for a workspace admin or for the user who wrote the answer.
            // The ids are compared without case, and "" is used when no user_id is stored.
            if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || multiAnswers.getAnswerByUserId().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
                holder.ivMenuAnswer.setVisibility(View.VISIBLE);
            } else {
                holder.ivMenuAnswer.setVisibility(View.GONE);
            }
            // tvSeeMore and llMultipleLM start from the collapsed state, so a recycled holder keeps
            // nothing from an earlier bind.
            holder.llMultipleLM.removeAllViews();
            holder.tvSeeMore.setText("See More");
            // A null or empty list hides the toggle. One dallalin also hides it, since the
            // collapsed card already shows everything. With three dallalins, the collapsed row
            // shows card 0 and a "See More" toggle, and expanding it shows all three.
            if(multiAnswers.getLearnmaps()!=null) {
                if (multiAnswers.getLearnmaps().size() > 0) {
                    if (multiAnswers.getLearnmaps().size() == 1) {
                        holder.tvSeeMore.setVisibility(View.GONE);
                    } else {
                        holder.tvSeeMore.setVisibility(View.VISIBLE);
                    }
                    holder.llMultipleLM.removeAllViews();
                    // Adds only the first card, matching the "See More" label set just above.
                    createDynamicView(holder, multiAnswers.getLearnmaps());
                }else {
                    holder.tvSeeMore.setVisibility(View.GONE);
                }
            } else {
                holder.tvSeeMore.setVisibility(View.GONE);
            }
        } else {
            holder.ll_answer.setVisibility(View.GONE);
        }
        // A dallalin id of null hides the question's dallalin row. getDallalin() itself must not
        // be null, or this line throws.
        if (feed.getDallalin().getId() != null) {
            holder.ll_learnmaps_que.setVisibility(View.VISIBLE);
            holder.tvDallalinQueName.setText(feed.getDallalin().getName());
        } else {
            holder.ll_learnmaps_que.setVisibility(View.GONE);
        }

        // Uses the question's own dallalin id. The row is hidden when that id is null, so in
        // practice this is not tapped with a null id.
        holder.ll_learnmaps_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersInterface.previewDallaLin(feed.getDallalin().getId());
            }
        });
        holder.txt_feed_answerby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads answer 0 of the item at the bound position, so that item must have at
                // least one answer or get(0) throws.
                visitProfile(workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerByUserId());
            }
        });

        holder.tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself is the toggle state, so the literals "See More" and "See
                // Less" here, at 111, 214 and 218 must stay the same.
                if (holder.tvSeeMore.getText().equals("See More")) {
                    holder.llMultipleLM.removeAllViews();
                    // Expanded mode rebuilds every dallalin card for the first answer, while
                    // collapsed mode shows only the first one through createDynamicView. Both
                    // paths clear llMultipleLM first so cards are never stacked twice.
                    final List<QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> data = dataObj.getAnswers().get(0).getLearnmaps();
                    // Each pass builds one card with the same layout as createDynamicView. In
                    // expanded mode the description has no right margin and is not limited to one
                    // line.
                    for (int i = 0; i < data.size(); i++) {
                        LinearLayout.LayoutParams layoutDynamicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutDynamicParams.setMargins(10, 0, 0, 0);

                        LinearLayout.LayoutParams layoutDynamicParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutDynamicParams2.setMargins(10, 5, 0, 0);

                        LinearLayout.LayoutParams layoutDynamicParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutDynamicParams3.setMargins(0, 10, 0, 0);

                        final LinearLayout llDynamicView = new LinearLayout(context);
                        llDynamicView.setPadding(15, 15, 15, 15);
                        llDynamicView.setLayoutParams(layoutDynamicParams3);
                        llDynamicView.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
                        llDynamicView.setOrientation(LinearLayout.HORIZONTAL);
                        // The loop index is copied into a final local so the click listener can
                        // read it after the loop has moved on.
                        final int finalI = i;

                        llDynamicView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                answersInterface.previewDallaLin(data.get(finalI).getId());
                            }
                        });

                        LinearLayout innerllDynamicView = new LinearLayout(context);
                        innerllDynamicView.setLayoutParams(layoutDynamicParams);
                        innerllDynamicView.setOrientation(LinearLayout.VERTICAL);

                        TextView tvDallaLinName = new TextView(context);
                        tvDallaLinName.setLayoutParams(layoutDynamicParams);
                        tvDallaLinName.setText(data.get(i).getName());
                        innerllDynamicView.addView(tvDallaLinName);

                        TextView tvDallaLinDescription = new TextView(context);
                        tvDallaLinDescription.setLayoutParams(layoutDynamicParams2);
                        // getDescription() must not be null. An empty description hides its
                        // TextView so the name stays centred alone.
                        if (!data.get(i).getDescription().equals("")) {
                            tvDallaLinDescription.setVisibility(View.VISIBLE);
                            tvDallaLinDescription.setText(data.get(i).getDescription());
                        } else {
                            tvDallaLinDescription.setVisibility(View.GONE);
                        }

                        ImageView ivDallaLinPoint = new ImageView(context);
                        ivDallaLinPoint.setImageResource(R.drawable.ic_dallalin_blue);
                        // Setting gravity here also changes the params object already handed to
                        // innerllDynamicView and tvDallaLinName, since the three views share one
                        // LayoutParams instance.
                        layoutDynamicParams.gravity = Gravity.CENTER_VERTICAL;
                        ivDallaLinPoint.setLayoutParams(layoutDynamicParams);
                        llDynamicView.addView(ivDallaLinPoint);
                        llDynamicView.addView(innerllDynamicView);
                        holder.llMultipleLM.addView(llDynamicView);
                    }
                    holder.tvSeeMore.setText("See Less");
                } else {
                    holder.llMultipleLM.removeAllViews();
                    createDynamicView(holder, dataObj.getAnswers().get(0).getLearnmaps());
                    holder.tvSeeMore.setText("See More");
                }
            }
        });
        holder.ivUpvoteQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. The host decides which question it
                // refers to.
                answersInterface.upVoteQuestion(position);
            }
        });
        // Joining with "" turns the count into text. setText(int) would treat a bare int as a
        // string resource id.
        holder.tvAnswerCount.setText("" + feed.getAnswers_count());
        holder.tvQuestion.setText(feed.getQuestion());
        // The timestamp is shown as its raw value, with no date formatting.
        holder.tvTime.setText(String.valueOf(feed.getQuestion_timestamp()));
        // The view count is passed as a string argument to the views_count format resource.
        holder.tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));
        holder.tvUpvotes.setText(String.valueOf(feed.getUpvote_count()));

        // The receiver's name and the from-user view show only when sender and receiver ids differ
        // without case. A question a user sent to themselves hides both.
        if (!feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
            holder.ivFromUserName.setVisibility(View.VISIBLE);
            holder.tvToUserName.setVisibility(View.VISIBLE);
        } else {
            holder.ivFromUserName.setVisibility(View.GONE);
            holder.tvToUserName.setVisibility(View.GONE);
        }
        // Names longer than 15 characters keep their first 14 and gain "...". A 20-character name
        // becomes 17 characters, while a 15-character name is shown whole. The same rule applies
        // to the sender below.
        if (feed.getAsked_to_username().length() > 15) {
            holder.tvToUserName.setText(feed.getAsked_to_username().substring(0, 14) + "...");
        } else {
            holder.tvToUserName.setText(feed.getAsked_to_username());
        }
        if (feed.getAsked_from_username().length() > 15) {
            holder.tvFromUserName.setText(feed.getAsked_from_username().substring(0, 14) + "...");
        } else {
            holder.tvFromUserName.setText(feed.getAsked_from_username());
        }
        // The link label shows only for a row with a link.
        if (TextUtils.isEmpty(feed.getExternal_link())) {
            holder.tvViewLink.setVisibility(View.GONE);
        } else {
            holder.tvViewLink.setVisibility(View.VISIBLE);
        }

        // The question menu shows for a workspace admin or for the user who asked the question.
        // The rule matches the answer menu, but it checks the question's from-user id.
        if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || feed.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
            holder.ivExploreMenu.setVisibility(View.VISIBLE);
        } else {
            holder.ivExploreMenu.setVisibility(View.GONE);
        }

        holder.ivExploreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks this as the question menu, so createMenu hides its first item.
                createMenu(holder.ivExploreMenu, position, true);
            }
        });
        holder.ivMenuAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMenu(holder.ivMenuAnswer, position, false);
            }
        });

        if (feed.isIs_favourite()) {
            holder.ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
        } else {
            holder.ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
        }

        // The sender's picture is loaded with a 70f corner radius only when the profile URL is not
        // empty.
        if (!TextUtils.isEmpty(feed.getAsked_from_profile())) {
            Glide.with(context).asBitmap().centerCrop().load(feed.getAsked_from_profile()).into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 70.0f));
        }

        holder.ivUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitProfile(feed.getFrom_user_id());
            }
        });
        holder.tvFromUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitProfile(feed.getFrom_user_id());
            }
        });
        holder.tvToUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitProfile(feed.getTo_user_id());
            }
        });

        // Opens the player for the question id together with the id of answer 0 of the paired
        // item.
        holder.flVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("question_id", feed.getQuestion_id());
                bundle.putString("answer_id", dataObj.getAnswers().get(0).getAnswerId());
                Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle, false, false);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Both extras hold Gson JSON of a question entity: one from the captured feed, one
                // read again from answersList at the bound position.
                bundle.putString("answer", new Gson().toJson(feed));
                bundle.putString("feed_details", new Gson().toJson(answersList.get(position)));
                Navigator.startNewActivity(context, new FeedDetailScreenActivity(), bundle, false, false);
            }
        });

        // isEdit false opens the answer screen to add a new answer, not to change one.
        holder.tvAnswerIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("feed_details", new Gson().toJson(feed));
                bundle.putString("question_id", answersList.get(position).getQuestion_id());
                bundle.putBoolean("isEdit", false);
                Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
            }
        });
        holder.ivFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting, upvoting and comments all go to the host with the bound position.
                // Comments are reached from both the icon and the count.
                answersInterface.onFavoriteAnswerListener(position);

            }
        });

        holder.ivUpvotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersInterface.upVoteAnswerListener(position);
            }
        });

        holder.ivComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersInterface.onCommentAnswerClickListener(position);

            }
        });
        holder.tvNoOfComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersInterface.onCommentAnswerClickListener(position);

            }
        });
        holder.ivShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question share uses the question's deep link, while the answer share below
                // uses answer 0's deep link.
                getInvitationLink(context, feed.getQuestion(), feed.getDeep_link());
            }
        });
        holder.tvShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvitationLink(context, feed.getQuestion(), feed.getDeep_link());
            }
        });
        holder.tvAnswerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvitationLink(context, feed.getQuestion(), dataObj.getAnswers().get(0).getDeepLink());            }
        });

        holder.tvViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getExternal_link() is not empty here, since the label is hidden otherwise.
                viewLink(feed.getExternal_link());

            }
        });
    }

    /**
     * Builds a single card for the first dallalin of the list and appends it to llMultipleLM. The
     * caller clears the container and makes sure the list holds at least one item, otherwise
     * get(0) throws.
     */
    private void createDynamicView(ExploreAnswersListViewHolder holder, List<QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> data) {
        LinearLayout.LayoutParams layoutDynamicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutDynamicParams.setMargins(10, 0, 0, 0);

        LinearLayout.LayoutParams layoutDynamicParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin of 10 together with setSingleLine keeps the collapsed description to
        // one line inside the card.
        layoutDynamicParams2.setMargins(10, 5, 10, 0);

        LinearLayout.LayoutParams layoutDynamicParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutDynamicParams3.setMargins(0, 10, 0, 0);

        LinearLayout llDynamicView = new LinearLayout(context);
        llDynamicView.setPadding(15, 15, 15, 15);
        llDynamicView.setLayoutParams(layoutDynamicParams3);
        llDynamicView.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
        llDynamicView.setOrientation(LinearLayout.HORIZONTAL);

        llDynamicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collapsed card always stands for dallalin 0, so its click previews that id.
                answersInterface.previewDallaLin(data.get(0).getId());
            }
        });

        LinearLayout innerllDynamicView = new LinearLayout(context);
        innerllDynamicView.setLayoutParams(layoutDynamicParams);
        innerllDynamicView.setOrientation(LinearLayout.VERTICAL);

        TextView tvDallaLinName = new TextView(context);
        tvDallaLinName.setLayoutParams(layoutDynamicParams);
        tvDallaLinName.setText(data.get(0).getName());
        innerllDynamicView.addView(tvDallaLinName);

        TextView tvDallaLinDescription = new TextView(context);
        tvDallaLinDescription.setLayoutParams(layoutDynamicParams2);
        tvDallaLinDescription.setSingleLine(true);
        if (!data.get(0).getDescription().equals("")) {
            tvDallaLinDescription.setVisibility(View.VISIBLE);
            tvDallaLinDescription.setText(data.get(0).getDescription());
        } else {
            tvDallaLinDescription.setVisibility(View.GONE);
        }

        ImageView ivDallaLinPoint = new ImageView(context);
        ivDallaLinPoint.setImageResource(R.drawable.ic_dallalin_blue);
        // Gravity is set after the params were given to the inner layout and the name, so those
        // views become centred vertically as well.
        layoutDynamicParams.gravity = Gravity.CENTER_VERTICAL;
        ivDallaLinPoint.setLayoutParams(layoutDynamicParams);
        llDynamicView.addView(ivDallaLinPoint);
        llDynamicView.addView(innerllDynamicView);

        holder.llMultipleLM.addView(llDynamicView);
    }


    /**
     * Opens the profile screen for the given id, with isFavorited always false.
     */
    public void visitProfile(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    /**
     * Both the question menu and the answer menu come from popup_menu_post. Delete asks for
     * confirmation first, and edit opens EditAQuestionActivity with the question at position,
     * whichever menu was used.
     */
    public void createMenu(ImageView ivExploreMenu, int position, boolean isQuestion) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(wrapper, ivExploreMenu);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_post, popupMenu.getMenu());
        if (isQuestion) {
            // Hides the item at index 0, whichever item comes first in the menu resource.
            popupMenu.getMenu().getItem(0).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete) {
                    // The dialog is kept in the field so the confirm listener can dismiss it, and
                    // isQuestion is passed through to deleteAnswer.
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete),
                            confirmationDialogClickListener(position, isQuestion));

                } else if (item.getItemId() == R.id.post_menu_edit) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", new Gson().toJson(answersList.get(position)));
                    bundle.putString("question_id", answersList.get(position).getQuestion_id());
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                // Returning true marks the click as handled for any item, including items with no
                // branch here.
                return true;
            }
        });
        popupMenu.show();
    }
    /**
     * confirmationDialog must already be assigned, as it is in createMenu. The dialog is dismissed
     * before the host deletes the item and may refresh the list.
     */
    public View.OnClickListener confirmationDialogClickListener(int position, boolean isFeed) {
        return view -> {
            confirmationDialog.dismiss();
            answersInterface.deleteAnswer(position, isFeed);
        };

    }

    /**
     * Each callback gets the adapter position captured at bind time. The host maps it to its own
     * lists, and deleteAnswer's flag tells a question apart from an answer.
     */
    public interface AnswersInterface {
        void onFavoriteAnswerListener(int pos);

        void onCommentAnswerClickListener(int pos);

        void upVoteAnswerListener(int pos);

        void upVoteQuestion(int pos);

        void previewDallaLin(String id);

        void deleteAnswer(int pos, boolean isQuestion);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows and binds none.
        return answersList != null ? answersList.size() : 0;
    }

    /**
     * Sends plain text "Looking for <name> See it at <link>" through a chooser titled with
     * share_answer. A null name or link shows as the word null by string joining.
     */
    public void getInvitationLink(Context activity, String name, String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Looking for " + name + " See it at " + link);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_answer)));
    }

    public void viewLink(String link) {
        String url = link;
        if (!link.startsWith("http://") && !link.startsWith("https://"))
            url = "http://" + url;
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        context.startActivity(it);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. onCreateViewHolder ignores the
        // type, so every row still uses the same layout, but a holder is only recycled for
        // positions whose view type matches.
        return position;
    }
}
