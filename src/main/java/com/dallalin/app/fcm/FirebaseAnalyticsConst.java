/*
 * Holds the string names and values used for analytics events and user properties, plus two static
 * helpers that pass data to the `FirebaseAnalytics` instance held by the application object. Both
 * helpers catch and print any exception, so an analytics failure never reaches the caller.
 */
package com.dallalin.app.fcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dallalin.app.DallaLinApplication;

public class FirebaseAnalyticsConst {
    /*new signup*/

    public static String FA_SIGNUP_NEW_BY_CREATOR = "Creator";
    public static String FA_SIGNUP_NEW_BY_ASKER = "Asker";
    public static String FA_SIGNUP_NEW_BY_FREE = "Free";
    public static String FA_SIGNUP_NEW_BY_NORMAL = "SignUpNormalUser";
    public static String FA_SIGNUP_NEW_BY_TWITTER = "twitter";
    public static String FA_SIGNUP_NEW_BY_FACEBOOK = "facebook";
    public static String FA_SIGNUP_NEW_BY_GOOGLE = "google";
    public static String FA_LOGIN = "FA_LOGIN";
    public static String FA_FOLLOW = "FA_FOLLOW";
    public static String FA_FOLLOWING = "FA_FOLLOWING";
    public static String FA_WEBVIEW = "FA_WEBVIEW";
    public static String FA_ANSWER_SHOW = "FA_ANSWER_SHOW";
    public static String FA_USER_NAME = "FA_USER_NAME";
    public static String FA_USER_ID = "FA_USER_ID";
    public static String FA_SEARCHITEM = "FA_SEARCHITEM";

    /**
     * The strings in this and the following groups are what get recorded, so changing one changes
     * the reported name or value, not just a label in code.
     */
    public static String FA_SIGNUP_NEW = "SignUpBy";
    public static String FA_UPGRADE_AC_BY = "UpgradeAccountBy";
    public static String FA_UPGRADE_AC_BY_CREATOR = "CreatorUser";
    public static String FA_UPGRADE_AC_BY_ASKER = "AskerUser";
    public static String FA_UPGRADE_AC_BY_FREE = "FreeUser";

    public static String FA_NUMBER_OF_PROFILE_FOLLOW = "NumberofProfilfollow";
    public static String FA_PROFILE_FOLLOW = "Profilesfollow";
    public static String FA_NUMBER_OF_PROFILE_UNFOLLOW = "NumberofProfilUnfollow";

    public static String FA_NUMBER_OF_ANS_FAV = "NumberofAnswersfavorite";
    public static String FA_ANSWER_FAVRITED = "AnswersFavorite";
    public static String FA_NUMBER_OF_ANS_UNFAV = "NumberofAnswersunfavorite";
    public static String FA_PROFILE_NOTIFICATION = "ProfilesFav_Notify";
    public static String FA_PROFILE_BY_FAVRITED = "NumberofProfilesFavorited";
    public static String FA_PROFILE_FAVRITED = "ProfilesFavorite";
    public static String FA_PROFILE_NOTIFICATION_ON = "Profile_Notify_ON";
    public static String FA_PROFILE_NOTIFICATION_OFF = "Profile_Notify_OFF";

    public static String FA_UPLOAD_NEW_VIDEO = "UploadNewVideo";
    public static String FA_UPLOAD_EDIT_VIDEO = "UploadEditVideo";
    public static String FA_UPLOAD_DELETE = "DeleteVideo";
    public static String FA_ANSWER_VIDEO = "AnswerVideos";
    public static String FA_UPLOAD_ANS_VIDEO = "UploadAnswerVideo";
    public static String FA_PROFILE_BY_UNFAVRITED = "NumberofProfilesUnfavorited";
    public static String FA_NETWORK_TYPE = "NetworkType";
    public static String FA_NETWORK_BY_WIFI = "ConnectUsingWifi";
    public static String FA_NETWORK_BY_INTERNET = "ConnectUsingInterner";
    public static String base64String="YOUR_BASE64_PUBLIC_KEY";


    /*set firebase log event*/

    public static void setFirebaseLogEvent(Context context, Bundle bundle) {
        try {
            // The cast needs the application to be DallaLinApplication; if it is not, or the field
            // is unset, the exception is caught and printed, so logging never stops the caller.
            DallaLinApplication mApplication = (DallaLinApplication) context.getApplicationContext();
            // Every event is logged under the standard `SELECT_CONTENT` event, so the caller's
            // bundle must carry whatever tells one event from another.
            mApplication.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set firebase user property
     */

    public static void setFirebaseUserProperty(Context context, String componentId, String eventName) {
        try {
            // Uses the same cast as `setFirebaseLogEvent`: it needs a `DallaLinApplication` with
            // `mFirebaseAnalytics` set, otherwise the exception is printed and nothing is
            // recorded.
            DallaLinApplication mApplication = (DallaLinApplication) context.getApplicationContext();
            // `componentId` becomes the user-property name and `eventName` becomes its value, so
            // callers must pass them in that order.
            mApplication.mFirebaseAnalytics.setUserProperty(componentId, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
