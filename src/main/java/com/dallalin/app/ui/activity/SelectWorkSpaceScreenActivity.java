/*
 * Lets the user pick workspaces. It binds the list views, then hides the "looking for a workspace
 * that does not exist" link for some users, and reloads the list from callCanJoinWorkspacesListAPI
 * on pull-to-refresh. Next calls validateData only when at least one item is selected. The link
 * opens SeeWorkSpaceYouCanJoinScreenActivity with the stored email under "email", and that
 * screen's Next opens this one with "workSpaceEmail", so the two screens can open each other.
 */
package com.dallalin.app.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.SelectWorkSpaceScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

public class SelectWorkSpaceScreenActivity extends SelectWorkSpaceScreenController implements View.OnClickListener {
    /**
     * The pull-to-refresh container that wraps the list. It is a field so the refresh callback can
     * stop its spinner.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_work_space_screen);
        initView();
    }

    private void initView() {

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ivBack = findViewById(R.id.img_select_work_space_back);
        tvNextButton = findViewById(R.id.txt_select_work_space_btn_next);
        tvNoWorkspacesJoined = findViewById(R.id.txt_select_work_space_no_work_spaces);
        rvWorkSpacesList = findViewById(R.id.rc_select_work_space_list_work_spaces);
        tvLookingWorkSpaceNotExist = findViewById(R.id.txt_select_work_space_looking_for_not_existing);

        // First hiding rule: a non-empty stored enterprise_id hides the link.
        if(!Pref.getValue(context,"enterprise_id","").equals("")){
            tvLookingWorkSpaceNotExist.setVisibility(View.GONE);
        }

        // ORing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags while underlining the
        // link text.
        tvLookingWorkSpaceNotExist.setPaintFlags(tvLookingWorkSpaceNotExist.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getBundleData();
        // Second hiding rule: an account_type equal to the learner or workspace_manager string
        // also hides the link. Either rule alone is enough, and nothing here makes the link
        // visible again.
        if (Pref.getValue(context, "account_type", "").equals(context.getString(R.string.learner)) || Pref.getValue(context, "account_type", "").equals(context.getString(R.string.workspace_manager))) {
            tvLookingWorkSpaceNotExist.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once, before the reload starts, so the indicator does
                // not wait for the API call to finish.
                swipeRefreshLayout.setRefreshing(false);
                callCanJoinWorkspacesListAPI();
            }
        });

        ivBack.setOnClickListener(this);
        tvNextButton.setOnClickListener(this);
        tvLookingWorkSpaceNotExist.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_select_work_space_btn_next:
                // With zero items selected, tapping Next does nothing and shows no message.
                if (getSelectedItems().size() > 0)
                    validateData();
                break;

            case R.id.img_select_work_space_back:
                finish();
                break;

            case R.id.txt_select_work_space_looking_for_not_existing:
                String email = Pref.getValue(context, "email", "");

                Bundle bundle = new Bundle();
                bundle.putString("email", email);

                Navigator.startNewActivity(context, new SeeWorkSpaceYouCanJoinScreenActivity(), bundle, false, false);
                break;

        }
    }
}
