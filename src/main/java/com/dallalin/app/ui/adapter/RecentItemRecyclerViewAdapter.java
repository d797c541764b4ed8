/*
 * Binds a list of question entities into a RecyclerView, picking one of three row layouts per item
 * from its video and upload state: full question cards, in-progress upload cards, and a plain
 * progress-bar row. Taps on a card open activities through Navigator, passing the entity as Gson
 * JSON in a Bundle. Likes, upvotes, deletion and learn-map previews are instead handed to the
 * RecentAnswerActions host by row position or id. Rows the user may manage get a popup menu. Its
 * delete choice first shows a confirmation dialog, kept in a field so the dialog's listener can
 * dismiss it before asking the host to delete. Cancelling an upload card removes the row from the
 * shared list and deletes the matching Realm record.
 */
package com.dallalin.app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.viewholders.ProfileViewUploadHolder;
import com.dallalin.app.ui.viewholders.ProgressbarView;
import com.dallalin.app.ui.viewholders.RecentListViewHolder;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

import io.realm.Realm;

import java.util.List;

public class RecentItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflator;
    /**
     * Used for inflating, reading Pref values, Glide loads, string lookups and starting every
     * activity this adapter opens.
     */
    Context context;
    /**
     * Held by reference from the caller, not copied, so removing an item here on upload cancel
     * also shrinks the caller's list.
     */
    List<QuestionsEntity> questionsEntityList;
    /**
     * Assigned each time delete is picked in the popup menu and read later by the listener from
     * confirmationDialogClickListener, so the dialog it dismisses is the most recently shown one.
     */
    Dialog confirmationDialog;
    RecentAnswerActions recentAnswerActions;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static int VIEW_ITEM = 1;
    public static int VIEWTYPE_PROGRESSBAR = 2;
    public static int VIEWTYPE_UPLOADING = 0;

    public RecentItemRecyclerViewAdapter(Context context, List<QuestionsEntity> questionsEntityList, RecentAnswerActions recentAnswerActions) {
        this.context = context;
        this.questionsEntityList = questionsEntityList;
        this.recentAnswerActions = recentAnswerActions;
        layoutInflator = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any type other than 0 or 1 falls through to the progress-bar layout, so
        // VIEWTYPE_PROGRESSBAR needs no explicit check.
        if (viewType == VIEWTYPE_UPLOADING) {
            view = layoutInflator.inflate(R.layout.row_profile_list_upload, parent, false);
            return new ProfileViewUploadHolder(view);
        } else if (viewType == VIEW_ITEM) {
            view = layoutInflator.inflate(R.layout.row_profile_recent, parent, false);
            return new RecentListViewHolder(view);
        } else {
            view = layoutInflator.inflate(R.layout.row_add_progressbar, parent, false);
            return new ProgressbarView(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Cases as traced: no video gives VIEW_ITEM; video with is_uploaded "true" (any letter
        // case) gives VIEW_ITEM; video with "false" gives VIEWTYPE_UPLOADING; video with any other
        // string, such as "pending", gives VIEWTYPE_PROGRESSBAR.
        QuestionsEntity questionsEntity = questionsEntityList.get(position);
        if (!questionsEntity.isHas_video()) {
            return VIEW_ITEM;
        } else if (questionsEntity.isHas_video() && questionsEntity.getIs_uploaded().equalsIgnoreCase("true")) {
            return VIEW_ITEM;
        } else if (questionsEntity.isHas_video() && questionsEntity.getIs_uploaded().equalsIgnoreCase("false")) {
            return VIEWTYPE_UPLOADING;
        } else return VIEWTYPE_PROGRESSBAR;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every listener below captures this bind-time position and mItem, so a click reports the
        // index the row had when it was last bound.
        final QuestionsEntity mItem = questionsEntityList.get(position);

        if (holder.getItemViewType() == VIEW_ITEM) {
            RecentListViewHolder recentListViewHolder = (RecentListViewHolder) holder;
            recentListViewHolder.tvQuestion.setText(mItem.getQuestion());
            recentListViewHolder.tvAnswerCount.setText(String.valueOf(mItem.getAnswers_count()));
            recentListViewHolder.tvNoOfReviews.setText(String.valueOf(mItem.getFavorite_count()));
            // The timestamp is shown as its raw string form, with no date formatting.
            recentListViewHolder.tvTime.setText(String.valueOf(mItem.getQuestion_timestamp()));
            // The view count is passed as a string argument into the views_count format resource.
            recentListViewHolder.tvNoOfViewers.setText(context.getString(R.string.views_count, String.valueOf(mItem.getView_count())));
            recentListViewHolder.tvUpvotes.setText(String.valueOf(mItem.getUpvote_count()));

            if (!android.text.TextUtils.isEmpty(mItem.getAnswer())) {
                recentListViewHolder.tvAnswer.setVisibility(View.VISIBLE);
                recentListViewHolder.tvAnswer.setText(mItem.getAnswer());
            } else {
                recentListViewHolder.tvAnswer.setVisibility(View.GONE);
            }

            if (!android.text.TextUtils.isEmpty(mItem.getExternal_link())) {
                recentListViewHolder.tvViewLink.setVisibility(View.VISIBLE);
            } else {
                recentListViewHolder.tvViewLink.setVisibility(View.GONE);
            }

            // The overflow menu appears for workspace admins, or when the question's author id
            // matches the stored user_id, compared case-insensitively.
            if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || mItem.getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
                recentListViewHolder.ivProfileMenu.setVisibility(View.VISIBLE);
            } else {
                recentListViewHolder.ivProfileMenu.setVisibility(View.GONE);
            }

            recentListViewHolder.ivProfileMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createMenu(recentListViewHolder.ivProfileMenu, position);
                }
            });

            if (mItem.isIs_favourite()) {
                recentListViewHolder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
            } else {
                recentListViewHolder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
            }

            // This means it was posted to someone
            if (!mItem.getFrom_user_id().equalsIgnoreCase(mItem.getTo_user_id())) {
                // Names longer than 15 characters become their first 14 plus "...", so a
                // 20-character name shows as 17 characters and a 15-character name stays whole.
                if (mItem.getAsked_from_username().length() > 15) {
                    recentListViewHolder.tvFromUserName.setText(mItem.getAsked_from_username().substring(0, 14) + "...");
                } else {
                    recentListViewHolder.tvFromUserName.setText(mItem.getAsked_from_username());
                }
                recentListViewHolder.ivToUserName.setVisibility(View.VISIBLE);
                recentListViewHolder.tvFromUserName.setVisibility(View.VISIBLE);
            } else {
                recentListViewHolder.ivToUserName.setVisibility(View.GONE);
                recentListViewHolder.tvFromUserName.setVisibility(View.GONE);
            }

            // The recipient name is always shown and uses the same truncation rule as the asker's
            // name.
            if (mItem.getAsked_to_username().length() > 15) {
                recentListViewHolder.tvToUserName.setText(mItem.getAsked_to_username().substring(0, 14) + "...");
            } else {
                recentListViewHolder.tvToUserName.setText(mItem.getAsked_to_username());
            }

            //Display thumbnail for video
            if (mItem.isHas_video()) {
                recentListViewHolder.flVideoPlay.setVisibility(View.VISIBLE);
                // The thumbnail goes through a rounded target with corner argument 10, while the
                // avatar below uses 70.
                Glide.with(context)
                        .asBitmap()
                        .centerCrop()
                        .load(mItem.getThumbnail_url())
                        .into(ImageUtils.getRoundedImageTarget(context, recentListViewHolder.ivThumb, 10));
            } else {
                recentListViewHolder.flVideoPlay.setVisibility(View.GONE);
            }

            if (!android.text.TextUtils.isEmpty(mItem.getAsked_from_profile())) {
                Glide
                        .with(context)
                        .asBitmap()
                        .centerCrop()
                        .load(mItem.getAsked_from_profile())
                        .into(ImageUtils.getRoundedImageTarget(context, recentListViewHolder.ivUserImage, 70));
            } else {
                // Setting the placeholder explicitly stops a recycled holder from keeping the
                // previous row's avatar.
                recentListViewHolder.ivUserImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            }

            recentListViewHolder.ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitProfile(mItem.getFrom_user_id());
                }
            });

            recentListViewHolder.tvFromUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitProfile(mItem.getFrom_user_id());
                }
            });

            recentListViewHolder.tvToUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitProfile(mItem.getTo_user_id());
                }
            });

            recentListViewHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is passed, so the host must look the entity up in its own
                    // copy of the list.
                    recentAnswerActions.likeAnswer(position);
                }
            });

            recentListViewHolder.ivUpvotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upvote icon and the count text both trigger the same question upvote.
                    recentAnswerActions.upVoteQuestion(position);
                }
            });

            recentListViewHolder.tvUpvotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recentAnswerActions.upVoteQuestion(position);
                }
            });

            recentListViewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share icon and share text both build the same share text from the
                    // question and its deep link.
                    getInvitationLink(context, mItem.getQuestion(), mItem.getDeep_link());
                }
            });

            recentListViewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInvitationLink(context, mItem.getQuestion(), mItem.getDeep_link());
                }
            });

            recentListViewHolder.tvViewLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewLink(mItem.getExternal_link());
                }
            });

            recentListViewHolder.flVideoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The player screen receives the whole entity as JSON under the "answer" key.
                    bundle.putString("answer", new Gson().toJson(mItem));
                    Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle, false, false);
                }
            });

            recentListViewHolder.txt_feed_answer_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", new Gson().toJson(questionsEntityList.get(position)));
                    bundle.putString("question_id", mItem.getQuestion_id());
                    // isEdit false separates this answering path from the edit path in createMenu,
                    // which sends true with the same keys.
                    bundle.putBoolean("isEdit", false);
                    Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
                }
            });

            recentListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Tapping anywhere else on the card opens the detail screen with the question
                    // id and the entity JSON.
                    bundle.putString("question_id", mItem.getQuestion_id());
                    bundle.putString("feed_details", new Gson().toJson(questionsEntityList.get(position)));
                    Navigator.startNewActivity(context, new FeedDetailScreenActivity(), bundle, false, false);
                }
            });
            // getDallalin() must be non-null; the section shows only when the learn map has an id.
            if (mItem.getDallalin().getId() != null) {
                recentListViewHolder.ll_learnmaps_que.setVisibility(View.VISIBLE);
                recentListViewHolder.tvDallalinQueName.setText(mItem.getDallalin().getName());
            } else {
                recentListViewHolder.ll_learnmaps_que.setVisibility(View.GONE);
            }

            recentListViewHolder.ll_learnmaps_que.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host gets the learn-map id rather than a row position.
                    recentAnswerActions.previewDallaLin(mItem.getDallalin().getId());

                }
            });

        } else if (holder.getItemViewType() == VIEWTYPE_UPLOADING) {
            ProfileViewUploadHolder profileViewUploadHolder = (ProfileViewUploadHolder) holder;
            // The name shown comes from the stored full_name preference, not from the entity.
            profileViewUploadHolder.tvUserName.setText(Pref.getValue(context, "full_name", ""));
            profileViewUploadHolder.tvUserQuestion.setText(mItem.getQuestion());
            // A progress of 42 reads "42% uploaded" and fills the bar to 42.
            profileViewUploadHolder.textProfileProgressuploaded.setText(mItem.getProgress() + "% uploaded");

            // At 100 or above the bar switches to indeterminate, while the text still shows the
            // number.
            if (mItem.getProgress() >= 100) {
                profileViewUploadHolder.progressUpload.setIndeterminate(true);
            } else {
                profileViewUploadHolder.progressUpload.setIndeterminate(false);
                profileViewUploadHolder.progressUpload.setProgress(mItem.getProgress());
            }
            // The check is on the entity's asked_from_profile, but the image loaded is the stored
            // profile_image preference. When the check fails, the view keeps whatever image it
            // already had.
            if (!android.text.TextUtils.isEmpty(mItem.getAsked_from_profile())) {
                Glide
                        .with(context)
                        .load(Pref.getValue(context, "profile_image", ""))
                        .circleCrop()
                        .into(profileViewUploadHolder.userProfileImg);
            }

            // A failed upload swaps the progress section for the failure section, and vice versa.
            if (mItem.getFailed()) {
                profileViewUploadHolder.llProfileUpdateFail.setVisibility(View.VISIBLE);
                profileViewUploadHolder.llProfileUpdate.setVisibility(View.GONE);
            } else {
                profileViewUploadHolder.llProfileUpdateFail.setVisibility(View.GONE);
                profileViewUploadHolder.llProfileUpdate.setVisibility(View.VISIBLE);
            }

            profileViewUploadHolder.imgProfileCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The (int) cast makes List.remove take the index overload rather than
                    // remove(Object).
                    questionsEntityList.remove((int) position);
                    notifyItemRemoved((int) position);
                    notifyDataSetChanged();// update the adapter
                    // Realm.getDefaultInstance is reference-counted, so close runs in all cases.
                    // The delete by question_id runs only when no transaction is already open on
                    // this thread; otherwise the row is dropped from the list but the record
                    // stays.
                    Realm realm = Realm.getDefaultInstance();
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                        QuestionsEntity questionsEntity = realm.where(QuestionsEntity.class)
                                .equalTo("question_id", mItem.getQuestion_id()).findFirst();
                        if (questionsEntity != null)
                            questionsEntity.deleteFromRealm();
                        realm.commitTransaction();
                    }
                    realm.close();

                }
            });
        }

    }

    /**
     * Builds a themed popup anchored on the row's menu icon. Delete goes through a confirmation
     * dialog, and edit opens the editor directly with the row's JSON and isEdit true.
     */
    public void createMenu(ImageView v, int position) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popup = new PopupMenu(ctw, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_post, popup.getMenu());
        // The first entry of popup_menu_post is always hidden here.
        popup.getMenu().getItem(0).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete) {
                    // The dialog is stored in the field so the listener built for this position
                    // can dismiss it on confirm.
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener(position));
                } else if (item.getItemId() == R.id.post_menu_edit) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_details", new Gson().toJson(questionsEntityList.get(position)));
                    bundle.putString("question_id", questionsEntityList.get(position).getQuestion_id());
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                // Returning true marks every menu click as handled, including items that match
                // neither id.
                return true;
            }
        });
        popup.show();
    }

    /**
     * on click listener for confirmation dialog
     *
     * @return listener
     */
    public View.OnClickListener confirmationDialogClickListener(final int position) {
        // Dismisses the current confirmationDialog, then asks the host to delete the row at the
        // captured position. confirmationDialog must have been assigned before this runs.
        return v -> {
            confirmationDialog.dismiss();
            recentAnswerActions.deleteAnswer(position);
        };
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list, unlike the join-workspace adapter, which checks for null.
        return questionsEntityList.size();
    }

    /**
     * interface for call back of item actions
     */
    public interface RecentAnswerActions {

        /**
         * Callbacks the host implements. The adapter passes row positions so the host can update
         * its own list and data.
         */
        void likeAnswer(int position);

        /**
         * Receives the learn-map id from the question's getDallalin().
         */
        void previewDallaLin(String dallalin_id);

        void commentAnswer(int position);

        void deleteAnswer(int position);

        void upVoteAnswer(int position);

        void upVoteQuestion(int position);
    }

    /**
     * Opens the profile screen for the given user id, always with isFavorited false.
     */
    public void visitProfile(String user_id) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putBoolean("isFavorited", false);
        Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
    }

    /**
     * Sends "Looking for <question> See it at <deepLink>" as a plain-text ACTION_SEND through a
     * system chooser titled share_answer.
     */
    public void getInvitationLink(Context context, String question, String deepLink) {
        String desc = "Looking for " + question + " See it at " + deepLink;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_answer)));
    }

    public void viewLink(String link) {
        if (!link.startsWith("http://") && !link.startsWith("https://"))
            link = "http://" + link;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        context.startActivity(i);
    }
}
