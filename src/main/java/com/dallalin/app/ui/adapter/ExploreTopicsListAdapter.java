/*
 * Shows topic names in rows and supports a case-insensitive search over them through Filterable.
 * The constructor keeps a copy of the initial list as the search source, while topicsList, which
 * is the caller's own list, is cleared and refilled with each filter result, so the caller sees
 * its list change. Tapping a row reports the topic's name, its id and the topic's Gson JSON form
 * to the TopicSelectionInterface.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.dallalin.app.ui.viewholders.ExploreTopicsListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExploreTopicsListAdapter extends RecyclerView.Adapter<ExploreTopicsListViewHolder> implements Filterable {

    Context context;
    List<TopicsListResponseModel.DataEntity.TopicsEntity> topicsList;
    /**
     * Snapshot taken once at construction; topics added to the caller's list later are not
     * searched.
     */
    List<TopicsListResponseModel.DataEntity.TopicsEntity> topicsListOrig;
    TopicSelectionInterface topicSelectionInterface;
    public ExploreTopicsListAdapter(Context context, List<TopicsListResponseModel.DataEntity.TopicsEntity> topicsList, TopicSelectionInterface topicSelectionInterface) {
        this.context = context;
        this.topicsList = topicsList;
        this.topicsListOrig = new ArrayList<>(topicsList);
        this.topicSelectionInterface = topicSelectionInterface;
    }

    @NonNull
    @Override
    public ExploreTopicsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_explore_topics, parent, false);
        return new ExploreTopicsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreTopicsListViewHolder holder, int position) {
        final TopicsListResponseModel.DataEntity.TopicsEntity singleTopic = topicsList.get(position);
        holder.tvTopicName.setText(singleTopic.getName());

        holder.llRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole topic entity serialised by Gson, alongside its name and id.
                topicSelectionInterface.questionTopicSelected(singleTopic.getName(), singleTopic.getTopic_id(), new Gson().toJson(singleTopic));
            }
        });

    }

    @Override
    public int getItemCount() {
        return topicsList == null ? 0 : topicsList.size();
    }

    private Filter topicsSearchFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<TopicsListResponseModel.DataEntity.TopicsEntity> filteredList = new ArrayList<>();

            // An empty query restores the full snapshot. Otherwise the query is lowercased and
            // trimmed, then matched as a substring of each lowercased name, so "Sci " becomes
            // "sci" and matches "Computer Science".
            if (TextUtils.isEmpty(constraint.toString())) {
                filteredList.addAll(topicsListOrig);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (TopicsListResponseModel.DataEntity.TopicsEntity singleTopic : topicsListOrig) {
                    if (singleTopic.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(singleTopic);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android calls this on the UI thread after performFiltering finishes in the
            // background. The list is replaced in place, and the full notify redraws every row.
            topicsList.clear();
            topicsList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return topicsSearchFilter;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so holders are not
        // shared between positions.
        return position;
    }

    public interface TopicSelectionInterface {
        void questionTopicSelected(String topicName, String topicId, String topicJson);
    }
}
