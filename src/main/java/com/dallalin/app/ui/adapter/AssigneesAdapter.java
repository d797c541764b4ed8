/*
 * Shows assignees in one of two modes, set by which constructor is used. Course mode shows each
 * assignee's own dates. User mode shows user details that all share one task's dates. The mode is
 * rechecked on every bind and count: a non-empty assigneesList wins, otherwise usersList is used.
 * Each row has a collapsible details section with a rotating arrow. Reset and delete taps go to
 * AssigneeActions with the row position.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.AssigneesResponseModel;
import com.dallalin.app.network.responseModel.CourseAssigneesResponseModel;
import com.dallalin.app.network.responseModel.UsersDetailResponseModel;
import com.dallalin.app.utils.commons.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AssigneesAdapter extends RecyclerView.Adapter<AssigneeViewHolder> {

    Context context;
    /**
     * Both lists start empty so that the size checks in onBindViewHolder and getItemCount work on
     * whichever list the chosen constructor left unset.
     */
    List<UsersDetailResponseModel> usersList = new ArrayList<>();
    /**
     * Rebuilt on every bind and shared by all rows. A click uses whichever instance the field
     * holds at that moment.
     */
    RotateAnimation rotateClockwise, rotateAntiClockwise;
    AssigneeActions assigneeActions;
    List<CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel> assigneesList = new ArrayList<>();
    /**
     * Set only by the user-mode constructor. It stays null in course mode.
     */
    AssigneesResponseModel.TaskEditAnswerResponseModel taskObj;


    public AssigneesAdapter(Context context, List<UsersDetailResponseModel> usersList, AssigneesResponseModel.TaskEditAnswerResponseModel taskObj, AssigneeActions assigneeActions) {
        this.context = context;
        this.usersList = usersList;
        this.taskObj = taskObj;
        this.assigneeActions = assigneeActions;
    }

    public AssigneesAdapter(Context context, List<CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel> assigneesList, AssigneeActions assigneeActions) {
        this.context = context;
        this.assigneesList = assigneesList;
        this.assigneeActions = assigneeActions;
    }

    public interface AssigneeActions {
        void deleteUser(int position);

        void resetDateTime(int position);
    }

    @NonNull
    @Override
    public AssigneeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_assignees, parent, false);
        return new AssigneeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssigneeViewHolder holder, int position) {

        // The course mode is used whenever its list has entries. For example, 2 course assignees
        // give 2 rows, even if usersList is also filled.
        if (assigneesList.size() != 0) {
            CourseAssigneesResponseModel.AssigneesEditAnswerResponseModel assignees = assigneesList.get(position);
            holder.tvUserName.setText(assignees.getUserData().getName());
            holder.tvStartDate.setText(assignees.getStartDate());
            holder.tvEndDate.setText(assignees.getEndDate());
            holder.tvCreatedOn.setText(assignees.getCreatedOn());

            Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(assignees.getUserData().getAvatar())
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70f));
        } else {

            UsersDetailResponseModel usersDetailResponseModel = usersList.get(position);
            holder.tvUserName.setText(usersDetailResponseModel.getName());
            // The reset action is hidden in user mode, so only course assignee rows offer it.
            holder.tvReset.setVisibility(View.GONE);
            if (taskObj != null) {
                // Every user row shows the same start, end and creation dates, taken from the
                // single task.
                holder.tvStartDate.setText(taskObj.getStartDate());
                holder.tvEndDate.setText(taskObj.getEndDate());
                holder.tvCreatedOn.setText(taskObj.getCreatedAt());
            }
            Glide.with(context)
                    .asBitmap()
                    .load(usersDetailResponseModel.getAvatar())
                    .centerCrop()
                    .into(ImageUtils.getRoundedImageTarget(context, holder.ivProfile, 70f));
        }


        // Turns the arrow from 0 to 90 degrees around its centre in 100 ms. fillAfter keeps it at
        // the final angle after the animation ends.
        rotateClockwise = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateClockwise.setDuration(100);
        rotateClockwise.setFillAfter(true);
        rotateClockwise.setInterpolator(new LinearInterpolator());

        rotateAntiClockwise = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAntiClockwise.setDuration(100);
        rotateAntiClockwise.setFillAfter(true);
        rotateAntiClockwise.setInterpolator(new LinearInterpolator());


        // Each bind starts the row collapsed. Clearing the animation also drops a 90-degree turn
        // left on a recycled expanded row.
        holder.llMain.setVisibility(View.GONE);
        holder.ivExpand.clearAnimation();
        holder.ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility of llMain is the only expand state, which each bind
                // resets to collapsed.
                if (holder.llMain.getVisibility() == View.GONE) {
                    holder.llMain.setVisibility(View.VISIBLE);
                    holder.ivExpand.startAnimation(rotateClockwise);
                } else {
                    holder.llMain.setVisibility(View.GONE);
                    holder.ivExpand.startAnimation(rotateAntiClockwise);
                }
            }
        });

        holder.tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. The caller uses it to index its own
                // list.
                assigneeActions.resetDateTime(position);
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assigneeActions.deleteUser(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the same mode rule as bind, so the count and the rows come from
        // the same list.
        if (assigneesList.size() != 0) {
            return assigneesList.size();
        } else {
            return usersList.size();
        }
    }
}
