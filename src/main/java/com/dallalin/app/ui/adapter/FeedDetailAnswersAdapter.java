/*
 * Fills each answer row from a list of answer models that is held by reference. onBindViewHolder
 * sets the answer text, counts, avatar and video thumbnail, rebuilds the dallalin link views
 * inside llMultipleLM, and wires the click listeners. Upvote, comment, delete and dallalin preview
 * are handed to the multiAnswersInterface callback. Video playback, answer details, editing,
 * sharing and external links start activities or intents directly from the adapter's context.
 * Deleting goes from createMenu to confirmationDialogClickListener through the shared
 * confirmationDialog field, which the button listener reads only when clicked, after it has been
 * assigned.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.readmoreoption.ReadMoreOption;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew.DataEditAnswerResponseModel;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.QuestionAnswerActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

/**
 * Binds one answer per row: text with a read-more toggle, counts, video thumbnail, external link
 * and dallalin links; actions are handed to multiAnswersInterface by adapter position.
 */
public class FeedDetailAnswersAdapter extends RecyclerView.Adapter<FeedDetailAnswersAdapter.FeedDetailAnswersViewHolder> {

    private Context context;
    /**
     * Holds the delete confirmation dialog most recently opened from the popup menu, so the
     * listener built by confirmationDialogClickListener can dismiss it; opening another delete
     * confirmation replaces the reference.
     */
    Dialog confirmationDialog;
    multiAnswersInterface answersInterface;
    /**
     * Backing list kept by reference: getItemCount and every bind read it directly, so a caller
     * that changes it has to notify the adapter for rows to match.
     */
    List<DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> data;

    public FeedDetailAnswersAdapter(Context context, List<DataEditAnswerResponseModel.AnswersEditAnswerResponseModel> data, multiAnswersInterface answersInterface) {
        this.context = context;
        this.data = data;
        this.answersInterface = answersInterface;
    }

