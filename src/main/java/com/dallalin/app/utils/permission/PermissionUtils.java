/*
 * Static helpers around Android's runtime permissions: a version check, a grant check, a check for
 * requests the user refused for good, and an intent to the app's page in system settings. The
 * refused-for-good check keeps its own flag for each permission in shared preferences. Its first
 * call for a permission records that the permission is about to be asked for, so callers must make
 * that call before each request.
 */
package com.dallalin.app.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

    /** Remembers which permissions have been asked for before (Android cannot tell). */
    private static final String PREF_FILE = "DallaLinPermissions";

    /**
     * True from Android 6 on, where permissions are granted at run time.
     */
    public static boolean isMarshmallowOrHigher() {
        // Build.VERSION_CODES.M is API level 23, the first level with permissions granted at run
        // time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    public static boolean isGranted(Context context, Permission permission) {
        return ContextCompat.checkSelfPermission(context, permission.toString())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the system will no longer show its request for permission (the user chose "Don't
     * ask again"), so it can only be granted in the app's settings. The first check for a
     * permission gives false and is recorded, since the callers then ask for it; later checks give
     * true when it is still not granted and Android no longer offers an explanation.
     */
    public static boolean isPermissionDeniedForever(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The flag is keyed by the permission string, such as "android.permission.CAMERA", so each
        // permission is tracked on its own, and the flag lasts across app restarts.
        SharedPreferences preferences = activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (!preferences.getBoolean(permission, false)) {
            // apply() writes to disk in the background, but the in-memory preferences hold the
            // flag at once, so the next call already sees it.
            preferences.edit().putBoolean(permission, true).apply();
            return false;
        }
        // After a plain refusal Android offers a rationale (true), which gives false here; once
        // the user chose not to be asked again, it offers none, which gives true.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens the system settings page of this app, where permissions can be granted.
     */
    public static void openApplicationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
