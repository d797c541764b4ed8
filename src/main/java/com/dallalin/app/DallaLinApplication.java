/*
 * Sets up process-wide services at application start: turns on Firebase Analytics collection,
 * gives Realm a default configuration, reads the saved night-mode flag and starts Branch. onCreate
 * stores this instance as the singleton, so getInstance returns it after onCreate has run.
 */
package com.dallalin.app;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dallalin.app.utils.Pref;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DallaLinApplication extends Application {
    public FirebaseAnalytics mFirebaseAnalytics;

    private static DallaLinApplication singleton;

    // creating instance
    public static DallaLinApplication getInstance() {
        if (singleton == null) {
            singleton = new DallaLinApplication();
        }
        return singleton;
    }


    //boolean variable to decide whether to enable night mode or not
    private boolean isNightModeEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Realm.init(this);
        // The database file is named after the app_name string plus .realm, and a schema change
        // deletes stored data instead of migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder().name(getString(R.string.app_name)+".realm")
                .deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);
        // Defaults to false when no value was ever saved.
        isNightModeEnabled = Pref.getValueboolean(this, "NIGHT_MODE",false);
        Branch.getAutoInstance(this);

    }


    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    /**
     * Keeps memory and storage in step by writing the NIGHT_MODE key that onCreate reads.
     */
    public void setIsNightModeEnabled(Context context, boolean isNightModeEnabled) {
        this.isNightModeEnabled = isNightModeEnabled;
        Pref.setValueboolean(context, "NIGHT_MODE", isNightModeEnabled);
    }
}
