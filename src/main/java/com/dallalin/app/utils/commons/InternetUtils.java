/*
 * Answers whether the device is online and shows the no-internet alert. checkAndShowAlert joins
 * the two: it asks isNetworkConnected, and only when that is false does it call showInternetAlert
 * with a non-cancelable alert. A caller can therefore guard a request with one if statement.
 */
package com.dallalin.app.utils.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network availability checks.
 */
public class InternetUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, the device counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is still connecting
        // also gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True when connected; otherwise shows the no-internet alert and returns false.
     */
    public static boolean checkAndShowAlert(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        showInternetAlert(context, false);
        return false;
    }

    /**
     * Tells the user there is no internet connection; isCancelable says whether Back or a tap
     * outside closes the alert as well as its OK button.
     */
    public static void showInternetAlert(Context context, boolean isCancelable) {
        // The alert itself is built by AlertUtils.showSimpleAlert, with this fixed message.
        AlertUtils.showSimpleAlert(context, isCancelable, "", "No internet connection.");
    }
}
