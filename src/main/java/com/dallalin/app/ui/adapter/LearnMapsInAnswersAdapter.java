/*
 * Displays the learn maps attached to an answer as read-only rows showing each entry's name and
 * description. The list passed in is kept by reference and read by position, and getItemCount
 * follows its size. There is no callback interface, so nothing outside the adapter receives row
 * events.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;

import java.util.List;

public class LearnMapsInAnswersAdapter extends RecyclerView.Adapter<LearnMapsInAnswersAdapter.DallaLinAnswersViewHolder> {
    Context context;
    /**
     * LMdata is the host's list rather than a copy, so changes the host makes appear once the
     * adapter is notified.
     */
    List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> LMdata;

    /**
     * The parameter named after the model type is the list of learn map entries itself.
     */
    public LearnMapsInAnswersAdapter(Context context, List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel> LearnmapsEditAnswerResponseModel) {
        this.context = context;
        LMdata = LearnmapsEditAnswerResponseModel;
    }

    @NonNull
    @Override
    public DallaLinAnswersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching it to the RecyclerView.
        View view =  LayoutInflater.from(context)
                .inflate(R.layout.row_lm_answers, parent, false);
        return new DallaLinAnswersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DallaLinAnswersViewHolder holder, int position) {
        // Each bind reads the entry at the adapter position and overwrites both text fields, so
        // recycled rows never show stale text.
        WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel.LearnmapsEditAnswerResponseModel model =LMdata.get(position);
        holder.tvDallalinName.setText(model.getName());
        holder.tvDallalinDesc.setText(model.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list simply yields no rows.
        return LMdata.size();
    }

    public class DallaLinAnswersViewHolder extends RecyclerView.ViewHolder {
        TextView tvDallalinName;
        TextView tvDallalinDesc;
        public DallaLinAnswersViewHolder(View itemView) {
            super(itemView);
            tvDallalinName=(TextView)itemView.findViewById(R.id.tvDallalinName);
            tvDallalinDesc=(TextView)itemView.findViewById(R.id.tvDallalinDesc);
        }
    }
}
