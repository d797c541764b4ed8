/*
 * Lists a user's assigned checklists, courses and tasks, each with a status label, a coloured dot
 * and one action button. Every row shows the same user avatar, taken from userData. An entry that
 * has a checklist gets its status from the checklist's progress text, while an entry without one
 * is treated as a task and is either complete or not started. The Start and Resume buttons both
 * call resumeChecklist, and View calls viewChecklist, each with the row's bind position.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ToDoChecklistResponseModel;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.List;

public class ToDoChecklistAdapter extends RecyclerView.Adapter<ToDoChecklistAdapter.ToDoChecklistViewHolder> {

    Context context;
    List<ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel> data;
    ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel userData;
    ToDoActions toDoActions;

    public ToDoChecklistAdapter(ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel userData, List<ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel> list, Context context, ToDoActions toDoActions) {
        this.data = list;
        this.context = context;
        this.userData = userData;
        this.toDoActions = toDoActions;
    }

    @NonNull
    @Override
    public ToDoChecklistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_todo_checklist, parent, false);
        return new ToDoChecklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ToDoChecklistViewHolder holder, int position) {
        final ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel listDetails = data.get(position);

        // The avatar is only loaded when the URL is non-empty; otherwise the image view is left as
        // it is.
        if (!TextUtils.isEmpty(userData.getAvatar())) {
            Glide.with(context).asBitmap().centerCrop()
                    .load(userData.getAvatar())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70));
        }

        // An entry with a checklist object is shown from that checklist; an entry without one must
        // carry a task with a step, which the other branch reads.
        if (listDetails.getChecklist() != null) {
            // For "course" entries, the entry's own name is the main label and the checklist name
            // is the secondary one; every other type swaps them.
            if(listDetails.getType().equals("course")){
                holder.tvName.setText(listDetails.getName());
                holder.tvDallalinName.setText(listDetails.getChecklist().getName());
            }else {
                holder.tvName.setText(listDetails.getChecklist().getName());
                holder.tvDallalinName.setText(listDetails.getName());
            }
            // Progress is matched by exact, case-sensitive text. Any value other than "Complete"
            // or "In Progress" falls through to not started. Each branch shows exactly one of
            // View, Resume and Start.
            if (listDetails.getChecklist().getProgress().equals("Complete")) {
                holder.tvView.setVisibility(View.VISIBLE);
                holder.tvResume.setVisibility(View.GONE);
                holder.tvStart.setVisibility(View.GONE);
                holder.tvStatus.setText(context.getString(R.string.complete));
                holder.tvStatus.setTextColor(context.getColor(R.color.green));
                holder.tvDot.setTextColor(context.getColor(R.color.green));
            } else if (listDetails.getChecklist().getProgress().equals("In Progress")) {
                holder.tvView.setVisibility(View.GONE);
                holder.tvResume.setVisibility(View.VISIBLE);
                holder.tvStart.setVisibility(View.GONE);
                holder.tvStatus.setText(context.getString(R.string.on_track));
                holder.tvStatus.setTextColor(context.getColor(R.color.colorRating));
                holder.tvDot.setTextColor(context.getColor(R.color.colorRating));
            } else {
                holder.tvView.setVisibility(View.GONE);
                holder.tvResume.setVisibility(View.GONE);
                holder.tvStart.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(context.getString(R.string.not_started));
                holder.tvStatus.setTextColor(context.getColor(R.color.colorPrimary));
                holder.tvDot.setTextColor(context.getColor(R.color.colorPrimary));
            }
        } else {
            holder.tvName.setText(listDetails.getTask().getStep().getName());
            holder.tvDallalinName.setText(listDetails.getName());
            // Tasks have no in-progress state, so only View or Start is ever shown here, never
            // Resume.
            if(listDetails.getTask().isIsCompleted()){
                holder.tvView.setVisibility(View.VISIBLE);
                holder.tvResume.setVisibility(View.GONE);
                holder.tvStart.setVisibility(View.GONE);
                holder.tvStatus.setText(context.getString(R.string.complete));
                holder.tvStatus.setTextColor(context.getColor(R.color.green));
                holder.tvDot.setTextColor(context.getColor(R.color.green));
            }else {
                holder.tvView.setVisibility(View.GONE);
                holder.tvResume.setVisibility(View.GONE);
                holder.tvStart.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(context.getString(R.string.not_started));
                holder.tvStatus.setTextColor(context.getColor(R.color.colorPrimary));
                holder.tvDot.setTextColor(context.getColor(R.color.colorPrimary));
            }
        }

        holder.tvResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume and Start share one callback, so the host tells them apart by the entry's
                // state.
                toDoActions.resumeChecklist(position);
            }
        });

        holder.tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDoActions.resumeChecklist(position);
            }
        });

        holder.tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDoActions.viewChecklist(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface ToDoActions {
        void resumeChecklist(int pos);

        void viewChecklist(int pos);
    }

    public class ToDoChecklistViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvView, tvResume, tvStart, tvStatus, tvDot,tvDallalinName;
        ImageView ivProfile;

        public ToDoChecklistViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.txt_todo_checklist_name);
            tvView = view.findViewById(R.id.txt_todo_view);
            tvResume = view.findViewById(R.id.txt_todo_resume);
            tvStart = view.findViewById(R.id.txt_todo_start);
            tvStatus = view.findViewById(R.id.txt_todo_status);
            tvDot = view.findViewById(R.id.tvDot);
            tvDallalinName = view.findViewById(R.id.txt_todo_dallalin_name);
            ivProfile = view.findViewById(R.id.iv_todo_user_profile);
        }
    }
}
