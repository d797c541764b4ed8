/*
 * Caches the container and the address text of one email-address row in a pop-up list, found once
 * by id.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class EmailAddressPopUpListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Unlike the final fields of several other holders, these can be reassigned after
     * construction.
     */
    public LinearLayout llEmailAddress;
    public TextView tvEmailAddress;

    public EmailAddressPopUpListViewHolder(View itemView) {
        super(itemView);
        this.llEmailAddress = (LinearLayout) itemView.findViewById(R.id.ll_change_email_address_email_address);
        this.tvEmailAddress = (TextView) itemView.findViewById(R.id.txt_change_email_address_email_address);
    }

}
