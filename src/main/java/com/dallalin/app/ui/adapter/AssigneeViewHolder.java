/*
 * Holds the views of one assignee row, looked up once by id so AssigneesAdapter can bind without
 * repeated searches. llMain is the collapsible details section that ivExpand opens and closes. The
 * reset and delete views carry the row's actions.
 */
package com.dallalin.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class AssigneeViewHolder extends RecyclerView.ViewHolder {

    ImageView ivProfile, ivExpand, ivDelete;
    LinearLayout llMain;
    TextView tvUserName, tvReset,tvStartDate,tvEndDate,tvCreatedOn;

    public AssigneeViewHolder(@NonNull View itemView) {
        super(itemView);

        ivDelete=itemView.findViewById(R.id.ivDelete);
        ivProfile=itemView.findViewById(R.id.ivProfile);
        ivExpand=itemView.findViewById(R.id.ivExpand);
        // llMain maps to R.id.ll_main and tvUserName to R.id.txt_user_name, so the field names do
        // not match the layout ids.
        llMain=itemView.findViewById(R.id.ll_main);
        tvUserName=itemView.findViewById(R.id.txt_user_name);
        tvReset=itemView.findViewById(R.id.tvReset);
        tvStartDate=itemView.findViewById(R.id.tvStartDate);
        tvEndDate=itemView.findViewById(R.id.tvEndDate);
        tvCreatedOn=itemView.findViewById(R.id.tvCreatedOn);
    }
}
