/*
 * Lists collections as selectable tags, each showing its name, owner name and item count. A row
 * tap hands the host the collection's name and id plus the whole model serialized to JSON with
 * Gson. The receiver therefore gets the full record without looking it up by position. The adapter
 * holds the host's list by reference and keeps no selection state.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;

import java.util.List;

public class DallalinTagsAdapter extends RecyclerView.Adapter<DallalinTagsAdapter.DallaLinTagViewHolder> {
    Context context;
    List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> data;
    DallaLinLinkInterface dallaLinLinkInterface;

    public DallalinTagsAdapter(Context context,  List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> data, DallaLinLinkInterface dallaLinLinkInterface) {
        this.context = context;
        this.data = data;
        this.dallaLinLinkInterface = dallaLinLinkInterface;
    }

    @NonNull
    @Override
    public DallaLinTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context)
                .inflate(R.layout.row_dallalin_tags, parent, false);
        return new DallaLinTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DallaLinTagViewHolder holder, int position) {
        DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel model = data.get(position);
        holder.tvLmName.setText(model.getName());
        // getUserInfo() is dereferenced without a null check, so every collection passed here must
        // carry owner info or binding throws.
        holder.tvUserName.setText(model.getUserInfo().getName());
        // The count is shown as a number followed by " item(s)", for example "3 item(s)".
        holder.tvItemsCount.setText(model.getItemCount()+" item(s)");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's model, so the callback receives that collection
                // itself rather than a position. A new Gson instance serializes it on each tap.
                dallaLinLinkInterface.dallaLinSelected(model.getName(),model.getId(), new Gson().toJson(model));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class DallaLinTagViewHolder extends RecyclerView.ViewHolder {
        TextView tvLmName, tvUserName, tvItemsCount;
        public DallaLinTagViewHolder(View itemView) {
            super(itemView);
            tvLmName = itemView.findViewById(R.id.txt_row_dallalin_name);
            tvUserName = itemView.findViewById(R.id.txt_row_username);
            tvItemsCount = itemView.findViewById(R.id.txt_row_items);
        }
    }

    /**
     * Single selection callback; jsonData is the Gson form of the tapped collection, paired with
     * its name and id.
     */
    public interface DallaLinLinkInterface{
        void dallaLinSelected(String lmName,String id, String jsonData);
    }
}
