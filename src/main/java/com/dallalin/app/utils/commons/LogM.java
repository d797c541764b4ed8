/*
 * Thin wrappers over android.util.Log. The two-argument forms pass their tag and message straight
 * through at debug, error or info level. The one-argument error, verbose and warning forms log
 * under the fixed tag DallaLin.
 */
package com.dallalin.app.utils.commons;

import android.util.Log;

/**
 * Logging shortcuts. The one-argument forms log under the app's tag.
 */
public class LogM {

    private static final String TAG = "DallaLin";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
