/*
 * Screen listing the account's email addresses; data loading lives in the controller superclass.
 * This class binds the views, reads the launching bundle, requests the list, and requests it again
 * on swipe-to-refresh. The back icon only finishes the screen.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ChangeEmailAddressScreenController;

public class ChangeEmailAddressScreenActivity extends ChangeEmailAddressScreenController implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, which works because it uses only the window and the passed
        // activity.
        setFullScreen(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_email_address_screen);

        initView();
    }

    /**
     * This method will initialize all view control.
     */
    private void initView(){
        ivBack = (ImageView)findViewById(R.id.img_change_email_address_screen_back);
        rvEmailAddressList = (RecyclerView)findViewById(R.id.rv_change_email_address_screen_list_email_address);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // The launching bundle is read before the first list request is made.
        getBundleData();
        getEmailAddressesList();

        ivBack.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is hidden straight away instead of after the reload, so it
                // does not follow the request's progress.
                swipeRefreshLayout.setRefreshing(false);
                getEmailAddressesList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_change_email_address_screen_back:
                finish();
                break;
        }
    }
}
