/*
 * Renders numbered checklist rows in a RecyclerView and forwards row, arrow and checkbox taps to
 * the host through the itemActions callback. Each row starts from an ItemsResponseModel. When a
 * task list is supplied, the task's step overrides the index and text and drives the checkbox;
 * otherwise the checkbox stays disabled. One shared row_index marks the highlighted row. A row or
 * arrow tap stores the tapped position and calls notifyDataSetChanged, so every visible row
 * rebinds and repaints its colours. The host owns the lists; the adapter reads them by position
 * and changes only task completion flags.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.TasksResponseModel;

import java.util.List;

public class DallalinChecklistAdapter extends RecyclerView.Adapter<DallalinChecklistAdapter.DallaLinCheckListViewHolder> {
    Context context;
    List<ItemsResponseModel> itemList;
    List<TasksResponseModel> tasksList;
    boolean isChecklistCompleted;
    itemActions itemActions;
    /**
     * row_index is the position painted with the highlight colour; -1 matches no position, so
     * nothing is highlighted until the first tap.
     */
    int row_index = -1,selectedPos;


    /**
     * Item-only mode: tasksList stays null and isChecklistCompleted stays false, so every checkbox
     * is rendered disabled and never gets a listener.
     */
    public DallalinChecklistAdapter(Context context, List<ItemsResponseModel> itemList, itemActions itemActions){
        this.context = context;
        this.itemList = itemList;
        this.itemActions = itemActions;
    }
    /**
     * tasksList is read with the same positions as itemList, so it must hold at least as many
     * entries or binding throws IndexOutOfBoundsException.
     */
    public DallalinChecklistAdapter(Context context, List<ItemsResponseModel> itemList, List<TasksResponseModel> tasksList, boolean isChecklistCompleted, itemActions itemActions){ // tasksList: use to retrieve steps
        this.context = context;
        this.itemList = itemList;
        this.tasksList = tasksList;
        this.itemActions = itemActions;
        this.isChecklistCompleted = isChecklistCompleted;
    }

    @NonNull
    @Override
    public DallaLinCheckListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context)
                .inflate(R.layout.row_lm_checklist, parent, false);
        return new DallaLinCheckListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DallaLinCheckListViewHolder holder, int position) {
        ItemsResponseModel model = itemList.get(position);
        // Index and name come from the item first; in task mode both are overwritten further down.
        holder.tvIndex.setText(model.getIndex() + ".");
        holder.tvItem.setText(model.getName());

        // Both branches set colours because a recycled holder keeps whatever its previous bind
        // painted.
        if(row_index == position){
            holder.itemView.setBackgroundColor(Color.parseColor("#3268D5"));
            holder.tvItem.setTextColor(context.getColor(R.color.colorWhite));
            holder.tvIndex.setTextColor(context.getColor(R.color.colorWhite));
        }
        else{
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvItem.setTextColor(context.getColor(R.color.colorDarkBlue));
            holder.tvIndex.setTextColor((context.getColor(R.color.colorDarkBlue)));
        }

        // Header items get the bold font and all others the regular one, reset on every bind for
        // the same recycling reason.
        if (model.isIsHeader()){
            Typeface tf=Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Bold.ttf");
            holder.tvItem.setTypeface(tf);
        }else{
            Typeface tf=Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
            holder.tvItem.setTypeface(tf);
        }

        if (tasksList!=null){
            TasksResponseModel taskModel = tasksList.get(position);
            holder.tvIndex.setText(taskModel.getStep().getIndex() + ".");
            holder.tvItem.setText(taskModel.getStep().getName());
            holder.chkItem.setChecked(taskModel.isIsCompleted());
            if (taskModel.isIsCompleted()) {
                holder.chkItem.setEnabled(false);
            } else {
                holder.chkItem.setEnabled(true);
            }
            // This check runs after the completion check, so the final enabled state follows
            // isChecklistCompleted alone: a completed task on an open checklist ends up enabled.
            if (isChecklistCompleted){
                holder.chkItem.setEnabled(false);
            }else {
                holder.chkItem.setEnabled(true);
            }
            holder.chkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap flips the local completion flag and then reports the task id. The
                    // adapter itself is not notified, so the row keeps its look until the next
                    // rebind.
                    if (taskModel.isIsCompleted()){
                        taskModel.setIsCompleted(false);
                    }else{
                        taskModel.setIsCompleted(true);
                    }
                    itemActions.checkOnChecklist(taskModel.getId());
                }
            });
        }else {
            holder.chkItem.setEnabled(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported. The highlight then moves to this
                // row, and the full rebind repaints both the old and the new highlighted row.
                itemActions.stepClick(position);
                row_index = position;
                notifyDataSetChanged();
            }
        });
        holder.img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An arrow tap differs from a row tap only in which callback receives the
                // position.
                itemActions.onItemClick(position);
                row_index = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows itemList even in task mode, which is why tasksList must be at least
        // this long.
        return itemList.size();
    }

    public class DallaLinCheckListViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkItem;
        TextView tvIndex, tvItem;
        LinearLayout ll_checkItem;
        ImageView img_next;

        public DallaLinCheckListViewHolder(View itemView) {
            super(itemView);
            ll_checkItem = itemView.findViewById(R.id.ll_checkItem);
            chkItem = itemView.findViewById(R.id.chk_lm_item);
            tvIndex = itemView.findViewById(R.id.tvIndex);
            tvItem = itemView.findViewById(R.id.tvItem);
            img_next=itemView.findViewById(R.id.img_next);
        }
    }

    /**
     * Host callbacks: checkOnChecklist gets the toggled task's id, onItemClick the arrow's
     * position, and stepClick the tapped row's position.
     */
    public interface itemActions {
        void checkOnChecklist(String stepId);
        void onItemClick(int position);
        void stepClick(int position);
    }
}
