/*
 * Shows and hides a non-cancelable spinner dialog for one context. Each time none is showing,
 * showProgressDialog builds a fresh titleless Dialog holding only a ProgressBar, and
 * dismissProgressDialog closes it. isLoading reads the same progressDialog field, so callers can
 * use it to skip a second request while one is running.
 */
package com.dallalin.app.utils.commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a request runs. One instance belongs to one screen and shows at
 * most one spinner at a time.
 */
public class ProgressUtils {

    private final Context context;

    private Dialog progressDialog;

    public ProgressUtils(Context context) {
        this.context = context;
    }

    /**
     * Shows the spinner unless it is already showing. Nothing is shown when the context is not a
     * running activity.
     */
    public void showProgressDialog() {
        // A second call while the spinner is showing returns here, so repeated calls never stack
        // dialogs.
        if (isLoading()) {
            return;
        }
        // A dialog needs an activity window: an application context or a finishing activity gets
        // no spinner, and isLoading then stays false.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = progressDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the spinner visible over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setContentView(new ProgressBar(context));
        // Back and outside taps cannot close it; only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner; does nothing when it is not showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // The old Dialog stays in the field after dismiss; isShowing is then false, so the
                // next show builds a new one.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while the spinner is showing.
     */
    public boolean isLoading() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
