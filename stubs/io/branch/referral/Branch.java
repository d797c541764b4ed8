// Stand-in for io.branch.referral.Branch (Branch Metrics deep-linking SDK). Not the real library:
// Branch resolves a clicked link into its metadata on Branch's servers, which this project cannot
// reach. This replacement reads the metadata straight from the launching intent's data URI: each
// query parameter becomes one entry of the link's custom metadata.
package io.branch.referral;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * The app's deep-link session.
 *
 * <p>A link is a URI whose query parameters are its metadata, for example
 * {@code https://dallalin.app.link/x?~feature=QUESTION%3A12&%2Bclicked_branch_link=true&question_id=12}.
 * Names and values are percent-decoded ("%2B" or a literal "+" gives "+"; "+" is not read as a
 * space). An activity started with such a data URI sees these entries in
 * {@code getContentMetadata().getCustomMetadata()}; an activity started without a data URI (a
 * normal launch) sees an empty map.
 */
public class Branch {

    private static Branch instance;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Application application;

    private Branch() {
    }

    /**
     * Returns the shared instance, making it on first use. It follows the application's
     * activities, so initSession can read the intent of the one in front; a later application
     * in the same process (Robolectric makes one for each test) is followed from then on.
     */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application && applicationContext != instance.application) {
            instance.application = (Application) applicationContext;
            instance.application.registerActivityLifecycleCallbacks(instance.new ActivityTracker());
        }
        return instance;
    }

    /**
     * Returns the instance made by getAutoInstance, or null before that.
     */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /**
     * Starts a session for the current activity and hands its link metadata to
     * {@code callback} on the main thread, after this call returns, ahead of what the main thread
     * has queued: Branch answers within the moment a launch screen waits, and here the metadata
     * is at hand. The error is always null.
     */
    public void initSession(final BranchUniversalReferralInitListener callback) {
        Activity activity = currentActivity.get();
        // Only the data URI of the activity last created, started or resumed is read. With no
        // tracked activity or no intent, the metadata is empty rather than looked up on Branch's
        // servers.
        Uri data = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        final BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        branchUniversalObject.setContentMetadata(readMetadata(data));
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitFinished(branchUniversalObject, new LinkProperties(), null);
                }
            }
        });
    }

    private static ContentMetadata readMetadata(Uri data) {
        ContentMetadata metadata = new ContentMetadata();
        String query = data == null ? null : data.getEncodedQuery();
        if (query == null || query.isEmpty()) {
            return metadata;
        }
        // Every parameter, including Branch's own "~" and "+" keys, becomes custom metadata. For
        // example "a=1&b&a=2" gives {a=2, b=""}: a parameter without "=" gets an empty value, and
        // a repeated name keeps its last value.
        for (String parameter : query.split("&")) {
            if (parameter.isEmpty()) {
                continue;
            }
            int equals = parameter.indexOf('=');
            String name = equals < 0 ? parameter : parameter.substring(0, equals);
            String value = equals < 0 ? "" : parameter.substring(equals + 1);
            metadata.addCustomMetadata(Uri.decode(name), Uri.decode(value));
        }
        return metadata;
    }

    /**
     * Told the result of initSession.
     */
    public interface BranchUniversalReferralInitListener {

        /**
         * @param branchUniversalObject the link's content, with its metadata
         * @param linkProperties        the link's properties
         * @param error                 null when the session started
         */
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    /** Keeps the most recently created, started or resumed activity. */
    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
