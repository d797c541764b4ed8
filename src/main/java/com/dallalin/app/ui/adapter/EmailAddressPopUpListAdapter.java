/*
 * Shows candidate email addresses as rows in a pop-up list. Tapping a row stores that address in
 * Pref under selected_email_address. The same address is also handed back to the calling screen as
 * a result bundle under the same key, through Navigator.setIntentResult. The one activity passed
 * in supplies the inflater, the preference context and the result target.
 */
package com.dallalin.app.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.ui.viewholders.EmailAddressPopUpListViewHolder;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

public class EmailAddressPopUpListAdapter extends RecyclerView.Adapter<EmailAddressPopUpListViewHolder> {

    AppCompatActivity appCompatActivity;
    List<String> workSpaceEmailsList;

    public EmailAddressPopUpListAdapter(AppCompatActivity appCompatActivity, List<String> workSpaceEmailsList) {
        this.appCompatActivity = appCompatActivity;
        this.workSpaceEmailsList = workSpaceEmailsList;
    }

    @Override
    public EmailAddressPopUpListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appCompatActivity).inflate(R.layout.row_work_space_email_address_popup, parent, false);
        return new EmailAddressPopUpListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmailAddressPopUpListViewHolder holder, int position) {

        // The click listener captures this local value, so a tap uses the address bound to the row
        // rather than reading the list again.
        String emailAddresses = workSpaceEmailsList.get(position);
        holder.tvEmailAddress.setText(emailAddresses);
        holder.llEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is both written to Pref and put in the result bundle, so it remains
                // stored beyond this screen as well as being returned to the caller.
                Pref.setValue(appCompatActivity, "selected_email_address", emailAddresses);
                Bundle bundle = new Bundle();
                bundle.putString("selected_email_address", emailAddresses);
                Navigator.setIntentResult(appCompatActivity, bundle);


            }
        });
    }

    /**
     * A null list gives 0 rows, so the pop-up is simply empty.
     */
    @Override
    public int getItemCount() {return (workSpaceEmailsList != null) ? workSpaceEmailsList.size() : 0;}
}
