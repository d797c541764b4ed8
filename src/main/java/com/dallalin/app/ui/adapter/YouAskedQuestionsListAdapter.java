/*
 * Binds questions into rows showing question text, timestamp, recipient name, the asker's rounded
 * photo and, when one is linked, a dallalin entry. The asker's name and the arrow view are shown
 * only when asker and recipient ids differ. Clicking the dallalin entry hands its id to the
 * YouActions callback.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.ui.viewholders.YouAskedQuestionsListViewHolder;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

/**
 * Questions the user asked, each showing the asker, the recipient, a timestamp and an optional
 * linked dallalin.
 */
public class YouAskedQuestionsListAdapter extends RecyclerView.Adapter<YouAskedQuestionsListViewHolder> {

    /**
     * Must be non-null, since getItemCount reads its size directly.
     */
    List<QuestionsEntity> questionsEntityList;
    Context context;
    YouActions youActions;

    public YouAskedQuestionsListAdapter(Context context, List<QuestionsEntity> questions, YouActions actions) {
        this.context = context;
        this.questionsEntityList = questions;
        this.youActions = actions;
    }

    @Override
    public YouAskedQuestionsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_you_asked, parent, false);
        return new YouAskedQuestionsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final YouAskedQuestionsListViewHolder holder, int position) {

        final QuestionsEntity mItem = questionsEntityList.get(position);

        holder.tvQuestion.setText(mItem.getQuestion());
        holder.tvTimeStamp.setText(mItem.getQuestion_timestamp());
        // Ids are compared ignoring case, and getFrom_user_id() must not be null. When both ids
        // match, as with a question the user asked themself, only the recipient is named.
        if (!mItem.getFrom_user_id().equalsIgnoreCase(mItem.getTo_user_id())) {
            // Names longer than 15 characters are cut to their first 14 plus "...": a 20-character
            // name shows as 14 characters followed by the ellipsis.
            if (mItem.getAsked_from_username().length() > 15) {
                holder.tvFromUserName.setText(mItem.getAsked_from_username().substring(0, 14) + "...");
            } else {
                holder.tvFromUserName.setText(mItem.getAsked_from_username());
            }
            holder.ivToUserName.setVisibility(View.VISIBLE);
            holder.tvFromUserName.setVisibility(View.VISIBLE);
        } else {
            holder.ivToUserName.setVisibility(View.GONE);
            holder.tvFromUserName.setVisibility(View.GONE);
        }
        // The recipient name follows the same 15/14 truncation rule as the asker name.
        if (mItem.getAsked_to_username().length() > 15) {
            holder.tvToUserName.setText(mItem.getAsked_to_username().substring(0, 14) + "...");
        } else {
            holder.tvToUserName.setText(mItem.getAsked_to_username());
        }
        // The photo is requested only for a non-empty URL, with corner radius 70; otherwise the
        // view is left as it was.
        if (!TextUtils.isEmpty(mItem.getAsked_from_profile())) {
            Glide.with(context).asBitmap()
                    .centerCrop()
                    .load(mItem.getAsked_from_profile())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 70));
        }

        // getDallalin() must not be null. Only its id decides whether the dallalin row is shown.
        if (mItem.getDallalin().getId() != null) {
            holder.ll_learnmaps_que.setVisibility(View.VISIBLE);
            holder.tvDallalinQueName.setText(mItem.getDallalin().getName());
        } else {
            holder.ll_learnmaps_que.setVisibility(View.GONE);
        }

        // The listener is attached even when the row is gone; a gone view does not receive clicks,
        // so it fires only when a dallalin is linked.
        holder.ll_learnmaps_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id from the entry captured at this bind.
                youActions.previewDallaLin(mItem.getDallalin().getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return questionsEntityList.size();
    }

    /**
     * Implemented by the screen that opens a dallalin preview for a given id.
     */
    public interface YouActions {
        void previewDallaLin(String dallalinId);
    }
}
