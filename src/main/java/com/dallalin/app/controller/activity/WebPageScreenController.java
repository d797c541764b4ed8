/*
 * Loads the "url" value from the launch bundle into a WebView with JavaScript on, UTF-8 default
 * text encoding and zoom controls hidden. The progress dialog is shown when each page starts
 * loading and dismissed when it finishes. getBundleData must run after webView is assigned,
 * because it loads at once; if there is no bundle, url stays null.
 */
package com.dallalin.app.controller.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dallalin.app.ui.activity.BaseActivity;

public class WebPageScreenController extends BaseActivity {

    public ImageView ivBack;
    public WebView webView;
    public String url;

    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null) {
            url = bundle.getString("url");
        }
        loadWebView();
    }

    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        // The client is set before loadUrl so the first page's start and finish events also show
        // and dismiss the progress dialog.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressUtils.showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressUtils.dismissProgressDialog();
            }
        });

        webView.loadUrl(url);
    }

}
