/*
 * Uploads a step's media file and optional thumbnail, along with the step's identifying fields, as
 * one multipart request on the IntentService worker thread. onCreate stores the application
 * context. onHandleIntent posts an ongoing upload notification (as a foreground service on Android
 * 8 and up), copies the intent extras into fields and calls callUpdateStepAPI, which blocks on a
 * latch until the asynchronous Retrofit callback has run. While the request is pending, the step
 * id sits in a "video_step_id" or "image_step_id" preference, chosen by whether a thumbnail was
 * given. A connectivity receiver registered in onStart shows a toast once each time the network
 * drops.
 */
package com.dallalin.app.ui.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.ApiClient;
import com.dallalin.app.network.responseModel.CreateStepsResponseModel;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.FileUtil;
import com.dallalin.app.utils.commons.LogM;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadServiceNew extends IntentService {


    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Context context;
    /**
     * Notification id taken from the "notiId" extra, default 0. The same id is used for notify,
     * startForeground and the later cancel.
     */
    private int PostId;
    private String noti_id;

    /**
     * Per-upload values copied from the extras in onHandleIntent and read by callUpdateStepAPI.
     * IntentService handles intents one at a time on a single worker thread, so each upload sets
     * them just before its own call.
     */
    private String step_id, workspace_id, dallalin_id, community_id, step_type, object, thumbnail, refresh_token, s3Url;


    public UploadServiceNew() {
        // The string passed to super names the IntentService worker thread.
        super("New Upload Service");
        LogM.e("service", "UploadServiceNew");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("UploadServiceNew", "onHandleIntent");

        // The channel id is the app name string, so the compat builder below and the channel
        // created for Android 8 and up use the same id.
        noti_id = getBaseContext().getString(R.string.app_name);
        PostId = intent.getIntExtra("notiId", 0);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context, noti_id)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle("Upload")
                .setContentText("Uploading File")
                .setOngoing(true);
        Notification notification;
        // On Android 8 and up, a high-importance silent channel is created and the service is
        // promoted to foreground with a platform-built notification. Below that, the compat-built
        // notification is only posted. Both paths then post it under PostId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.app_name);
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle("Upload")
                    .setContentText("Uploading File")
                    .build();
            startForeground(PostId, notification);
        } else {
            notification = notificationBuilder.build();
        }
        notificationManager.notify(PostId, notification);

        Log.d("UploadServiceNew", "Notification Done");

        // getStringExtra returns null for a missing key. callUpdateStepAPI calls equals on object
        // and thumbnail, so those two extras must be present; an empty string means no file.
        step_id = intent.getStringExtra("step_id");
        workspace_id = intent.getStringExtra("workspace_id");
        dallalin_id = intent.getStringExtra("dallalin_id");
        community_id = intent.getStringExtra("community_id");
        step_type = intent.getStringExtra("step_type");
        refresh_token = intent.getStringExtra("refresh_token");

        object = intent.getStringExtra("object");
        thumbnail = intent.getStringExtra("thumbnail");

        s3Url = intent.getStringExtra("s3_url");

        callUpdateStepAPI();
    }

    public void callUpdateStepAPI() {
        Log.d("UploadServiceNew", "callUpdateStepAPI");
        // Copied into a final local so the anonymous callback can cancel this upload's
        // notification.
        final int notiId = PostId;
        // Count 1: either callback path counts it down once, which releases the await further
        // below.
        final CountDownLatch uploadLatch = new CountDownLatch(1);
        // A non-empty thumbnail marks the step as a video and records it under "video_step_id";
        // otherwise it goes under "image_step_id".
        if (!thumbnail.equals("")) {
            Pref.setValue(context, "video_step_id", step_id);
        } else {
            Pref.setValue(context, "image_step_id", step_id);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("step_id", step_id);
        map.put("workspace_id", workspace_id);
        map.put("dallalin_id", dallalin_id);
        map.put("community_id", community_id);
        map.put("step_type", step_type);
        map.put("refresh_token", refresh_token);
        map.put("object", object);
        map.put("thumbnail", thumbnail);
        map.put("s3_url", s3Url);
        Uri uri = Uri.parse(map.get("object"));
        Uri thumbUri = Uri.parse(map.get("thumbnail"));
        try {
            MultipartBody.Part part = null, objectFileData = null;
            File file;
            RequestBody objectFilePart = null;
            // The object file is attached only when "object" is non-empty. FileUtil.from gives a
            // File for the Uri, and the part is named "object" with that file's name; otherwise
            // objectFileData stays null.
            if (!object.equals("")) {
                file = FileUtil.from(context, uri);
                objectFilePart = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                objectFileData = MultipartBody.Part.createFormData("object", file.getName(), objectFilePart);
            }

            File file2 = null;
            RequestBody thumbnailFilePart = null;
            if (!thumbnail.equals("")) {
                file2 = FileUtil.from(context, thumbUri);
                thumbnailFilePart = RequestBody.create(MediaType.parse("multipart/form-data"), file2);
            }


            // Each text field becomes its own form-data part. These locals shadow the fields with
            // the same names, so from here on step_id and the others are RequestBody objects.
            RequestBody step_id = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("step_id"));
            RequestBody workspace_id = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("workspace_id"));
            RequestBody dallalin_id = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("dallalin_id"));
            RequestBody community_id = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("community_id"));
            RequestBody step_type = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("step_type"));
            RequestBody refresh_token = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("refresh_token"));
            RequestBody s3_url = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("s3_url"));
            if (!thumbnail.equals("")) {
                part = MultipartBody.Part.createFormData("thumbnail", file2.getName(), thumbnailFilePart);
            }
            // Read from the "firebase_userId" preference, empty if it was never set, and sent as
            // the first argument.
            String userId = Pref.getValue(context, "firebase_userId", "");
            // enqueue returns at once; the latch below keeps onHandleIntent, and so the service,
            // running until this callback has run.
            ApiClient.getClient().update_step(userId, step_id, workspace_id, dallalin_id, community_id, step_type, refresh_token, s3_url, part, objectFileData).enqueue(new Callback<CreateStepsResponseModel>() {
                @Override
                public void onResponse(Call<CreateStepsResponseModel> call, Response<CreateStepsResponseModel> response) {
                    LogM.e("Data: " + response);
                    notificationManager.cancel(notiId);
                    // The pending-step preference is cleared for any HTTP response. onFailure does
                    // not clear it, so after a network failure the step id remains stored.
                    if (!thumbnail.equals("")) {
                        Pref.setValue(context, "video_step_id", "");
                    } else {
                        Pref.setValue(context, "image_step_id", "");
                    }
                    // 200 and 401 take no further action. For any other code with an error body,
                    // the body is parsed as JSON, and a read or parse error is only printed.
                    if (response.code() == 200 || response.code() == 401) {


                    } else if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counted down last, after the preference and notification handling, so the
                    // worker thread resumes only once this callback is done.
                    uploadLatch.countDown();
                }

                @Override
                public void onFailure(Call<CreateStepsResponseModel> call, Throwable t) {
                    LogM.e("Data: error");
                    notificationManager.cancel(notiId);
                    uploadLatch.countDown();
                }
            });
            // An IOException from building the file parts, or an interruption while waiting, lands
            // in the catch block, which removes the notification.
            uploadLatch.await();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            notificationManager.cancel(notiId);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogM.e("UploadServiceNew", "onCreate");
        // Set here before any intent is handled; onHandleIntent, callUpdateStepAPI and the
        // callbacks use it for preferences, files and notifications.
        this.context = getApplicationContext();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService's onStartCommand calls onStart for each start request, so the receiver is
        // registered here on each start, before that intent is handled.
        super.onStart(intent, startId);
        LogM.e("service", "onStart");
        registerInternetCheckReceiver();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Shows the toast once per loss of connection: the first broadcast with no active network
        // shows it and sets this false, later ones stay silent, and any broadcast with a network
        // sets it back to true.
        private boolean firstConnect = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogM.v("Internet");
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                if (firstConnect) {
                    Toast.makeText(getApplicationContext(), "Internet stop working", Toast.LENGTH_SHORT).show();
                    firstConnect = false;
                }
            } else {
                firstConnect = true;
            }
        }
    };

    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for both wifi state changes and general connectivity changes.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LogM.e("service", "onDestroy");
        // Pairs with the registration made in onStart, before the base class shuts down.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogM.e("UploadServiceNew", "onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }
}
