/*
 * Reads and writes the app's stored string and boolean values by key, and every call opens the
 * same private preferences file. Writes use apply, so they return at once and reach disk in the
 * background, while later reads in the process already see the new value.
 */
package com.dallalin.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session values (tokens, user and workspace ids, flags), kept in
 * one private SharedPreferences file.
 */
public class Pref {

    /**
     * Changing this name would leave every stored value, the session tokens included, behind in
     * the old file.
     */
    private static final String PREF_FILE = "DallaLinPref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns the string stored under key, or defaultValue when nothing is stored.
     */
    public static String getValue(Context context, String key, String defaultValue) {
        // getString throws ClassCastException when the key holds a boolean, so each key must be
        // used with one type only.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns the boolean stored under key, or defaultValue when nothing is stored.
     */
    public static boolean getValueboolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setValueboolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every stored value (used on sign-out).
     */
    public static void setClear(Context context) {
        // clear empties the whole file, so tokens, ids and flags are all removed together.
        getPreferences(context).edit().clear().apply();
    }
}
