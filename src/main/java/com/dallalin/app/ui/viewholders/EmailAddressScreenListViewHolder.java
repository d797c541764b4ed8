/*
 * Caches the container and address text of one full-screen email-address row.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class EmailAddressScreenListViewHolder extends RecyclerView.ViewHolder{
    public ConstraintLayout constEmailAddress;
    public TextView tvEmailAddress;

    /**
     * It expects the screen ids rather than the pop-up ones, and casts its container to
     * ConstraintLayout rather than LinearLayout.
     */
    public EmailAddressScreenListViewHolder(View itemView) {
        super(itemView);
        this.constEmailAddress = (ConstraintLayout) itemView.findViewById(R.id.const_change_email_address_screen_email_address);
        this.tvEmailAddress = (TextView) itemView.findViewById(R.id.txt_change_email_address_screen_email_address);
    }
}
