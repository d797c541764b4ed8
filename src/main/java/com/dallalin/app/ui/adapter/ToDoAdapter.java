package com.dallalin.app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ToDoResponseModel;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.activity.EditAQuestionActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

public class ToDoAdapter extends RecyclerView.Adapter<ToDoAdapter.ToDoViewHolder> {

    Context context;
    List<ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> notificationsList;
    Dialog confirmationDialog;
    ToDoActions toDoActions;

    public ToDoAdapter(Context context, List<ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> list, ToDoAdapter.ToDoActions toDoActions) {
        this.context = context;
        this.notificationsList = list;
        this.toDoActions = toDoActions;
    }

    @NonNull
    @Override
    public ToDoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_todo, parent, false);
        return new ToDoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ToDoViewHolder holder, int position) {
        final ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel notificationDetails = notificationsList.get(position);

        holder.tvQuestion.setText(notificationDetails.getQuestion().getQuestion());

        // The menu appears if the stored admin flag is true or the question's sender id matches
        // the stored user_id, ignoring case. A missing user_id reads as "".
        if (Pref.getValueboolean(context, "isWorkspaceAdmin", false) || notificationDetails.getQuestion().getFrom_user_id().equalsIgnoreCase(Pref.getValue(context, "user_id", ""))) {
            holder.ivMenuQue.setVisibility(View.VISIBLE);
        } else {
            holder.ivMenuQue.setVisibility(View.GONE);
        }

        // The unanswered case sets status text and colours; otherwise the layout's defaults are
        // restored, so a recycled row does not keep what an earlier bind set.
        if (notificationDetails.getQuestion().getAnswers_count() == 0) {
            holder.tvStatus.setText("Unanswered");
            holder.tvStatus.setTextColor(context.getColor(R.color.colorRed));
            holder.tvDot.setTextColor(context.getColor(R.color.colorRed));
        } else {
            holder.tvStatus.setText(holder.defaultStatusText);
            holder.tvStatus.setTextColor(holder.defaultStatusColor);
            holder.tvDot.setTextColor(holder.defaultDotColor);
        }

        // Names longer than 15 characters are cut to 14 and followed by "...". For example, a
        // 20-character name shows as 17 characters, and one of exactly 15 is left whole.
        if (notificationDetails.getQuestion().getAsked_from_username().length() > 15) {
            holder.userAskedFrom.setText(notificationDetails.getQuestion().getAsked_from_username().substring(0, 14) + "...");
        } else {
            holder.userAskedFrom.setText(notificationDetails.getQuestion().getAsked_from_username());
        }

        if (notificationDetails.getQuestion().getAsked_to_username().length() > 15) {
            holder.userAskedTo.setText(notificationDetails.getQuestion().getAsked_to_username().substring(0, 14) + "...");
        } else {
            holder.userAskedTo.setText(notificationDetails.getQuestion().getAsked_to_username());
        }

        holder.tvTimestamp.setText(notificationDetails.getQuestion().getQuestion_timestamp());
        // The leading "" turns the count into text, so 5 shows as "5 views".
        holder.tvViews.setText("" + notificationDetails.getQuestion().getView_count() + " views");
        holder.tvUpvotes.setText("" + notificationDetails.getQuestion().getUpvote_count());

        // The asked-from profile is checked and loaded; with no image, the row's previous picture
        // is cleared and the placeholder shown.
        if (!TextUtils.isEmpty(notificationDetails.getQuestion().getAsked_from_profile())) {
            Glide.with(context).asBitmap().load(notificationDetails.getQuestion().getAsked_from_profile()).centerCrop()
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivUserImage, 70));
        } else {
            Glide.with(context).clear(holder.ivUserImage);
            holder.ivUserImage.setImageResource(R.drawable.place_holder);
        }

        holder.ivMenuQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every shown call passes isQue as true, so this menu always hides its first item.
                createMenu(holder.ivMenuQue, position, true);
            }
        });

        holder.tvAnswerIt.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The answer screen gets the question object as JSON, its id, and isEdit false.
            bundle.putString("feed_details", new Gson().toJson(notificationsList.get(position).getQuestion()));
            bundle.putString("question_id", notificationsList.get(position).getQuestion().getQuestion_id());
            bundle.putBoolean("isEdit", false);
            Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
        });
    }

    public void createMenu(ImageView ivMenu, final int position, boolean isQue) {
        // The popup is inflated through a themed wrapper so it takes the popup style rather than
        // the activity's theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(wrapper, ivMenu);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_post, popupMenu.getMenu());
        // Hides the first menu item for question rows; the delete and edit items are matched by id
        // below, not by index.
        if (isQue)
            popupMenu.getMenu().getItem(0).setVisible(false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.post_menu_delete) {
                    // The dialog is stored in the field so confirmationDialogClickListener can
                    // close it; position and isQue are captured now.
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener(position, isQue));
                } else if (menuItem.getItemId() == R.id.post_menu_edit) {
                    Bundle bundle = new Bundle();
                    // The edit screen receives the whole list entry as JSON, not only its
                    // question.
                    bundle.putString("feed_details", new Gson().toJson(notificationsList.get(position)));
                    bundle.putString("question_id", notificationsList.get(position).getQuestion().getQuestion_id());
                    bundle.putBoolean("isEdit", true);
                    Navigator.startNewActivity(context, new EditAQuestionActivity(), bundle, false, false);
                }
                // Returning true marks every item click as handled, including items matched by
                // neither branch.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns a listener that dismisses the stored dialog before asking the host to delete the
     * entry at the captured position.
     */
    public View.OnClickListener confirmationDialogClickListener(int position, boolean isQue) {
        return view -> {
            confirmationDialog.dismiss();
            toDoActions.deleteAnswer(position, isQue);
        };
    }

    public interface ToDoActions {
        void deleteAnswer(int pos, boolean isQue);
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    public class ToDoViewHolder extends RecyclerView.ViewHolder {
        TextView userAskedFrom, userAskedTo, tvQuestion, tvTimestamp, tvUpvotes, tvViews, tvAnswerIt, tvDot, tvStatus;
        ImageView ivUserImage, ivUpvote, ivMenuQue;
        CharSequence defaultStatusText;
        int defaultStatusColor, defaultDotColor;

        public ToDoViewHolder(View view) {
            super(view);
            userAskedFrom = view.findViewById(R.id.txt_todo_asked_from_user_name);
            userAskedTo = view.findViewById(R.id.txt_todo_asked_to_user_name);
            tvQuestion = view.findViewById(R.id.txt_todo_question_of_feed);
            tvTimestamp = view.findViewById(R.id.txt_todo_timestamp);
            tvUpvotes = view.findViewById(R.id.txt_todo_no_of_upvotes_que);
            tvViews = view.findViewById(R.id.txt_todo_no_of_feed_viewers);
            tvAnswerIt = view.findViewById(R.id.txt_todo_answer_it);
            ivUserImage = view.findViewById(R.id.txt_todo_user_profile_image);
            ivUpvote = view.findViewById(R.id.img_todo_upvotes_que);
            tvDot = view.findViewById(R.id.tvDot);
            tvStatus = view.findViewById(R.id.txt_todo_status);
            ivMenuQue = view.findViewById(R.id.img_row_feed_menu_que);
            // Reads the layout's initial status text and colours before any bind changes them, so
            // the answered branch in onBindViewHolder can restore them.
            defaultStatusText = tvStatus.getText();
            defaultStatusColor = tvStatus.getCurrentTextColor();
            defaultDotColor = tvDot.getCurrentTextColor();
        }
    }
}
