package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

/**
 * EmailWiseWorkSpaceListScreenActivity : This class used to show the work spaces associated to the entered email,
 * so the user would be able to choose one of the work spaces to enter into the app.
 */

public class EmailWiseWorkSpaceListScreenActivity extends EmailWiseWorkSpaceListScreenController implements View.OnClickListener {

    //#region Base Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is set before super.onCreate, so the window is set up before the controller
        // initialises.
        setFullScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_wise_work_space_list_screen);
        initView();
    }

    //#endregion

    //#region Private methods

    /** Method to init view component*/
    private void initView() {
        ivBack = findViewById(R.id.img_email_wise_work_space_list_back);
        tvNextButton = findViewById(R.id.txt_email_wise_work_space_list_btn_next);
        tvNoWorkspacesJoined = findViewById(R.id.txt_email_wise_work_space_list_no_work_spaces);
        rvWorkSpacesList = findViewById(R.id.rc_email_wise_work_space_list_list_work_spaces);
        // Next starts dimmed and not clickable, so nothing can be submitted before a workspace is
        // chosen.
        tvNextButton.setAlpha(0.5f);
        tvNextButton.setClickable(false);

        // Bundle data is read after the views are bound, so the controller can fill the list and
        // enable Next.
        getBundleData();

        ivBack.setOnClickListener(this);
        tvNextButton.setOnClickListener(this);
    }

    //#endregion

    //#region View Actions

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_email_wise_work_space_list_btn_next: // On Click of Next Button
                validateData();
                break;
            case R.id.img_email_wise_work_space_list_back:
                finish();
                break;
        }
    }

    //#endregion

}
