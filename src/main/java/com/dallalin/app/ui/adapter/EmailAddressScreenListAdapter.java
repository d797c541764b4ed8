/*
 * Lists email addresses for choosing a workspace; the final row acts as an entry for adding a new
 * address. Tapping the final row starts NewEmailAddressScreenActivity through Navigator. Tapping
 * any other row passes that row's address to the EmailSelectionInterface supplied by the owner.
 * The list must therefore carry that extra last entry, because a tap on the last position never
 * reaches the callback.
 */
package com.dallalin.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.NewEmailAddressScreenActivity;
import com.dallalin.app.ui.viewholders.EmailAddressScreenListViewHolder;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

public class EmailAddressScreenListAdapter extends RecyclerView.Adapter<EmailAddressScreenListViewHolder> {

    /**
     * Called with the address of each tapped row other than the last one.
     */
    EmailSelectionInterface emailSelectionInterface;
    AppCompatActivity appCompatActivity;
    List<String> workSpaceEmailsList;


    public EmailAddressScreenListAdapter(AppCompatActivity appCompatActivity, List<String> workSpaceEmailsList, EmailSelectionInterface emailSelectionInterface) {
        this.appCompatActivity = appCompatActivity;
        this.workSpaceEmailsList = workSpaceEmailsList;
        this.emailSelectionInterface = emailSelectionInterface;
    }

    @Override
    public EmailAddressScreenListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appCompatActivity).inflate(R.layout.row_work_space_select_email_addres, parent, false);
        return new EmailAddressScreenListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmailAddressScreenListViewHolder holder, int position) {

        String emailAddress = workSpaceEmailsList.get(position);
        holder.tvEmailAddress.setText(emailAddress);

        holder.constEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The last row opens the screen for adding a new email address
                if (position == workSpaceEmailsList.size() - 1) {
                    Navigator.startNewActivity(appCompatActivity, new NewEmailAddressScreenActivity(), null, false, false);
                } else {
                    // With three entries, taps on positions 0 and 1 send that row's address here
                    // and position 2 opens the new-address screen; a one-item list has no
                    // selectable address.
                    emailSelectionInterface.selectWorkSpace(workSpaceEmailsList.get(position));
                }
            }
        });
    }

    /**
     * A null list gives 0 rows, so neither click branch can run.
     */
    @Override
    public int getItemCount() {return (workSpaceEmailsList != null) ? workSpaceEmailsList.size() : 0;}

    /**
     * Implemented by the adapter's owner to act on a chosen address, which arrives exactly as the
     * row's list string.
     */
    public interface EmailSelectionInterface {
        void selectWorkSpace(String emailAddress);
    }
}
