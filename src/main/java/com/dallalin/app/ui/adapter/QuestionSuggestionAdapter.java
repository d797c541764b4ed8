/*
 * Shows question search suggestions, each with its text, view count and timestamp. An extra name
 * row appears when the question is linked to a dallalin. Tapping a row reports only its position
 * through SuggestionInterface, so the host looks the question up in its own copy of the list.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.model.QuestionsEntity;

import java.util.ArrayList;

/**
 * Uses its own inner view holder, which caches the row's views once per inflated layout.
 */
public class QuestionSuggestionAdapter extends RecyclerView.Adapter<QuestionSuggestionAdapter.QuestionSuggestionViewHolder> {
    ArrayList<QuestionsEntity> questionList;
    SuggestionInterface suggestionInterface;
    private Context context;


    public QuestionSuggestionAdapter(Context context, ArrayList<QuestionsEntity> questionList, SuggestionInterface suggestionInterface) {
        this.context = context;
        this.questionList = questionList;
        this.suggestionInterface = suggestionInterface;
    }

    @Override
    public QuestionSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_question_suggestions, parent, false);
        return new QuestionSuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionSuggestionViewHolder holder, int position) {
        QuestionsEntity questionsEntity = questionList.get(position);
        holder.txt_question_of_search.setText(questionsEntity.getQuestion());
        // The count is concatenated into text like "12 views".
        holder.txt_suggestion_viewers.setText(questionsEntity.getView_count() + " views");
        holder.txt_suggestion_time.setText(questionsEntity.getQuestion_timestamp());

        // getDallalin() must be non-null; only the dallalin's id decides whether its name row is
        // shown.
        if (questionsEntity.getDallalin().getId() != null) {
            holder.ll_learnmaps_que.setVisibility(View.VISIBLE);
            holder.tvDallalinQueName.setText(questionsEntity.getDallalin().getName());
        } else
            holder.ll_learnmaps_que.setVisibility(View.GONE);

        // The listener is on the inner question layout, so only taps inside that layout select the
        // suggestion.
        holder.ll_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                suggestionInterface.selectQuestion(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // questionList must be non-null; unlike PeopleListAdapter there is no null guard here.
        return questionList.size();
    }

    public interface SuggestionInterface {
        void selectQuestion(int position);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class QuestionSuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView txt_question_of_search;
        TextView txt_suggestion_viewers;
        TextView txt_suggestion_time;
        TextView tvDallalinQueName;
        LinearLayout ll_question;
        LinearLayout ll_learnmaps_que;

        /**
         * Looks each child view up by id once, so binding only sets values.
         */
        public QuestionSuggestionViewHolder(View itemView) {
            super(itemView);

            txt_question_of_search = (TextView) itemView.findViewById(R.id.txt_question_of_search);
            txt_suggestion_time = (TextView) itemView.findViewById(R.id.txt_suggestion_time);
            txt_suggestion_viewers = (TextView) itemView.findViewById(R.id.txt_suggestion_viewers);
            tvDallalinQueName = (TextView) itemView.findViewById(R.id.tvDallalinQueName);
            ll_question = (LinearLayout) itemView.findViewById(R.id.ll_question);
            ll_learnmaps_que = (LinearLayout) itemView.findViewById(R.id.ll_learnmaps_que);
        }
    }

}
