/*
 * Binds a topic's question feed into RecyclerView rows, pairing each QuestionsEntity in
 * answersList with the entry at the same index in workSpaceAllDataList. onBindViewHolder fills the
 * question, asker and target user, the counters, and the row's first answer if there is one. That
 * includes the answer's learnmaps rows, which are built in code by createDynamicView or by the See
 * More toggle. Clicks either start other screens through Navigator, open share or browser intents,
 * or pass the bind-time position to the host's TopicDetailsAnswersInterface. Edit and delete menus
 * appear only for workspace admins or for the item's author, read from Pref, and delete goes
 * through a confirmation dialog kept in a field.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.dallalin.app.network.responseModel.TopicWiseAnswersResponseModel;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.viewholders.TopicsDetailListViewHolder;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

/**
 * Rows come from two parallel lists. Row n reads answersList.get(n) for the question and
 * workSpaceAllDataList.get(n) for its answers, so both lists must have the same order and at least
 * as many entries as answersList.
 */
public class TopicsDetailListAdapter extends RecyclerView.Adapter<TopicsDetailListViewHolder> {
    Context context;
    List<QuestionsEntity> answersList;
    TopicDetailsAnswersInterface answersInterface;
    /**
     * Holds the dialog from the latest delete request so the confirm listener can dismiss it.
     * Opening a second one replaces the reference.
     */
    Dialog confirmationDialog;
    List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList;
    /**
     * Scratch value rewritten on every bind with the row's first answer, or null when it has none.
     * Only the synchronous bind code reads it, and click listeners go back to dataObj instead.
     */
    TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel multiAnswers = null;


    /**
     * Both lists are kept as the references passed in and are read on every bind and click.
     */
    public TopicsDetailListAdapter(Context context, List<QuestionsEntity> answersList, List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList, TopicDetailsAnswersInterface answersInterface) {
        this.context = context;
        this.answersList = answersList;
        this.answersInterface = answersInterface;
        this.workSpaceAllDataList = workSpaceAllDataList;
    }