    @Override
    public FeedDetailAnswersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_answers, parent, false);

        return new FeedDetailAnswersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedDetailAnswersViewHolder holder, int position) {

        final DataEditAnswerResponseModel.AnswersEditAnswerResponseModel model = data.get(position);

        // The overflow menu shows for workspace admins, read from the stored isWorkspaceAdmin
        // flag, or when the answer's author id equals the stored user_id ignoring case; both
        // branches set visibility because a recycled holder keeps the previous row's state.
        if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || model.getAnswerByUserId().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
            holder.ivMenu.setVisibility(View.VISIBLE);
        } else {
            holder.ivMenu.setVisibility(View.GONE);
        }

        // A fresh read-more helper is built on every bind with blue, non-underlined more/less
        // labels from string resources and an expand animation.
        ReadMoreOption readMoreOption = new ReadMoreOption.Builder(context)
                .textLength(80, 2)
                .moreLabel(context.getString(R.string.read_more))
                .lessLabel(context.getString(R.string.read_less))
                .moreLabelColor(Color.BLUE)
                .lessLabelColor(Color.BLUE)
                .labelUnderLine(false)
                .expandAnimation(true)
                .build();

        // The plain text is set first so an empty answer still replaces the text of a recycled
        // row; the read-more label is only attached when the answer has at least one character.
        holder.txt_feed_answer.setText(model.getAnswer());
        if(model.getAnswer().length()!=0)
            readMoreOption.addReadMoreTo(holder.txt_feed_answer, model.getAnswer());

        holder.txt_asked_from_user_name.setText(model.getAnswerByUsername());
        holder.txt_time_of_feed.setText(model.getAnswerTimestamp());
        // Concatenating with an empty string hands setText a String, so the CharSequence overload
        // is used rather than the int overload that takes a resource id.
        holder.txt_no_of_upvotes.setText("" + model.getUpvoteCount());
        holder.txt_comments_count.setText("" + model.getCommentCount());
        holder.tvViews.setText(model.getViewCount() + " views");

        // With one dallalin only the first is shown and "See More" is hidden; with two or more the
        // first is shown and "See More" can expand the rest.
        if(model.getLearnmaps().size()>0) {
            if (model.getLearnmaps().size() == 1)
                holder.tvSeeMore.setVisibility(View.GONE);
            else
                holder.tvSeeMore.setVisibility(View.VISIBLE);

            // Cleared before createDynamicView appends the first link, because a recycled holder
            // may still hold link rows from another answer or from an expanded list.
            holder.llMultipleLM.removeAllViews();

            createDynamicView(holder, model.getLearnmaps());
        } else {
            holder.tvSeeMore.setVisibility(View.GONE);
            holder.llMultipleLM.removeAllViews();
        }

        // Expanded or collapsed state lives only in tvSeeMore's text: the label "See More" expands
        // to every dallalin of the bound model, and any other label collapses back to the first
        // one.
        holder.tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.tvSeeMore.getText().equals("See More")) {
                    holder.llMultipleLM.removeAllViews();
                    // Builds one link row per dallalin in list order, each a horizontal box
                    // holding the icon followed by a vertical name column.
                    for (int i = 0; i < model.getLearnmaps().size(); i++) {

                        // These params are rebuilt per dallalin because contentParams is mutated
                        // below (gravity) and shared by the icon, name and content views.
                        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        contentParams.setMargins(10, 0, 0, 0);
                        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        descParams.setMargins(10, 5, 10, 0);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 10, 0, 0);
                        LinearLayout lm_link = new LinearLayout(context);
                        // Padding, background and top margin match the single-link row built by
                        // createDynamicView, so expanding and collapsing keep the same look.
                        lm_link.setPadding(15, 15, 15, 15);
                        lm_link.setLayoutParams(params);
                        lm_link.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
                        lm_link.setOrientation(LinearLayout.HORIZONTAL);
                        // Captures the loop index so each link opens its own dallalin rather than
                        // the last index.
                        final int finalI = i;
                        lm_link.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                answersInterface.previewDallaLin(model.getLearnmaps().get(finalI).getId());
                            }
                        });

                        LinearLayout lm_content = new LinearLayout(context);
                        lm_content.setLayoutParams(contentParams);
                        lm_content.setOrientation(LinearLayout.VERTICAL);
                        TextView lmName = new TextView(context);
                        lmName.setLayoutParams(contentParams);
                        lmName.setText(model.getLearnmaps().get(i).getName());
                        lm_content.addView(lmName);
                        TextView lmDesc = new TextView(context);
                        lmDesc.setLayoutParams(descParams);
                        lmDesc.setSingleLine(true);
                        // An empty description sets the view to GONE; a non-empty one is shown on
                        // a single line.
                        if (!model.getLearnmaps().get(i).getDescription().equals("")) {
                            lmDesc.setVisibility(View.VISIBLE);
                            lmDesc.setText(model.getLearnmaps().get(i).getDescription());
                        } else {
                            lmDesc.setVisibility(View.GONE);
                        }
                        ImageView lmImg = new ImageView(context);
                        lmImg.setImageResource(R.drawable.ic_dallalin_blue);
                        // CENTER_VERTICAL lines the icon up with the middle of the taller content
                        // column inside the horizontal lm_link.
                        contentParams.gravity = Gravity.CENTER_VERTICAL;
                        lmImg.setLayoutParams(contentParams);
                        lm_link.addView(lmImg);
                        lm_link.addView(lm_content);

                        holder.llMultipleLM.addView(lm_link);

                    }
                    // Flipping the label records the expanded state for the next click on this
                    // holder.
                    holder.tvSeeMore.setText("See Less");
                } else {
                    // Collapsing rebuilds just the first dallalin, the same view the initial bind
                    // produced.
                    holder.llMultipleLM.removeAllViews();
                    createDynamicView(holder, model.getLearnmaps());
                    holder.tvSeeMore.setText("See More");
                }
            }
        });

        // Non-video answers hide the whole video frame; video answers show it and load the
        // thumbnail as a centre-cropped bitmap into the rounded target from ImageUtils, with 10
        // passed as its rounding value.
        if (!model.isHasVideo()) {

            holder.frame_row_feed_video.setVisibility(View.GONE);

        } else {

            holder.frame_row_feed_video.setVisibility(View.VISIBLE);

            Glide
                    .with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(model.getThumbnailUrl())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.img_detail_video_thumb, 10));
        }

        // TextUtils.isEmpty treats null and "" alike, so the link row shows only when the answer
        // carries a non-empty external link.
        if (!TextUtils.isEmpty(model.getExternalLink())) {
            holder.llExternalLink.setVisibility(View.VISIBLE);
        } else {
            holder.llExternalLink.setVisibility(View.GONE);
        }

        // The whole answer model is serialised with Gson into the "answer" extra, so the player
        // screen receives the answer fields without another lookup here.
        holder.frame_row_feed_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                arg.putString("answer", new Gson().toJson(model));
                Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), arg, false, false);
            }
        });

        holder.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the answer text and its deep link, which getInvitationLink joins into the
                // shared message.
                getInvitationLink(context, model.getAnswer(), model.getDeepLink());
            }
        });

        holder.ivComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comment and upvote hand the bound adapter position to the callback rather than
                // the model itself.
                answersInterface.commentAnswer(position);
            }
        });

        // The avatar is fetched only when a profile URL is present, centre-cropped and rounded
        // with 70 passed to the ImageUtils target.
        if (!TextUtils.isEmpty(model.getAsked_from_profile())) {
            Glide
                    .with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(model.getAsked_from_profile())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 70));
        }

        holder.llExternalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewLink(model.getExternalLink());
            }
        });

        holder.ivUpvoteAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answersInterface.upVoteAnswer(position);
            }
        });

        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMenu(holder.ivMenu, position, false);
            }
        });

        // Tapping anywhere else on the row opens QuestionAnswerActivity for this answer, sending
        // its answer id with an empty question id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                arg.putString("question_id", "");
                arg.putString("answer_id", model.getAnswerId());
                Navigator.startNewActivity(context, new QuestionAnswerActivity(), arg, false, false);
            }
        });

    }

    /**
     * Shares plain text through a system chooser titled with share_answer; the message reads
     * "Looking for <que> See it at <id>", and the only caller passes the answer text as que and
     * the deep link as id.
     */
    public void getInvitationLink(Context context, String que, String id) {

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Looking for " + que + " See it at " + id);

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_answer)));

    }

    public void viewLink(String link) {

        String inputURl = link;
        String finalUrl = "";

        if (inputURl.startsWith("http://") || inputURl.startsWith("https://")) {
            finalUrl = inputURl;
        } else {
            finalUrl = "http://".concat(inputURl);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(finalUrl));
        context.startActivity(intent);

    }

    /**
     * Shows the post menu under the given icon, using the popup style through a theme wrapper.
     * When isQuestion is true the first menu item is hidden; onBindViewHolder always passes false.
     * Delete opens a confirmation dialog whose button runs confirmationDialogClickListener with
     * the same position and flag. Edit sends the row's model as JSON, its answer id, empty feed
     * and question ids, and isEdit true to EditAQuestionActivity. Returning true marks any clicked
     * item as handled.
     */
    public void createMenu(ImageView img, int position, boolean isQuestion) {
        Context wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popup = new PopupMenu(wrapper, img);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_post, popup.getMenu());
        if (isQuestion)
            popup.getMenu().getItem(0).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete)
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener(position, isQuestion));
                else if (item.getItemId() == R.id.post_menu_edit) {
                    Bundle arg = new Bundle();
                    arg.putString("feed_details", "");
                    arg.putString("answer_details", new Gson().toJson(data.get(position)));
                    arg.putString("answer_id", data.get(position).getAnswerId());
                    arg.putString("question_id", "");
                    arg.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), arg, false, false);
                }
                return true;
            }
        });
        popup.show();
    }

    //region *** Listener ***----------------------------->

    public View.OnClickListener confirmationDialogClickListener(int position, boolean isQuestion) {
        // Dismisses the stored dialog first, then asks the callback to delete using the position
        // and isQuestion captured when the menu item was chosen.
        return view -> {
            confirmationDialog.dismiss();
            answersInterface.deleteAnswer(position, isQuestion);
        };
    }

    //endregion---------------------------------------------------------------------------------------

    public interface multiAnswersInterface {
        /**
         * previewDallaLin receives a dallalin id; the row actions receive an adapter position, and
         * deleteAnswer also receives the question flag from createMenu.
         */
        void previewDallaLin(String id);

        void upVoteAnswer(int position);

        void commentAnswer(int position);

        void deleteAnswer(int position, boolean isQuestion);

        void refreshData();
    }

    @Override
    public int getItemCount() {
        // No null check here, so the list passed to the constructor has to be non-null.
        return data.size();
    }

    /**
     * Caches the row's views once per inflated row_answers layout; several field names differ from
     * their ids, for example ivMenu is found as img_row_feed_menu_que and llExternalLink as
     * txt_row_feed_view_link.
     */
    class FeedDetailAnswersViewHolder extends RecyclerView.ViewHolder {
        TextView txt_feed_answer;
        TextView txt_asked_from_user_name;
        TextView txt_no_of_upvotes;
        TextView txt_time_of_feed;
        TextView txt_comments_count;
        EditText edt_comment;
        FrameLayout frame_row_feed_video;
        ImageView img_detail_video_thumb, ivMenu, ivUpvoteAnswer, ivComments, ivUserImage, ivLearnmappAvatar, ivDallalinQueAvatar;
        TextView tvViews, tvDallalinName, tvDallalinDesc, tvDallalinQueName, tvSeeMore;
        LinearLayout llExternalLink, llShare, ll_learnmaps_answer, ll_learnmaps_que, llMultipleLM;

        public FeedDetailAnswersViewHolder(View itemView) {
            super(itemView);
            txt_feed_answer = itemView.findViewById(R.id.txt_feed_answer);
            txt_asked_from_user_name = itemView.findViewById(R.id.txt_asked_from_user_name);
            txt_no_of_upvotes = itemView.findViewById(R.id.txt_no_of_upvotes);
            txt_time_of_feed = itemView.findViewById(R.id.txt_time_of_feed);
            txt_comments_count = itemView.findViewById(R.id.txt_comments_count);
            edt_comment = itemView.findViewById(R.id.edt_comment);
            frame_row_feed_video = itemView.findViewById(R.id.frame_row_feed_video);
            img_detail_video_thumb = itemView.findViewById(R.id.img_detail_video_thumb);
            ivMenu = itemView.findViewById(R.id.img_row_feed_menu_que);
            ivUserImage = itemView.findViewById(R.id.txt_row_answer_user_profile_image);
            llExternalLink = itemView.findViewById(R.id.txt_row_feed_view_link);
            llShare = itemView.findViewById(R.id.llShare);
            ivUpvoteAnswer = itemView.findViewById(R.id.img_row_feed_upvotes_of_feed);
            ivComments = itemView.findViewById(R.id.img_row_feed_comments);
            tvViews = itemView.findViewById(R.id.txt_row_feed_no_of_feed_viewers);
            ll_learnmaps_answer = itemView.findViewById(R.id.ll_dallalin_link_answer);
            ivLearnmappAvatar = itemView.findViewById(R.id.ivLearnmappAvatar);
            tvDallalinName = itemView.findViewById(R.id.tvDallalinName);
            tvDallalinDesc = itemView.findViewById(R.id.tvDallalinDesc);
            ll_learnmaps_que = itemView.findViewById(R.id.ll_dallalin_link_que);
            tvDallalinQueName = itemView.findViewById(R.id.tvDallalinQueName);
            ivDallalinQueAvatar = itemView.findViewById(R.id.ivDallalinQueAvatar);
            llMultipleLM = itemView.findViewById(R.id.ll_detail_multiple_learnmaps);
            tvSeeMore = itemView.findViewById(R.id.tvSeeMore);
        }
    }

    /**
     * Appends a link row for only the first dallalin of the list, which is the collapsed view.
     * Callers must pass a non-empty list and clear llMultipleLM first, as onBindViewHolder and the
     * collapse branch both do. The parameter named data shadows the adapter's answer list field,
     * so every data reference in this method is the dallalin list.
     */
    private void createDynamicView(FeedDetailAnswersViewHolder holder, List<DataEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> data) {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(10, 5, 10, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);
        LinearLayout lm_link = new LinearLayout(context);
        lm_link.setPadding(15, 15, 15, 15);
        lm_link.setLayoutParams(params);
        lm_link.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
        lm_link.setOrientation(LinearLayout.HORIZONTAL);
        lm_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always previews the first dallalin's id, the only one this row shows.
                answersInterface.previewDallaLin(data.get(0).getId());
            }
        });
        LinearLayout lm_content = new LinearLayout(context);
        lm_content.setLayoutParams(contentParams);
        lm_content.setOrientation(LinearLayout.VERTICAL);
        TextView lmName = new TextView(context);
        lmName.setLayoutParams(contentParams);
        lmName.setText(data.get(0).getName());
        lm_content.addView(lmName);
        TextView lmDesc = new TextView(context);
        lmDesc.setLayoutParams(descParams);
        lmDesc.setSingleLine(true);
        if (!data.get(0).getDescription().equals("")) {
            lmDesc.setVisibility(View.VISIBLE);
            lmDesc.setText(data.get(0).getDescription());
        } else {
            lmDesc.setVisibility(View.GONE);
        }
        ImageView lmImg = new ImageView(context);
        lmImg.setImageResource(R.drawable.ic_dallalin_blue);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        lmImg.setLayoutParams(contentParams);
        lm_link.addView(lmImg);
        lm_link.addView(lm_content);

        holder.llMultipleLM.addView(lm_link);
    }
}
