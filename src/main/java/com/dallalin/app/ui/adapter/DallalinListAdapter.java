/*
 * Binds collection entries to feed rows and routes run, assign, open and favourite taps back to
 * the host by position through DallaLinFeedActions. For each row, onBindViewHolder picks the
 * visible action button from the collection type, its published flag and whether the stored user
 * id matches the owner. The deleted flag then overrides that choice. Text fields get a possibly
 * truncated title, the owner name and the item count, and the star icon reflects the favourite
 * flag. Beyond the context, list and callback passed in, the adapter keeps no state of its own.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;
import com.dallalin.app.utils.Pref;

import java.util.List;

/**
 * Feed of dallalin collections with run, assign and favourite actions.
 */
public class DallalinListAdapter extends RecyclerView.Adapter<DallalinListAdapter.DallaLinListViewHolder> {
    private Context context;
    List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> data;
    DallaLinFeedActions dallaLinFeedActions;

   public DallalinListAdapter(Context context, List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> data, DallaLinFeedActions dallaLinFeedActions) {
        this.context = context;
        this.data = data;
        this.dallaLinFeedActions = dallaLinFeedActions;
    }

    @NonNull
    @Override
    public DallaLinListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context)
                .inflate(R.layout.row_dallalin_list, parent, false);
        return new DallaLinListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DallaLinListViewHolder holder, int position) {

        // The list is the host's own reference, read by position on every bind.
        DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel model = data.get(position);

        // The current user's id is read from preferences on every bind and compared with the owner
        // id to decide who may act on unpublished collections.
        String userID= Pref.getValue(context,"firebase_userId","");

        // Blueprints offer Run only. Published blueprints always show it; unpublished ones show it
        // only to their owner, and other users see neither button.
        if (model.getType().equalsIgnoreCase("blueprint")&& model.isPublished()){
            holder.txt_dallalin_run.setVisibility(View.VISIBLE);
            holder.txt_dallalin_assign.setVisibility(View.GONE);
        }else if (model.getType().equalsIgnoreCase("blueprint")&& !model.isPublished()){
            if (userID.equals(model.getUserId())){
                holder.txt_dallalin_run.setVisibility(View.VISIBLE);
                holder.txt_dallalin_assign.setVisibility(View.GONE);
            }else{
                holder.txt_dallalin_run.setVisibility(View.GONE);
                holder.txt_dallalin_assign.setVisibility(View.GONE);
            }
        }

        // Courses follow the blueprint rule with Assign in place of Run. Types are compared
        // ignoring case, so "Course" and "COURSE" match too.
        if (model.getType().equalsIgnoreCase("course")&& model.isPublished()){
            holder.txt_dallalin_run.setVisibility(View.GONE);
            holder.txt_dallalin_assign.setVisibility(View.VISIBLE);
        }else if(model.getType().equalsIgnoreCase("course")&& !model.isPublished()){
            if (userID.equals(model.getUserId())){
                holder.txt_dallalin_run.setVisibility(View.GONE);
                holder.txt_dallalin_assign.setVisibility(View.VISIBLE);
            }else{
                holder.txt_dallalin_run.setVisibility(View.GONE);
                holder.txt_dallalin_assign.setVisibility(View.GONE);
            }
        }


        // This runs after the type checks, so a deleted collection hides the favourite, run and
        // assign controls whatever its type, published state or owner.
        if (model.isIsDeleted()){
            holder.ivFavorite.setVisibility(View.GONE);
            holder.txt_dallalin_run.setVisibility(View.GONE);
            holder.txt_dallalin_assign.setVisibility(View.GONE);
        }else {
            holder.ivFavorite.setVisibility(View.VISIBLE);
        }
        // Names of 25 or more characters are cut to their first 24 plus an ellipsis: a
        // 30-character name shows as 24 characters followed by "...", 27 in all.
        if (model.getName().length()<25){
            holder.txt_row_dallalin_title.setText(model.getName());
        }else {
            holder.txt_row_dallalin_title.setText(model.getName().substring(0,24)+"...");
        }
        // With no owner info the text is cleared, so a recycled row does not keep the previous
        // owner's name.
        if (model.getUserInfo()!=null){
            holder.tvUserName.setText(model.getUserInfo().getName());
        }else {
            holder.tvUserName.setText("");
        }
        holder.tvItemCount.setText(model.getItemCount()+" item(s)");
        // Run and Assign share runDallaLin, and the second argument tells them apart: 1 for run, 0
        // for assign.
        holder.txt_dallalin_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dallaLinFeedActions.runDallaLin(position,1);
            }
        });
        // A tap anywhere else on the row asks the host to open that collection's checklist.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dallaLinFeedActions.getChecklist(position);

            }
        });
        holder.txt_dallalin_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dallaLinFeedActions.runDallaLin(position,0);

            }
        });

        // The adapter does not flip the favourite flag itself; the icon below changes only when
        // the host updates the model and rebinds the row.
        holder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dallaLinFeedActions.setFavorite(position);
            }
        });
        // A filled star marks a favourite and an outline star marks anything else, set on every
        // bind so recycled rows stay correct.
        if (model.isIsFavorite()){
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_rating_filled));
        }else {
            holder.ivFavorite.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_rating));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class DallaLinListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_main;
        TextView txt_dallalin_run, txt_dallalin_view,txt_dallalin_assign,txt_row_dallalin_title,tvItemCount,tvUserName;
        ImageView ivFavorite;


        public DallaLinListViewHolder(View itemView) {

            super(itemView);
            ll_main=(LinearLayout)itemView.findViewById(R.id.ll_main);
            txt_dallalin_run=(TextView)itemView.findViewById(R.id.txt_dallalin_run);
            txt_dallalin_view=(TextView)itemView.findViewById(R.id.txt_dallalin_view);
            txt_dallalin_assign=(TextView)itemView.findViewById(R.id.txt_dallalin_assign);
            txt_row_dallalin_title=(TextView)itemView.findViewById(R.id.txt_row_dallalin_title);
            tvItemCount=(TextView)itemView.findViewById(R.id.txt_row_feed_no_of_feed_viewers);
            tvUserName=(TextView)itemView.findViewById(R.id.txt_row_feed_time_of_feed);
            ivFavorite = itemView.findViewById(R.id.iv_favorite);


        }
    }

    /**
     * Every callback receives the adapter position captured at bind time, so the host must index
     * the same list it passed to the constructor.
     */
    public interface DallaLinFeedActions{
        void runDallaLin(int position,int type);
        void getChecklist(int position);
        void setFavorite(int position);
    }
}