    @Override
    public TopicsDetailListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated row is not attached here. The RecyclerView attaches it, which is why
        // attachToRoot is false.
        View view = LayoutInflater.from(context).inflate(R.layout.row_explore_answers, parent, false);
        return new TopicsDetailListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicsDetailListViewHolder holder, int position) {
        // Both lookups use the same index, so a workSpaceAllDataList shorter than answersList
        // throws IndexOutOfBoundsException at this point.
        QuestionsEntity feed = answersList.get(holder.getAdapterPosition());
        TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel dataObj = workSpaceAllDataList.get(holder.getAdapterPosition());

        // Only the first answer of a question is ever shown in the row, and any later answers are
        // ignored.
        if (dataObj.getAnswers().size() != 0) {
            multiAnswers = dataObj.getAnswers().get(0);
        } else
            multiAnswers = null;

        // Builds the collapse helper that shortens long answer text with localized read more and
        // read less labels in blue, without underline, using an expand animation.
        ReadMoreOption option = new ReadMoreOption.Builder(context).textLength(80, 2).moreLabel(context.getString(R.string.read_more)).lessLabel(context.getString(R.string.read_less)).moreLabelColor(Color.BLUE).lessLabelColor(Color.BLUE).labelUnderLine(false).expandAnimation(true).build();


        if (multiAnswers != null) {
            holder.ll_answer.setVisibility(View.VISIBLE);
            holder.txt_feed_answerby.setText(multiAnswers.getAnswerByUsername());
            holder.tvUpvotesAnswer.setText(String.valueOf(multiAnswers.getUpvoteCount()));
            holder.tvAnswer.setText(multiAnswers.getAnswer());
            // An empty answer keeps the plain text from the line above, and only non-empty text
            // gets the expandable label.
            if (multiAnswers.getAnswer().length() != 0) {
                option.addReadMoreTo(holder.tvAnswer, multiAnswers.getAnswer());
            }
            holder.tvNoOfComments.setText(String.valueOf(multiAnswers.getCommentCount()));

            // A non-empty thumbnail URL marks a video answer. It shows the play frame and loads
            // the image through Glide into a rounded target built with 10.
            if (!multiAnswers.getThumbnailUrl().equals("")) {
                holder.flVideoPlay.setVisibility(View.VISIBLE);
                Glide.with(context).asBitmap().centerCrop().load(multiAnswers.getThumbnailUrl()).into(ImageUtils.getRoundedImageTarget(context, holder.ivVideoThumb, 10));
            } else {
                holder.flVideoPlay.setVisibility(View.GONE);
            }

            // Admins see the answer menu on every row. Everyone else sees it only when the stored
            // user_id matches the answer's author, ignoring case.
            if (Pref.getValueboolean(context, "isWorkspaceAdmin", false)) {
                holder.ivTopicAnswerMenu.setVisibility(View.VISIBLE);
            } else {
                if (multiAnswers.getAnswerByUserId().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
                    holder.ivTopicAnswerMenu.setVisibility(View.VISIBLE);
                } else {
                    holder.ivTopicAnswerMenu.setVisibility(View.GONE);
                }
            }

            // See More appears only when an answer has two or more learnmaps. In the collapsed
            // state only the first dallalin is drawn, which a recycled row starts from again.
            holder.llMultipleLM.removeAllViews();
            holder.tvSeeMore.setText("See More");
            // A null or empty learnmaps list hides See More. The container was already cleared
            // above, so no learnmap row remains from a previous bind.
            if (multiAnswers.getLearnmaps() != null) {
                if (multiAnswers.getLearnmaps().size() > 0) {
                    if (multiAnswers.getLearnmaps().size() == 1) {
                        holder.tvSeeMore.setVisibility(View.GONE);
                    } else {
                        holder.tvSeeMore.setVisibility(View.VISIBLE);
                    }
                    // Holders are recycled, so old dynamic dallalin rows are cleared before the
                    // first one is added again.
                    holder.llMultipleLM.removeAllViews();
                    createDynamicView(holder, multiAnswers.getLearnmaps());

                } else {
                    holder.tvSeeMore.setVisibility(View.GONE);
                }
            } else {
                holder.tvSeeMore.setVisibility(View.GONE);
            }

        } else {
            // With no answer, the whole answer block is hidden. Its child views keep whatever an
            // earlier bind put in them, but none of it is visible.
            holder.ll_answer.setVisibility(View.GONE);
        }

        // The question's own dallalin strip shows only when its id is non-null.
        if (feed.getDallalin().getId() != null) {
            holder.ll_learnmaps_que.setVisibility(View.VISIBLE);
            holder.tvDallalinQueName.setText(feed.getDallalin().getName());
        } else {
            holder.ll_learnmaps_que.setVisibility(View.GONE);
        }

        holder.ll_learnmaps_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the id at click time from the row's feed. Tapping only reaches this
                // listener while the strip is visible.
                answersInterface.previewDallaLin(feed.getDallalin().getId());
            }
        });

        holder.txt_feed_answerby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the first answer of the bind position at click time and opens its
                // author's profile.
                visitProfile(workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerByUserId());
            }
        });

        holder.tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is driven by the label text itself. "See More" expands to every
                // dallalin. Any other text collapses back to the first one and resets the label.
                if (holder.tvSeeMore.getText().equals("See More")) {
                    holder.llMultipleLM.removeAllViews();

                    // Reads from dataObj, captured for this row at bind time, rather than the
                    // shared multiAnswers field, so the expanded list always matches this row even
                    // after other rows bind.
                    List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> data = dataObj.getAnswers().get(0).getLearnmaps();
                    for (int i = 0; i < data.size(); i++) {

                        // This is an effectively final copy of i, so each row's click listener
                        // previews its own dallalin.
                        int finalI = i;
                        // The same three layouts createDynamicView uses, rebuilt for each learnmap
                        // so that every added row gets its own params objects. The margin and
                        // padding values are in pixels.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 0, 0);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(10, 5, 10, 0);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(0, 10, 0, 0);

                        //root layout
                        LinearLayout layout = new LinearLayout(context);
                        layout.setPadding(15, 15, 15, 15);
                        layout.setLayoutParams(params2);
                        layout.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                answersInterface.previewDallaLin(data.get(finalI).getId());
                            }
                        });

                        //text layout
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setLayoutParams(params);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        //title
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(params);
                        textView.setText(data.get(i).getName());

                        //description
                        TextView des = new TextView(context);
                        des.setLayoutParams(params1);
                        des.setSingleLine(true);

                        if (!data.get(i).getDescription().equals("")) {
                            des.setVisibility(View.VISIBLE);
                            des.setText(data.get(i).getDescription());
                        } else {
                            des.setVisibility(View.GONE);
                        }

                        //logo
                        ImageView logo = new ImageView(context);
                        logo.setImageResource(R.drawable.ic_dallalin_blue);
                        // params is the same object already set on linearLayout and textView, so
                        // this vertical-center gravity applies to all three views.
                        params.gravity = Gravity.CENTER_VERTICAL;
                        logo.setLayoutParams(params);

                        linearLayout.addView(textView);

                        layout.addView(logo);
                        layout.addView(linearLayout);

                        holder.llMultipleLM.addView(layout);

                    }
                    // Flipping the label makes the next tap take the collapse branch below.
                    holder.tvSeeMore.setText("See Less");
                } else {
                    holder.llMultipleLM.removeAllViews();
                    // Collapsing redraws only the first learnmap, which puts the row back in its
                    // freshly bound state.
                    createDynamicView(holder, dataObj.getAnswers().get(0).getLearnmaps());
                    holder.tvSeeMore.setText("See More");
                }
            }
        });

        holder.tvAnswerIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The next screen gets the whole question serialized by Gson, with isEdit false.
                // The edit menu item sends the same keys with isEdit true.
                bundle.putString("feed_details", new Gson().toJson(feed));
                bundle.putString("question_id", answersList.get(position).getQuestion_id());
                bundle.putBoolean("isEdit", false);
                Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
            }
        });

        // Concatenating with an empty string turns the numeric count into text.
        holder.tvAnswerCount.setText("" + feed.getAnswers_count());

        holder.tvQuestion.setText(feed.getQuestion());
        holder.tvNoOfUpVotes.setText(String.valueOf(feed.getUpvote_count()));
        holder.tvTime.setText(String.valueOf(feed.getQuestion_timestamp()));
        // The views count is formatted into the localized views_count string.
        holder.tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(feed.getView_count())));

        // Names longer than 15 characters are cut to 14 and given an ellipsis. For example, a
        // 20-character name becomes 14 characters plus "...", while a 15-character name is shown
        // whole.
        if (feed.getAsked_from_username().length() > 15) {
            holder.tvFromUserName.setText(feed.getAsked_from_username().substring(0, 14) + "...");
        } else {
            holder.tvFromUserName.setText(feed.getAsked_from_username());
        }
        if (feed.getAsked_to_username().length() > 15) {
            holder.tvToUserName.setText(feed.getAsked_to_username().substring(0, 14) + "...");
        } else {
            holder.tvToUserName.setText(feed.getAsked_to_username());
        }
        // The question menu follows the same rule as the answer menu, except the ownership check
        // uses the asker's id.
        if (Pref.getValueboolean(context, "isWorkspaceAdmin", false)) {
            holder.ivTopicMenu.setVisibility(View.VISIBLE);
        } else {
            if (feed.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
                holder.ivTopicMenu.setVisibility(View.VISIBLE);
            } else {
                holder.ivTopicMenu.setVisibility(View.GONE);
            }
        }
        holder.ivTopicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true flag marks this as the question menu, which hides its first item and
                // tells deleteAnswer a question is being removed.
                createMenu(holder.ivTopicMenu, position, true);
            }
        });
        holder.ivTopicAnswerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMenu(holder.ivTopicAnswerMenu, position, false);
            }
        });

        // The asker's icon and name are hidden when the asker and the target user are the same,
        // compared ignoring case.
        if (!feed.getFrom_user_id().equalsIgnoreCase(feed.getTo_user_id())) {
            holder.ivFromUserName.setVisibility(View.VISIBLE);
            holder.tvFromUserName.setVisibility(View.VISIBLE);
        } else {
            holder.ivFromUserName.setVisibility(View.GONE);
            holder.tvFromUserName.setVisibility(View.GONE);
        }

        // A filled star marks a favourite and an outline star marks the rest. The tap itself only
        // reports the position to the host.
        if (feed.isIs_favourite()) {
            holder.ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
        } else {
            holder.ivFavorites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
        }
        // The View link label shows only for a non-null, non-empty external link.
        if (TextUtils.isEmpty(feed.getExternal_link())) {
            holder.tvViewLink.setVisibility(View.GONE);
        } else {
            holder.tvViewLink.setVisibility(View.VISIBLE);
        }
        // The avatar is loaded only when a profile URL is present, passing 70 to the rounded
        // target.
        if (!TextUtils.isEmpty(feed.getAsked_from_profile()))
            Glide.with(context).asBitmap().centerCrop().load(feed.getAsked_from_profile()).into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 70));

        holder.ivUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitProfile(feed.getFrom_user_id());
            }
        });

        holder.tvFromUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitProfile(feed.getFrom_user_id());
            }
        });
        holder.tvToUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitProfile(feed.getTo_user_id());
            }
        });

        holder.flVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("question_id", feed.getQuestion_id());
                // Reads the first answer from dataObj. The play frame is visible only for rows
                // whose first answer has a thumbnail.
                bundle.putString("answer_id", dataObj.getAnswers().get(0).getAnswerId());
                Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle,
                        false, false);

            }
        });

        holder.ivUpvotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler and the ones below pass the position captured at bind time, as the
                // interface contract states.
                answersInterface.upvoteAnswer(position);
            }
        });

        holder.ivUpvoteQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answersInterface.upVoteQuestion(position);
            }
        });

        holder.ivFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answersInterface.likeAnswer(position);
            }
        });

        holder.ivComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answersInterface.commentAnswer(position);
            }
        });

        holder.tvNoOfComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answersInterface.commentAnswer(position);
            }
        });

        holder.ivShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The question's share button and text share the question's deep link, while the
                // answer's share row shares the first answer's deep link.
                getInvitationLink(context, feed.getQuestion(), feed.getDeep_link());
            }
        });
        holder.ll_share_ans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInvitationLink(context, feed.getQuestion(), dataObj.getAnswers().get(0).getDeepLink());
            }
        });

        holder.tvShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInvitationLink(context, feed.getQuestion(), feed.getDeep_link());
            }
        });

        holder.tvViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewLink(feed.getExternal_link());
            }
        });

        // Tapping anywhere on the row that has no listener of its own asks the host to open the
        // answer view.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersInterface.viewAnswer(position);
            }
        });
    }

    /**
     * Shares plain text through the system chooser titled with share_answer. For a question Q and
     * link L the text is "Looking for Q See it at L".
     */
    public void getInvitationLink(Context context, String question, String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBodyText = "Looking for " + question + " See it at " + link;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_answer)));
    }

    public void viewLink(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent startIntent = new Intent(Intent.ACTION_VIEW);
        startIntent.setData(Uri.parse(url));
        // Starts from the adapter's stored context rather than the one passed to
        // getInvitationLink.
        context.startActivity(startIntent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows. workSpaceAllDataList is not consulted here, which is
        // why it must line up with answersList.
        return answersList != null ? answersList.size() : 0;
    }

    /**
     * Opens the profile screen for userId with isFavorited set to false.
     */
    public void visitProfile(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle,
                false, false);
    }

    public void createMenu(ImageView view, int position, boolean isQuestion) {
        // The popup menu is themed with the popup style through a wrapper context.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(ctw, view);

        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_post, popupMenu.getMenu());
        // The question menu hides the first item of popup_menu_post. The answer menu shows all
        // items.
        if (isQuestion) popupMenu.getMenu().getItem(0).setVisible(false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.post_menu_delete) {
                    // Delete does not remove anything yet. It shows a confirmation dialog, stores
                    // it in the field, and binds position and isQuestion into the confirm button's
                    // listener.
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener(position, isQuestion));
                } else if (item.getItemId() == R.id.post_menu_edit) {
                    Bundle bundle = new Bundle();
                    // Edit reads the question at the menu's bind position, even when the menu came
                    // from the answer icon.
                    bundle.putString("feed_details", new Gson().toJson(answersList.get(position)));
                    bundle.putString("question_id", answersList.get(position).getQuestion_id());
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                // Returning true marks every item click as handled, including items that match
                // neither id.
                return true;
            }
        });
        popupMenu.show();
    }

    public View.OnClickListener confirmationDialogClickListener(int position, boolean isQuestion) {
        return view -> {
            // The dialog is dismissed before the host is told to delete, so the host's work starts
            // with no dialog open. The field is assigned when the dialog is shown, before any
            // click on it can run.
            confirmationDialog.dismiss();
            answersInterface.deleteAnswer(position, isQuestion);
        };
    }

    /**
     * Draws only the first dallalin as a tappable row: logo on the left, name on the right. data
     * must hold at least one item.
     */
    private void createDynamicView(TopicsDetailListViewHolder holder, List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> data) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(10, 5, 10, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 10, 0, 0);

        //root layout
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(15, 15, 15, 15);
        layout.setLayoutParams(params2);
        layout.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Always previews item 0. The expanded list in onBindViewHolder gives each row its own
        // index instead.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersInterface.previewDallaLin(data.get(0).getId());
            }
        });

        //text layout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //title
        TextView textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setText(data.get(0).getName());

        //description
        TextView des = new TextView(context);
        des.setLayoutParams(params1);
        des.setSingleLine(true);

        if (!data.get(0).getDescription().equals("")) {
            des.setVisibility(View.VISIBLE);
            des.setText(data.get(0).getDescription());
        } else {
            des.setVisibility(View.GONE);
        }

        //logo
        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.ic_dallalin_blue);
        // As in the expanded branch, the shared params object carries this gravity for the logo,
        // the text layout and the title.
        params.gravity = Gravity.CENTER_VERTICAL;
        logo.setLayoutParams(params);

        linearLayout.addView(textView);

        layout.addView(logo);
        layout.addView(linearLayout);

        // The row is appended to llMultipleLM. Callers clear the container first so only this one
        // row remains.
        holder.llMultipleLM.addView(layout);

    }

    /**
     * The host receives adapter positions as they were at bind time, plus dallalin ids for
     * previews.
     */
    public interface TopicDetailsAnswersInterface {

        /**
         * isQuestion is true from the question menu and false from the answer menu, both passed at
         * bind-time position.
         */
        void deleteAnswer(int position, boolean isQuestion);

        void commentAnswer(int position);

        void likeAnswer(int position);

        void viewAnswer(int position);

        void upvoteAnswer(int position);

        /**
         * Receives a dallalin id, either the question's own or one of the first answer's
         * learnmaps, and never a position.
         */
        void previewDallaLin(String dallaLinId);

        /**
         * Called from the question's upvote icon, while upvoteAnswer comes from the answer's
         * upvote icon for the same row.
         */
        void upVoteQuestion(int position);
    }
}
