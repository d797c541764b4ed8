/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications whose tap opens a
 * screen picked by the message's "notification_type". onMessageReceived packs the data map into
 * JSON text and takes the body from the notification payload or the data "body" key.
 * sendNotification parses that text again, reads keys for the type, may rewrite the stored
 * workspace preferences, and wraps the target screen in a one-shot PendingIntent.
 * notificationBuilder then posts it with the app name as title and channel. Every type except 12
 * and a release update (13 with "is_release") posts only when the "isLogin" preference is true.
 */
package com.dallalin.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.AnswerPlayerScreenActivity;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.LogM;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between messages apart from what it writes through Pref.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String actionCode = "MyFirebaseMessagingService";
    /**
     * Tag shared by the Log calls here; LogM calls carry no tag.
     */
    private static final String TAG = "TAG_NOTIFICATION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The base class call comes first; the rest of the method only reads the message.
        super.onMessageReceived(remoteMessage);
        Log.v(TAG, "from: " + remoteMessage.getFrom());
        Log.v(TAG, "data: " + remoteMessage.getData().toString());

        try {
            Map<String, String> dataParams = remoteMessage.getData();
            // JSONObject(Map) stores each value as it is in the data map, so every value here is a
            // string; later getInt calls rely on org.json turning numeric strings into numbers,
            // e.g. "3" becomes 3.
            JSONObject jObject = new JSONObject(dataParams);
            Log.v(TAG, "JSON_OBJECT:--" + jObject.toString());
            // A message with a notification payload uses its body; a data-only message uses the
            // "body" data key, and if that key is absent the notification text is null.
            if (remoteMessage.getNotification() != null) {
                // The JSON object becomes text here and sendNotification parses it again, so both
                // methods agree only on the JSON key names.
                sendNotification("" + jObject, remoteMessage.getNotification().getBody());
                Log.v(TAG, "JSON_OBJECT BODY:--" + remoteMessage.getNotification().getBody());
            } else {
                sendNotification("" + jObject, remoteMessage.getData().get("body"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen to open for the message's notification type and shows the notification.
     *
     * @param data        JSON text of the FCM message data.
     * @param messageBody text shown in the notification.
     */
    private void sendNotification(String data, String messageBody) {
        try {
            // A JSONException anywhere below, from a missing key or a value that is not a number,
            // reaches the catch at the end, so nothing is shown for that message.
            JSONObject jObject = new JSONObject(data);
            Log.e(TAG, "JSON_OBJECT:--" + jObject.toString());

            // Each branch reads "notification_type" again; a missing or non-numeric type throws
            // before any branch runs.
            if (jObject.getInt("notification_type") == 1) {
                Bundle mBundle = new Bundle();
                // getInt then String.valueOf normalises the id, so "42" stays "42", but a value
                // such as "abc" throws and drops the whole notification.
                mBundle.putString("question_id",String.valueOf(jObject.getInt("question_id")));
                mBundle.putString("workspace_id",String.valueOf(jObject.getInt("workspace_id")));

                Intent intent = new Intent(this, AnswerPlayerScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                // The same flag value is added twice; OR-ing a flag in again leaves the intent's
                // flags unchanged.
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                // The request code is drawn from 0 to 499, and FLAG_ONE_SHOT lets this pending
                // intent be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                // The stored login flag defaults to false, so a device with no saved value posts
                // nothing for this type.
                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }

            } else if (jObject.getInt("notification_type") == 2) {
                LogM.e("question_id: " +String.valueOf(jObject.getInt("question_id")));
                String workspaceId = jObject.getString("workspace_id");
                String workspace_logo = jObject.getString("workspace_logo");

                LogM.e("workspace_id: " +jObject.getString("workspace_id"));

                // When the pushed workspace differs from the stored one, ignoring case, the id and
                // logo are saved and the cached details are set to an empty string; these writes
                // happen before the login check, so they apply even when no notification is
                // posted.
                if (!workspaceId.equalsIgnoreCase(Pref.getValue(getBaseContext(), "workSpaceId", ""))) {
                    Pref.setValue(getBaseContext(), "workSpaceId", workspaceId);
                    Pref.setValue(getBaseContext(), "workSpaceImage", workspace_logo);
                    Pref.setValue(getBaseContext(), "workSpaceDetails", "");
                }

                // Type 2 is the only branch that passes "notification_id" on to the screen, as a
                // string made from its integer value.
                int isNotification = jObject.getInt("notification_id");

                Bundle mBundle = new Bundle();
                mBundle.putString("question_id", String.valueOf(jObject.getInt("question_id")));
                mBundle.putString("notification_id", String.valueOf(isNotification));
                Intent intent = new Intent(this, FeedDetailScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            } else if (jObject.getInt("notification_type") == 3) {
                LogM.e("from_user_id: " +String.valueOf(jObject.getInt("from_user_id")));

                String workspaceId = jObject.getString("workspace_id");
                String workspace_logo = jObject.getString("workspace_logo");

                LogM.e("workspace_id: " +jObject.getString("workspace_id"));

                String from_user_id = jObject.getString("from_user_id");

                // Type 3 leaves the stored workspace as it is and passes the workspace id and logo
                // in the bundle instead.
                Bundle mBundle = new Bundle();
                mBundle.putString("user_id", from_user_id);
                mBundle.putBoolean("isFavorited", false);
                mBundle.putString("workspace_id", workspaceId);
                mBundle.putString("workspace_logo", workspace_logo);
                Intent intent = new Intent(this, FavoritesDetailsScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            } else if (jObject.getInt("notification_type") == 4) {

                Intent intent = new Intent(this, HomeScreenActivity.class);
                // The home screen gets tab index 1 as a plain extra rather than inside
                // "bundle_data".
                intent.putExtra("SELECTED_TAB", 1);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            } else if (jObject.getInt("notification_type") == 5) {
                // Types 5 and 8 run the same steps as type 2, except that no "notification_id" is
                // read or passed.
                LogM.e("question_id: " +String.valueOf(jObject.getInt("question_id")));
                String workspaceId = jObject.getString("workspace_id");
                String workspace_logo = jObject.getString("workspace_logo");

                LogM.e("workspace_id: " +jObject.getString("workspace_id"));

                if (!workspaceId.equalsIgnoreCase(Pref.getValue(getBaseContext(), "workSpaceId", ""))) {
                    Pref.setValue(getBaseContext(), "workSpaceId", workspaceId);
                    Pref.setValue(getBaseContext(), "workSpaceImage", workspace_logo);
                    Pref.setValue(getBaseContext(), "workSpaceDetails", "");
                }

                Bundle mBundle = new Bundle();
                mBundle.putString("question_id", String.valueOf(jObject.getInt("question_id")));
                Intent intent = new Intent(this, FeedDetailScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            } else if (jObject.getInt("notification_type") == 6) {
                LogM.e("from_user_id: " +String.valueOf(jObject.getInt("from_user_id")));

                String workspaceId = jObject.getString("workspace_id");
                String workspace_logo = jObject.getString("workspace_logo");

                LogM.e("workspace_id: " +jObject.getString("workspace_id"));

                // Type 6 updates the stored workspace like type 2 but, unlike types 3 and 7, puts
                // no workspace keys in the bundle.
                if (!workspaceId.equalsIgnoreCase(Pref.getValue(getBaseContext(), "workSpaceId", ""))) {
                    Pref.setValue(getBaseContext(), "workSpaceId", workspaceId);
                    Pref.setValue(getBaseContext(), "workSpaceImage", workspace_logo);
                    Pref.setValue(getBaseContext(), "workSpaceDetails", "");
                }

                String from_user_id = jObject.getString("from_user_id");

                Bundle mBundle = new Bundle();
                mBundle.putString("user_id", from_user_id);
                mBundle.putBoolean("isFavorited", false);
                Intent intent = new Intent(this, FavoritesDetailsScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            } else if (jObject.getInt("notification_type") == 7) {
                // Type 7 takes the same path as type 3: the favorites screen with workspace data
                // in the bundle and no preference writes.
                LogM.e("from_user_id: " +String.valueOf(jObject.getInt("from_user_id")));
                String workspaceId = jObject.getString("workspace_id");
                String workspace_logo = jObject.getString("workspace_logo");

                LogM.e("workspace_id: " +jObject.getString("workspace_id"));

                String from_user_id = jObject.getString("from_user_id");

                Bundle mBundle = new Bundle();
                mBundle.putString("user_id", from_user_id);
                mBundle.putBoolean("isFavorited", false);
                mBundle.putString("workspace_id", workspaceId);
                mBundle.putString("workspace_logo", workspace_logo);
                Intent intent = new Intent(this, FavoritesDetailsScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            } else if (jObject.getInt("notification_type") == 8) {
                LogM.e("question_id: " +String.valueOf(jObject.getInt("question_id")));
                String workspaceId = jObject.getString("workspace_id");
                String workspace_logo = jObject.getString("workspace_logo");

                LogM.e("workspace_id: " +jObject.getString("workspace_id"));
                if (!workspaceId.equalsIgnoreCase(Pref.getValue(getBaseContext(), "workSpaceId", ""))) {
                    Pref.setValue(getBaseContext(), "workSpaceId", workspaceId);
                    Pref.setValue(getBaseContext(), "workSpaceImage", workspace_logo);
                    Pref.setValue(getBaseContext(), "workSpaceDetails", "");
                }
                Bundle mBundle = new Bundle();
                mBundle.putString("question_id", String.valueOf(jObject.getInt("question_id")));
                Intent intent = new Intent(this, FeedDetailScreenActivity.class);
                intent.putExtra("bundle_data", mBundle);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            }
            else if (jObject.getInt("notification_type") == 12) {
                // no notification is shown for this type
            }else if (jObject.getInt("notification_type") == 13) {
                // getBoolean also accepts the strings "true" and "false" in any case, which
                // matters because every data value arrives as a string; a missing key throws and
                // nothing is shown.
                if (jObject.getBoolean("is_release")) {
                    // A release notice opens a fixed store page through a view intent and is
                    // posted whether or not the user is logged in.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dallalin.app"));
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                            PendingIntent.FLAG_ONE_SHOT);

                    notificationBuilder(messageBody, pendingIntent);
                } else {
                    // A non-release type 13 opens the home screen without the tab extra, and only
                    // for a logged-in user.
                    Intent intent = new Intent(this, HomeScreenActivity.class);
                    intent.addFlags(67108864);
                    intent.addFlags(67108864);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                            PendingIntent.FLAG_ONE_SHOT);

                    if (Pref.getValueboolean(this, "isLogin", false)) {
                        notificationBuilder(messageBody, pendingIntent);
                    }
                }
            } else {
                // Types 9 to 11 and any type above 13 land here and open the home screen, only
                // when logged in.
                Intent intent = new Intent(this, HomeScreenActivity.class);
                intent.addFlags(67108864);
                intent.addFlags(67108864);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /*Request code*/, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                if (Pref.getValueboolean(this, "isLogin", false)) {
                    notificationBuilder(messageBody, pendingIntent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notificationBuilder(String messageBody, PendingIntent pendingIntent) {
        Log.d("messageBody: ", "------" + messageBody);
        // The channel id, channel name and title all come from the app name string, so changing
        // that string creates a different channel on Android 8.0 and later.
        String channelId = getString(R.string.app_name);
        String channelDescription = getString(R.string.app_name);
        String title = getString(R.string.app_name);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The resource URI is built from the package name and a fixed numeric resource id; the
        // same URI is played on one path and set as the notification sound on the other.
        Uri customuri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/2131820547");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later need a channel before posting; creating a channel whose id already
        // exists does not change its importance or sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelDescription, importance);
            // The channel has no sound, so the system plays nothing when this notification is
            // posted.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);

            // the channel is silent, so the custom sound is played directly
            try {
                // getRingtone can return null for a URI it cannot resolve; the
                // NullPointerException is caught, and the notification is still posted.
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), customuri);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The small icon, title, text, big-text style and auto-cancel match the older path, so
            // the notification looks the same on every version.
            Notification notification =
                    new Notification.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_logo)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setSound(null)
                            .build();
            // The notification id is drawn from 0 to 499; posting with an id that is still showing
            // replaces that notification.
            notificationManager.notify(new Random().nextInt(500) /*ID of notification*/, notification);
        } else {
            // Before Android 8.0 there is no channel, so the custom sound is set on the
            // notification itself and played by the system.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_logo);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setSound(customuri);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
            notificationManager.notify(new Random().nextInt(500) /*ID of notification*/, notificationBuilder.build());
        }
    }
}
