/*
 * Shows the list of workspaces the user can join. Views are bound into inherited controller fields
 * before getBundleData runs. Next clears the "isInvited" preference and opens
 * SelectWorkSpaceScreenActivity, passing the stored email under the key "workSpaceEmail".
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.SeeWorkSpaceYouCanJoinScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

public class SeeWorkSpaceYouCanJoinScreenActivity extends SeeWorkSpaceYouCanJoinScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_work_space_you_can_join_list_screen);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_see_work_space_you_can_join_back);
        tvNextButton = findViewById(R.id.txt_see_work_space_you_can_join_btn_next);
        tvNoWorkspacesJoined = findViewById(R.id.txt_see_work_space_you_can_join_no_work_spaces);
        rvWorkSpacesList = findViewById(R.id.rc_see_work_space_you_can_join_list_work_spaces);

        // getBundleData runs only after every view field is bound, so any view it fills is already
        // in place.
        getBundleData();

        ivBack.setOnClickListener(this);
        tvNextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_see_work_space_you_can_join_btn_next:
                // The flag is written as false before navigating, so the next screen sees it
                // already cleared.
                Pref.setValueboolean(context,"isInvited", false);
                // When no email is stored, the default "" is used, so the bundle carries an empty
                // string rather than null.
                String email = Pref.getValue(context, "email", "");

                Bundle bundle = new Bundle();
                bundle.putString("workSpaceEmail", email);

                Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle, false, false);
                break;

            case R.id.img_see_work_space_you_can_join_back:
                finish();
                break;

        }
    }
}
