package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.WebPageScreenController;

/**
 * Learn Map
 * This is Web page activity
 */

public class WebPageScreenActivity extends WebPageScreenController implements View.OnClickListener {

    /**
     * <p> This method is base method of activity life cycle
     *
     * @param savedInstanceState a Bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The full-screen call runs before super.onCreate, as on the topics screen.
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page_screen);
        initView();
    }

    /**
     * <p> This method is Find all the widgets defined in Xml
     */


    private void initView() {

        ivBack = (ImageView) findViewById(R.id.img_web_page_back);
        webView = (WebView) findViewById(R.id.wv_web_page);
        // The bundle is read after webView is bound, since the controller loads the passed "url"
        // into it.
        getBundleData();
        ivBack.setOnClickListener(this);
    }

    /**
     * <p> This method is Click listener of all activity's view
     *
     * @param view a view
     */

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_web_page_back: {
                // Back from the toolbar goes through onBackPressed, so it behaves the same as the
                // system back button.
                onBackPressed();
                break;
            }
        }
    }
}
