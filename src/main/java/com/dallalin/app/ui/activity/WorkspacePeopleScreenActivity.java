/*
 * Shows the people of the current workspace in a paged list and starts the first profile fetch as
 * soon as the screen is created. Users flagged as workspace admin in preferences can also swipe a
 * row to reveal a delete button, which opens a confirmation dialog first.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.WorkspacePeopleScreenController;
import com.dallalin.app.ui.adapter.PeopleListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.SwipeHelper;

import java.util.List;

public class WorkspacePeopleScreenActivity extends WorkspacePeopleScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workspace_people_screen);

        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_people_details_back);
        tvNoProfile = findViewById(R.id.txt_people_details_no_profiles);
        rvPeopleList = findViewById(R.id.rc_people_details_people_list);

        // The adapter displays the inherited profilesList and receives this activity as its third
        // argument.
        adapter = new PeopleListAdapter(context, profilesList, this);

        rvPeopleList.setLayoutManager(workspacePeopleLayoutManager);
        rvPeopleList.setAdapter(adapter);
        rvPeopleList.addOnScrollListener(paginationScrollListener);

        // Swipe-to-delete is attached only when "isWorkspaceAdmin" is true. Other users get a
        // plain list.
        boolean isWorkspaceAdminSwipe= Pref.getValueboolean(context,"isWorkspaceAdmin",false);

       if(isWorkspaceAdminSwipe) {

           SwipeHelper swipeHelper = new SwipeHelper(this) {
               @Override
               public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                        underlayButtons.add(new SwipeHelper.UnderlayButton(
                               getString(R.string.delete),
                               0,
                               ContextCompat.getColor(context, R.color.colorRedDark),
                               pos -> {
                       // The delete button only opens a confirmation dialog. The swiped row
                       // position is handed to confirmationDialogClickListener, which becomes the
                       // dialog's confirm action.
                       confirmationDialog = AlertUtils.showLogoutFromAPI(context,getString(R.string.confirm_delete),getString(R.string.delete),confirmationDialogClickListener(pos));
                   }));

               }
           };
           swipeHelper.attachToRecyclerView(rvPeopleList);
       }

        // The flag is reset before the first fetch, so setGetProfilesAPIData starts outside
        // pagination mode.
        isPagination = false;
        setGetProfilesAPIData();

        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_people_details_back:
              // Back simply closes this screen and returns to whatever opened it.
              finish();
                break;
        }
    }


}
