/*
 * Sets up the workspace-invitation screen and routes its taps: back, a help dialog, and navigation
 * to workspace selection, joinable workspaces or new workspace creation. The view fields and
 * getBundleData come from the controller superclass; initView binds the views, hides the Next
 * label, underlines the help text, and calls getBundleData before attaching the click listeners.
 * The sign-in and Next paths both pass the stored email as "workSpaceEmail", but Next first clears
 * the stored "isInvited" flag.
 */
package com.dallalin.app.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.InvitedToWorkspaceListScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

public class InvitedToWorkspaceListScreenActivity extends InvitedToWorkspaceListScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_to_workspace_list_screen);
        initView();
    }

    private void initView() {

        ivBack = findViewById(R.id.img_invited_to_work_space_back);
        rvInvitationList = findViewById(R.id.rc_invited_to_work_space_invitations);
        llSeeWorkspace = findViewById(R.id.ll_invited_to_work_space_see_workspace_you_can_join);
        llSignInToOtherWorkSpace = findViewById(R.id.ll_invited_to_work_space_sign_in_to_other_work_space);
        llCreateNewWorkSpace = findViewById(R.id.ll_invited_to_work_space_create_new_work_space);
        tvHelp = findViewById(R.id.txt_invited_to_work_space_need_help_to_understand_workspace);
        tvNext = findViewById(R.id.txt_invited_to_work_space_next);
        // Next starts hidden, and nothing in this class makes it visible again.
        tvNext.setVisibility(View.GONE);
        // OR-ing keeps the existing paint flags and only adds underlining.
        tvHelp.setPaintFlags(tvHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // Runs after every view is bound but before any listener is attached.
        getBundleData();

        ivBack.setOnClickListener(this);
        llSeeWorkspace.setOnClickListener(this);
        llSignInToOtherWorkSpace.setOnClickListener(this);
        llCreateNewWorkSpace.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvNext.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_invited_to_work_space_back:
                onBackPressed();
                break;

            case R.id.ll_invited_to_work_space_sign_in_to_other_work_space:
                // The stored email, or an empty string if none is saved, goes to workspace
                // selection under the key "workSpaceEmail".
                String userId = Pref.getValue(context, "email", "");
                Bundle bundle = new Bundle();
                bundle.putString("workSpaceEmail", userId);
                Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle,false , false);
                break;

            case R.id.ll_invited_to_work_space_create_new_work_space:
                Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null,false , false);
                break;

            case R.id.txt_invited_to_work_space_need_help_to_understand_workspace:
                AlertUtils.showWorkSpaceHelpInfo(context);
                break;

            case R.id.ll_invited_to_work_space_see_workspace_you_can_join:
                String userId1 = Pref.getValue(context, "email", "");
                Bundle bundle1 = new Bundle();
                // This screen gets the same stored email, but under the key "email".
                bundle1.putString("email", userId1);
                Navigator.startNewActivity(context, new SeeWorkSpaceYouCanJoinScreenActivity(), bundle1,false , false);
                break;

            case R.id.txt_invited_to_work_space_next:
                // The stored "isInvited" flag is cleared before taking the same route as the
                // sign-in option.
                Pref.setValueboolean(context, "isInvited", false);
                String userId2 = Pref.getValue(context, "email", "");
                Bundle bundle2 = new Bundle();
                bundle2.putString("workSpaceEmail", userId2);
                Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle2,false , false);
                break;
        }
    }


}
