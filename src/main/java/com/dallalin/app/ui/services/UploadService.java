/*
 * Uploads a user's answer to a question, optionally with a video and thumbnail, to the backend as
 * one multipart request per queued intent, on the IntentService worker thread. onHandleIntent
 * copies the intent's extras into instance fields and turns the id arrays into JSON-style text.
 * For video jobs it also writes a pending QuestionsEntity row to Realm keyed by PostId and, on
 * Android O and later, starts a foreground notification. It then enqueues one of three Retrofit
 * calls and blocks on uploadLatch until that call's callback runs. Progress, failure and
 * completion are written to the Realm row and announced through the NOTIFY_* broadcast actions,
 * and completion deletes the row. A connectivity receiver registered in onStart reports a failure
 * when the network drops.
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
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.ApiClient;
import com.dallalin.app.network.api.ApiClient2;
import com.dallalin.app.network.api.ApiInterface;
import com.dallalin.app.network.api.ProgressRequestBody;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.AddQuestionWithAnswerResponseModel;
import com.dallalin.app.network.responseModel.EditAnswerResponseModel;
import com.dallalin.app.ui.activity.DallaLinHomeActivity;
import com.dallalin.app.ui.fragments.HomeFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.FileUtil;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.LogM;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields hold the current job's data. onHandleIntent overwrites most of them for each intent,
 * but oldPercentage, failMessage, thumbfilePart and notification_id keep values from earlier
 * intents unless that intent sets them again.
 */
public class UploadService extends IntentService {
    static int INDEX_POST = -1;
    /**
     * These are the action strings of the broadcasts sent by the send*Intent methods, and
     * receivers must match these exact values. Every broadcast carries the upload's id, under the
     * key "postId", except NOTIFY_ADDPOST, which uses "id".
     */
    public static String NOTIFY_ADDPOST = "add_post";
    public static String NOTIFY_UPDATE_PROCESS = "update_process";
    public static String NOTIFY_FAILED = "failed";
    public static String NOTIFY_COMPLETED = "completed";
    private String status = "";
    private Context context;
    private String topic_id;
    /**
     * Holds the app name, which is used as the notification channel id on every Android version.
     */
    String noti_id;
    MultipartBody.Part thumbfilePart = null;
    private boolean hasVideo = false;
    private boolean del_video = false;
    private boolean self_answering = false;
    private String id;
    private String workspace_id;
    private String video_path;
    private String thumbnail;
    private String question_id = "";
    private boolean isEdit = false;
    private String answer_id = "";
    private String otherWaytoAsk;
    String failMessage = "";
    private String question;
    private String keywords;
    private String external_link;
    private String answer;
    private String topics = "";
    private String dallalin_id;
    private Boolean isNewVideoSelect;
    private int questionId;
    private String notification_id = "";
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Keys this upload. It starts as the notiId extra (0 if absent), and video jobs replace it
     * with the id extra or a count-based value. The Realm row, every broadcast and the foreground
     * notification all use this number.
     */
    int PostId;
    private NotificationManager notificationManager;
    /**
     * These are this class's own codes as returned by getConnectivityStatus. They are not
     * ConnectivityManager's type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Records the last percentage at which the progress callbacks stored a jump. All three upload
     * methods share it, and nothing in this class resets it between intents.
     */
    private int oldPercentage = 0;

    private boolean is_locked;
    /**
     * A fresh latch with count 1 is created before each server call. Every response and failure
     * path counts it down once, so the await in onHandleIntent ends only after the callback has
     * run.
     */
    private CountDownLatch uploadLatch;

    /**
     * Maps the code from getConnectivityStatus to a message. For example, an active Wi-Fi network
     * gives "Wifi enabled". That method only returns 0, 1 or 2, so one of the three branches
     * always matches.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    /**
     * Reads the active network through the older NetworkInfo API. An active network that is
     * neither Wi-Fi nor mobile, such as ethernet, is reported as TYPE_NOT_CONNECTED, the same as
     * having no network.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * IntentService.onStartCommand delegates to this method, so it runs for every start request
     * and registers the receiver that onDestroy unregisters.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent,startId);
        LogM.e("service", "onStart");
        registerInternetCheckReceiver();
    }

    /**
     * firstConnect lets only the first "no network" event after a connected state show the toast
     * and report a failure. For example, if a disconnect broadcast is followed by a second one
     * while still offline, only the first acts. Any event with an active network re-arms it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        private boolean firstConnect = true;
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogM.v("Internet");
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            String status = getConnectivityStatusString(context);
            if (activeNetwork == null) {
                if(firstConnect) {
                    Toast.makeText(getApplicationContext(), "Internet stop working", Toast.LENGTH_SHORT).show();
                    try {
                        LogM.e("Upload error:", "--Error");
                        // This runs on the main thread with whatever PostId the current job has
                        // set, so it marks that job's row as failed even while the worker thread
                        // is still waiting on the latch.
                        sendFailedIntent("" + PostId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    firstConnect = false;

                }
            }else{
                firstConnect = true;
            }
        }
    };

    /**
     * Pairs with registerInternetCheckReceiver in onStart. The receiver must be unregistered here,
     * or the service's context would leak it.
     */
    public void onDestroy(){
        LogM.e("service", "onDestroy");
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogM.e("service", "onTaskRemoved");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LogM.e("service", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService needs a no-argument constructor, and the string passed to super names its
     * worker thread.
     */
    public UploadService() {
        super("upload Service");
        LogM.e("service", "UploadService");

    }

    /**
     * Runs on the worker thread, one intent at a time. Every field it sets is read later by the
     * upload methods and the send*Intent methods.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogM.e("service", "onHandleIntent");
        noti_id = getBaseContext().getString(R.string.app_name);
        id = intent.getStringExtra("id");
        self_answering = intent.getBooleanExtra("self_answering", false);
        answer_id = intent.getStringExtra("answer_id");
        isEdit = intent.getBooleanExtra("isEdit", false);
        hasVideo = intent.getBooleanExtra("hasVideo", false);
        del_video = intent.getBooleanExtra("del_video", false);
        workspace_id = intent.getStringExtra("workspace_id");
        // The foreground notification also uses this id, and for video jobs it is replaced below.
        PostId=intent.getIntExtra("notiId",0);
        String[] topicId = intent.getStringArrayExtra("topic_id");
        String[] dallalinId = intent.getStringArrayExtra("dallalin_id");
        keywords = intent.getStringExtra("keywords");
        question = intent.getStringExtra("question");
        question_id = intent.getStringExtra("question_id");
        external_link = intent.getStringExtra("external_link");
        video_path = intent.getStringExtra("video_path");
        thumbnail = intent.getStringExtra("thumbnail");
        otherWaytoAsk = intent.getStringExtra("other_ways_to_ask");
        answer = intent.getStringExtra("answer");
        // Without this extra, notification_id keeps the previous intent's value, or "" for the
        // first intent. uploadAnswer and editAnswer need it to be non-null.
        if (intent.hasExtra("notification_id"))
            notification_id = intent.getStringExtra("notification_id");

        // Builds JSON-array text without a JSON library. For input {"a","b"} the loop gives
        // ["a","b", and substring drops the last comma, so the result is ["a","b"]. A null or
        // empty array gives [].
        topic_id = "[";
        if (topicId != null && topicId.length > 0) {
            for (String topic : topicId) {
                topic_id = topic_id.concat("\"" + topic + "\",");
            }
            topic_id = topic_id.substring(0, topic_id.length() - 1);
        }
        topic_id = topic_id.concat("]");

        // Built the same way as topic_id. For example, {"7"} becomes ["7"].
        dallalin_id = "[";
        if (dallalinId != null && dallalinId.length > 0) {
            for (String dallalin : dallalinId) {
                dallalin_id = dallalin_id.concat("\"" + dallalin + "\",");
            }
            dallalin_id = dallalin_id.substring(0, dallalin_id.length() - 1);
        }
        dallalin_id = dallalin_id.concat("]");

        //realm

        File file=null;
        File thumbFile = null;
        // Only video uploads get a local Realm row, so later progress, failed and completed
        // updates find no row to change for text-only answers; their broadcasts are still sent.
        if(hasVideo) {
            // The transaction stays open while both files are resolved and is committed only after
            // the row is filled in, so the row is written all at once.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            RealmResults<QuestionsEntity> questionsEntities = realm.where(QuestionsEntity.class).findAll();

            if (TextUtils.isEmpty(id)) {

                // A new upload takes the next count-based id. For example, with 4 rows stored,
                // PostId becomes 5.
                PostId = questionsEntities.size() + 1;
            } else {
                // An existing upload reuses its id. The id extra must be numeric text, because
                // parseInt throws NumberFormatException otherwise.
                PostId = Integer.parseInt(id);
            }
            try {
                LogM.e("Path: " + video_path);
                // FileUtil.from resolves the content Uri to a local file path; on any error file
                // stays null and the upload is reported as failed below.
                String filePath = FileUtil.from(context, Uri.parse(video_path)).getAbsolutePath();
                file = new File(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String filePath1 = FileUtil.from(context, Uri.parse(thumbnail)).getAbsolutePath();
                thumbFile = new File(filePath1);
            } catch (Exception e) {
                e.printStackTrace();
            }


            QuestionsEntity questionsEntity = realm.createObject(QuestionsEntity.class);
            // The workspace id stored on the row comes from preferences, not from the workspace_id
            // extra, which is only sent to the server.
            questionsEntity.setWorkSpaceId(Pref.getValue(this, "workSpaceId", ""));
            questionsEntity.setId("" + PostId);
            questionsEntity.setAnswer(answer);
            questionsEntity.setExternal_link(external_link);
            if (file != null)
                questionsEntity.setVideo_url(file.getAbsolutePath());
            // If the thumbnail copy failed, thumbFile is null here and no thumbnail is stored.
            if (thumbFile != null)
                questionsEntity.setThumbnail_url(thumbFile.getAbsolutePath());


            //Creating array of keywords string
            ArrayList<String> arrayList_keywords = new ArrayList<String>();
            // The keywords extra must be non-null here. For example, "a,b" is stored as [a, b],
            // and "" is stored as one empty entry.
            String[] items1 = keywords.split(",");
            arrayList_keywords.addAll(Arrays.asList(items1));
            questionsEntity.setKeywords(arrayList_keywords);


            //Creating array of topics string

            ArrayList<String> arrayList_topics = new ArrayList<String>();
            topicId = topics.replace("[", "").replace("]", "").split(",");
            arrayList_topics.addAll(Arrays.asList(topicId));

            questionsEntity.setQuestion_id(question_id);
            questionsEntity.setQuestion(question);
            questionsEntity.setHas_video(hasVideo);
            // The upload state is stored as the text "false", and completion sets the server copy
            // to "true".
            questionsEntity.setIs_uploaded("false");
            questionsEntity.setSelf_answering(self_answering);
            questionsEntity.setProgress(0);
            questionsEntity.setNotification_id(notification_id);
            questionsEntity.setFailed(false);

            realm.commitTransaction();
            realm.close();
        }


        // This service's own NotificationManager, also used by updateNotificationProgress.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);



        // On Android O and later this builder is not the notification that gets shown. The
        // separate Notification built below is the foreground one.
        notificationBuilder = new NotificationCompat.Builder(context, noti_id)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle("Upload")
                .setContentText("Uploading File").setOngoing(true);

        // The channel is named after the app and has its sound turned off. Creating it again on
        // later intents with the same id does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(context, notificationChannel.getId())
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle("Upload")
                    .setContentText("Uploading File")
                    .build();
            // PostId is also the foreground notification's id. Before Android O the service is not
            // promoted to the foreground.
            startForeground(PostId, notification);
        }else{
            notificationBuilder.build();
        }

        // A video job whose file could not be resolved is marked failed on its Realm row and stops
        // here, before any latch or request is created.
        if (hasVideo && file == null) {
            sendFailedIntent("" + PostId);
            return;
        }




        try {

            // Three server calls: a plain answer, an edit of an existing answer, or a new question
            // with its answer. Each call is enqueued asynchronously, and onHandleIntent waits on
            // uploadLatch until the call's callback has run.
            uploadLatch = new CountDownLatch(1);
            // Chooses the endpoint. self_answering posts a new question together with its answer.
            // Otherwise isEdit chooses between editing answer_id and answering question_id.
            if (!self_answering) {
                if (isEdit)
                    editAnswer(file,thumbFile, notification_id);
                else
                    uploadAnswer(file,thumbFile, notification_id);
            } else {

                uploadAnswerWithQuestion(file,thumbFile);
            }
            // Blocks the worker thread until the Retrofit callback, which runs on the main thread,
            // counts down. An interruption is only logged, and then the method returns.
            uploadLatch.await();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }



    /**
     * This runs before the first onHandleIntent, so context is set by the time the upload methods
     * read preferences through it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogM.e("service", "onCreate");
        context = getApplicationContext();
    }


    // Uses the enterprise client when an enterprise id is stored
    private ApiInterface getApiClient(Context context) {
        // An empty stored enterprise_id selects ApiClient, and any other value selects ApiClient2.
        // The check runs on every call, so a change to the preference applies to the next upload.
        return Pref.getValue(context,"enterprise_id","").equals("")?ApiClient.getClient():ApiClient2.getClient();
    }



    /**
     * Builds the parts list in a fixed order: the video part or null first, then the thumbnail
     * part or null. Without a video the list is [null, null]. When hasVideo is true, file is
     * non-null because onHandleIntent returns earlier otherwise.
     */
    public void uploadAnswerWithQuestion( File file, File thumbFile) throws IOException {
        String bearerToken = "Bearer " + Pref.getValue(context, "auth_token", "");
        List<MultipartBody.Part> MultipartBodyList=new ArrayList<>();

        MultipartBody.Part fileToUpload ;
        if(hasVideo) {
            // ProgressRequestBody streams the file and reports progress through these callbacks
            // while Retrofit writes the body.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                public long oldUplod = 0;
                @Override
                public void onProgressByte(long uploadedBytes, long totalBytes) {

                }

                @Override
                public void onFinish() {
                    // Sets the row's progress to 100 as soon as the file bytes have been written,
                    // before the server's response arrives.
                    sendUploadingIntent();
                }

                @Override
                public void onError() {
                    LogM.e("Upload error:", "--Error");
                    sendFailedIntent("" + PostId);

                }

                @Override
                public void onProgressUpdate(int percent) {
                    // set current progress
                    if (oldPercentage + 3 < percent) {
                        sendProgressIntent("" + PostId, percent);
                        oldPercentage = percent;
                    }else{
                        sendProgressIntent("" + PostId, percent);
                    }
                }
            });


            // The server reads the video from the form field "video", under the local file name.
            fileToUpload=MultipartBody.Part.createFormData("video", file.getName(), progressRequestBody);
            MultipartBodyList.add(fileToUpload);
        }else{
            MultipartBodyList.add(null);
        }

        if(hasVideo){
            // With a video but an empty thumbnail, or one whose copy failed, no second entry is
            // added, so the list holds one part instead of two.
            if(!TextUtils.isEmpty(thumbnail) && thumbFile != null) {
                RequestBody thumbRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), thumbFile);
                // MultipartBody.Part is used to send also the actual file name
                thumbfilePart = MultipartBody.Part.createFormData("thumbnail", thumbFile.getName(), thumbRequestFile);
                MultipartBodyList.add(thumbfilePart);
            }
        }else{
            MultipartBodyList.add(null);
        }

        // Each of these extras must be present, because RequestBody.create needs a non-null
        // string. A missing question, answer, workspace_id, external_link or keywords extra throws
        // here, before the latch can be counted down.
        RequestBody question=RequestBody.create(MediaType.parse("multipart/form-data"),this.question);
        RequestBody answer=RequestBody.create(MediaType.parse("multipart/form-data"),this.answer);
        RequestBody workspace_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.workspace_id);
        RequestBody external_link=RequestBody.create(MediaType.parse("multipart/form-data"),this.external_link);
        RequestBody keywords=RequestBody.create(MediaType.parse("multipart/form-data"),this.keywords);
        RequestBody topic_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.topic_id);
        RequestBody has_video=RequestBody.create(MediaType.parse("multipart/form-data"),String.valueOf(hasVideo));
        RequestBody user_id=RequestBody.create(MediaType.parse("multipart/form-data"),Pref.getValue(context, "user_id",""));
        String enterpriseId=Pref.getValue(context,"enterprise_id","");
        RequestBody enterprise_id=RequestBody.create(MediaType.parse("multipart/form-data"),enterpriseId);


        // This endpoint receives neither dallalin_id, question_id nor the notification id, unlike
        // answer_a_question.
        getApiClient(context).add_question_with_answer(bearerToken,workspace_id,question,user_id,answer,external_link,keywords,topic_id,MultipartBodyList).enqueue(new Callback<AddQuestionWithAnswerResponseModel>() {
            @Override
            public void onResponse(Call<AddQuestionWithAnswerResponseModel> call, Response<AddQuestionWithAnswerResponseModel> response) {
                LogM.e("response:::" + new Gson().toJson(response.body()));

                if (response.isSuccessful()) {
                    LogM.e("response:::"+1);
                    LogM.e("response:::" + new Gson().toJson(response.body()));
                    AddQuestionWithAnswerResponseModel responseModel = response.body();
                    // isSuccessful accepts any 2xx status, but only 200 counts as completed. For
                    // example, a 201 response is reported as failed.
                    if (response.code() == 200) {
                        LogM.e("hi------------", "-----------------Uploaded=======");
                        // The question object comes from the server's response, not from the local
                        // row. It is marked uploaded before being passed to sendCompletedIntent.
                        QuestionsEntity updatedQuestion=response.body().getData().getAttributes().getQuestion();
                        updatedQuestion.setVideo_url(updatedQuestion.getVideo_url());
                        updatedQuestion.setThumbnail_url(updatedQuestion.getThumbnail_url());
                        updatedQuestion.setIs_uploaded("true");
                        // "RefreshList" is broadcast before the completion broadcast, so its
                        // listeners can reload before NOTIFY_COMPLETED arrives.
                        Intent intent=new Intent("RefreshList");
                        sendBroadcast(intent);
                        sendCompletedIntent(updatedQuestion);

                    } else {
                        LogM.e("response:::"+2);
                        LogM.e("response:::" + new Gson().toJson(response.body()));
                        sendFailedIntent("" + PostId);

                    }

                } else {
                    LogM.e("response:::"+3);
                    LogM.e("response:::" + new Gson().toJson(response.body()));
                    sendFailedIntent("" + PostId);

                }
                // Every path through onResponse reaches this countDown, which releases
                // onHandleIntent's await.
                uploadLatch.countDown();

            }

            @Override
            public void onFailure(Call<AddQuestionWithAnswerResponseModel> call, Throwable t) {
                sendFailedIntent("" + PostId);
                uploadLatch.countDown();

            }
        });

    }


    /**
     * Answers an existing question. The parts list is the same as in uploadAnswerWithQuestion,
     * plus question_id, dallalin ids and notification id fields.
     */
    public void uploadAnswer( File file, File thumbFile, String notification_id) throws IOException {
        LogM.e("Upload answer called");
        String bearerToken = "Bearer " + Pref.getValue(context, "auth_token", "");
        List<MultipartBody.Part> MultipartBodyList=new ArrayList<>();

        MultipartBody.Part fileToUpload ;
        if(hasVideo) {
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                public long oldUplod = 0;
                @Override
                public void onProgressByte(long uploadedBytes, long totalBytes) {
                }

                @Override
                public void onFinish() {
                    sendUploadingIntent();

                }

                @Override
                public void onError() {
                    LogM.e("Upload error:", "--Error");
                    sendFailedIntent("" + PostId);

                }

                @Override
                public void onProgressUpdate(int percent) {



                    // When this check returns false, the tick is reported as a failure instead of
                    // as progress. The request itself keeps writing.
                    if (InternetUtils.checkAndShowAlert(context)) {
                        // set current progress
                        if (oldPercentage + 3 < percent) {


                            sendProgressIntent("" + PostId, percent);
                            oldPercentage = percent;
                        }else{
                            sendProgressIntent("" + PostId, percent);
                        }
                    } else {
                        sendFailedIntent("" + PostId);
                    }
                }
            });

            fileToUpload=MultipartBody.Part.createFormData("video", file.getName(), progressRequestBody);
            MultipartBodyList.add(fileToUpload);
        }else{
            MultipartBodyList.add(null);
        }

        if(hasVideo){
            if(!TextUtils.isEmpty(thumbnail) && thumbFile != null) {
                RequestBody thumbRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), thumbFile);
                // MultipartBody.Part is used to send also the actual file name
                thumbfilePart = MultipartBody.Part.createFormData("thumbnail", thumbFile.getName(), thumbRequestFile);
                MultipartBodyList.add(thumbfilePart);
            }
        }else{
            MultipartBodyList.add(null);
        }

        RequestBody question=RequestBody.create(MediaType.parse("multipart/form-data"),this.question);
        RequestBody answer=RequestBody.create(MediaType.parse("multipart/form-data"),this.answer);
        RequestBody workspace_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.workspace_id);
        RequestBody external_link=RequestBody.create(MediaType.parse("multipart/form-data"),this.external_link);
        RequestBody keywords=RequestBody.create(MediaType.parse("multipart/form-data"),this.keywords);
        RequestBody topic_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.topic_id);
        RequestBody dallalin_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.dallalin_id);
        RequestBody has_video=RequestBody.create(MediaType.parse("multipart/form-data"),String.valueOf(hasVideo));
        RequestBody user_id=RequestBody.create(MediaType.parse("multipart/form-data"),Pref.getValue(context, "user_id",""));
        RequestBody question_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.question_id);
        // An empty notification id is still sent as an empty field.
        RequestBody notificationIdBody=RequestBody.create(MediaType.parse("multipart/form-data"),notification_id);
        String enterpriseId=Pref.getValue(context,"enterprise_id","");
        RequestBody enterprise_id=RequestBody.create(MediaType.parse("multipart/form-data"),enterpriseId);
        RequestBody other_ways_to_ask;
        if (otherWaytoAsk!=null) {
            other_ways_to_ask = RequestBody.create(MediaType.parse("multipart/form-data"), otherWaytoAsk);
        }else{
            other_ways_to_ask = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        }

        // Unlike add_question_with_answer, this call also sends question_id, the dallalin ids, the
        // notification id, enterprise_id and other_ways_to_ask.
        getApiClient(context).answer_a_question(bearerToken,workspace_id,question,user_id,question_id,answer,external_link,keywords,topic_id,dallalin_id,notificationIdBody,enterprise_id,other_ways_to_ask,MultipartBodyList).enqueue(new Callback<AddQuestionWithAnswerResponseModel>() {
            @Override
            public void onResponse(Call<AddQuestionWithAnswerResponseModel> call, Response<AddQuestionWithAnswerResponseModel> response) {
                if (response.isSuccessful()) {

                    Log.d("upload response: ",new Gson().toJson(response.body()));
                    if (response.code() == 200) {
                        LogM.e("hi------------", "-----------------Uploaded=======");
                        QuestionsEntity updatedQuestion=response.body().getData().getAttributes().getQuestion();
                        updatedQuestion.setVideo_url(updatedQuestion.getVideo_url());
                        updatedQuestion.setThumbnail_url(updatedQuestion.getThumbnail_url());
                        updatedQuestion.setIs_uploaded("true");

                        Intent intent=new Intent("RefreshList");
                        sendBroadcast(intent);
                        sendCompletedIntent(updatedQuestion);

                    } else {
                        sendFailedIntent("" + PostId);

                    }

                } else {
                    Log.d("upload response: ","failed");
                    // Reads the server's "message" field into failMessage, which the failed
                    // broadcast carries. For example, an error body of {"message":"Not allowed"}
                    // gives "Not allowed". If parsing fails, failMessage keeps its earlier value.
                    if(response.errorBody()!= null) {
                        try {
                            JSONObject errorObj = new JSONObject(response.errorBody().string());
                            failMessage = errorObj.get("message").toString();
                        }catch (IOException|JSONException e){e.printStackTrace();}

                    }
                    sendFailedIntent(""+PostId);
                }
                // Every path through onResponse reaches this countDown, which releases
                // onHandleIntent's await.
                uploadLatch.countDown();

            }

            @Override
            public void onFailure(Call<AddQuestionWithAnswerResponseModel> call, Throwable t) {
                sendFailedIntent("" + PostId);
                uploadLatch.countDown();
            }
        });

    }
    /**
     * Edits an existing answer. The parts list and fields are the same as in uploadAnswer, plus
     * answer_id and the del_video flag. The response model's attributes are the question itself,
     * not a wrapper around it.
     */
    public void editAnswer( File file, File thumbFile, String notification_id) throws IOException {
        LogM.e("Edit answer called");
        String bearerToken = "Bearer " + Pref.getValue(context, "auth_token", "");
        List<MultipartBody.Part> MultipartBodyList=new ArrayList<>();

        MultipartBody.Part fileToUpload ;
        if(hasVideo) {
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                public long oldUplod = 0;
                @Override
                public void onProgressByte(long uploadedBytes, long totalBytes) {
                }

                @Override
                public void onFinish() {
                    sendUploadingIntent();

                }

                @Override
                public void onError() {
                    LogM.e("Upload error:", "--Error");
                    sendFailedIntent("" + PostId);

                }

                @Override
                public void onProgressUpdate(int percent) {



                    if (InternetUtils.checkAndShowAlert(context)) {
                        // set current progress
                        if (oldPercentage + 3 < percent) {


                            sendProgressIntent("" + PostId, percent);
                            oldPercentage = percent;
                        }else{
                            sendProgressIntent("" + PostId, percent);
                        }
                    } else {
                        sendFailedIntent("" + PostId);
                    }
                }
            });

            fileToUpload=MultipartBody.Part.createFormData("video", file.getName(), progressRequestBody);
            MultipartBodyList.add(fileToUpload);
        }else{
            MultipartBodyList.add(null);
        }

        if(hasVideo){
            if(!TextUtils.isEmpty(thumbnail) && thumbFile != null) {
                RequestBody thumbRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), thumbFile);
                // MultipartBody.Part is used to send also the actual file name
                thumbfilePart = MultipartBody.Part.createFormData("thumbnail", thumbFile.getName(), thumbRequestFile);
                MultipartBodyList.add(thumbfilePart);
            }
        }else{
            MultipartBodyList.add(null);
        }

        RequestBody question=RequestBody.create(MediaType.parse("multipart/form-data"),this.question);
        RequestBody answer=RequestBody.create(MediaType.parse("multipart/form-data"),this.answer);
        RequestBody workspace_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.workspace_id);
        RequestBody external_link=RequestBody.create(MediaType.parse("multipart/form-data"),this.external_link);
        RequestBody keywords=RequestBody.create(MediaType.parse("multipart/form-data"),this.keywords);
        RequestBody topic_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.topic_id);
        RequestBody dallalin_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.dallalin_id);
        RequestBody has_video=RequestBody.create(MediaType.parse("multipart/form-data"),String.valueOf(hasVideo));
        RequestBody user_id=RequestBody.create(MediaType.parse("multipart/form-data"),Pref.getValue(context, "user_id",""));
        RequestBody question_id=RequestBody.create(MediaType.parse("multipart/form-data"),this.question_id);
        // answer_id comes straight from the intent and must be non-null for RequestBody.create.
        RequestBody createdAnswerId=RequestBody.create(MediaType.parse("multipart/form-data"),this.answer_id);
        String enterpriseId=Pref.getValue(context,"enterprise_id","");
        RequestBody enterprise_id=RequestBody.create(MediaType.parse("multipart/form-data"),enterpriseId);

        Log.d("hasVideo: ", String.valueOf(hasVideo));
        Log.d("delVideo: ", String.valueOf(del_video));

        // del_video is sent as the text "true" or "false".
        RequestBody delVideo=RequestBody.create(MediaType.parse("multipart/form-data"),String.valueOf(del_video));
        RequestBody notificationIdBody=RequestBody.create(MediaType.parse("multipart/form-data"),notification_id);
        // As in uploadAnswer, a missing other_ways_to_ask extra is sent as an empty field.
        RequestBody other_ways_to_ask=RequestBody.create(MediaType.parse("multipart/form-data"),otherWaytoAsk != null ? otherWaytoAsk : "");


        getApiClient(context).edit_answer(bearerToken,workspace_id,question,user_id,question_id,createdAnswerId,delVideo,answer,external_link,keywords,topic_id,dallalin_id,notificationIdBody,enterprise_id,other_ways_to_ask,MultipartBodyList).enqueue(new Callback<EditAnswerResponseModel>() {
            @Override
            public void onResponse(Call<EditAnswerResponseModel> call, Response<EditAnswerResponseModel> response) {
                if(response.isSuccessful()){
                    Log.d("Edit Response: ", new Gson().toJson(response.body()));
                    if(response.code()==200){
                        LogM.e("hi------------","-----------------Uploaded=======");
                        // Here getAttributes returns the QuestionsEntity directly, while the other
                        // two endpoints nest the question one level deeper.
                        QuestionsEntity updatedQuestion=response.body().getData().getAttributes();
                        updatedQuestion.setVideo_url(updatedQuestion.getVideo_url());
                        updatedQuestion.setThumbnail_url(updatedQuestion.getThumbnail_url());
                        updatedQuestion.setIs_uploaded("true");

                        Intent intent=new Intent("RefreshList");
                        sendBroadcast(intent);
                        sendCompletedIntent(updatedQuestion);


                    }else {
                        sendFailedIntent("" + PostId);
                    }

                }else {
                    if(response.errorBody()!= null) {
                        try {
                            JSONObject errorObj = new JSONObject(response.errorBody().string());
                            failMessage = errorObj.get("message").toString();
                        }catch (IOException|JSONException e){e.printStackTrace();}

                    }
                    sendFailedIntent("" + PostId);
                }
                // Every path through onResponse reaches this countDown, which releases
                // onHandleIntent's await.
                uploadLatch.countDown();
            }

            @Override
            public void onFailure(Call<EditAnswerResponseModel> call, Throwable t) {
                sendFailedIntent("" + PostId);
                uploadLatch.countDown();
            }
        });

    }


    /**
     * Turns byte counts into a notification progress bar under PostId and into a percentage. For
     * example, 512000 of 2048000 bytes gives 25. totalBytes must be non-zero, because the
     * percentage divides by it.
     */
    private void updateNotificationProgress(long uploadedBytes, long totalBytes) {

        Log.i("testtttt-----", "Uploading file " + uploadedBytes / 1024 + "/" + totalBytes / 1024 + " MB");

        notificationBuilder.setChannelId(noti_id);
        notificationBuilder.setProgress((int) totalBytes, (int) uploadedBytes, false);
        notificationBuilder.setContentText("Uploading file " + uploadedBytes / 1024000 + "/" + totalBytes / 1024000 + " MB");

        notificationManager.notify(PostId, notificationBuilder.build());
        sendProgressIntent("" + PostId, (int) (uploadedBytes * 100 / totalBytes));
    }

    /**
     * The postId argument goes only into the broadcast, while the Realm row is looked up by the
     * PostId field, which holds the same value at every call site. If this thread's Realm is
     * already in a transaction, both the row update and the broadcast are skipped.
     */
    private void sendProgressIntent( String postId, int progress) {
        LogM.d("dopple--------------","onprogress post"+progress);
        try(Realm realmclose= Realm.getDefaultInstance()){
            if (realmclose.isInTransaction())
                return;

            realmclose.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {


                    QuestionsEntity findFirst = realm.where(QuestionsEntity.class).equalTo("id", "" + PostId).findFirst();
                    if (findFirst != null) {
                        findFirst.setProgress(progress);
                        // Each progress tick clears the failed flag, so a row marked failed by a
                        // connectivity event shows as active again once bytes keep flowing.
                        findFirst.setFailed(false);
                    }

                }
            });
            realmclose.close();


        Intent intent = new Intent(NOTIFY_UPDATE_PROCESS);
        intent.putExtra("postId", "" + postId);
        // Both static flags are set before broadcasting, as every send method in this class does.
        HomeFragment.isBoardCastCalled = DallaLinHomeActivity.isBoardCastCalled = true;
        sendBroadcast(intent);

        // The same intent is sent both as a global broadcast and through LocalBroadcastManager, so
        // receivers registered either way get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Sends only a global broadcast, with the id under the key "id" rather than "postId".
     */
    private void sendAddPostIntent(int i) {
        LogM.d("new added Id-----",""+i);
        Intent intent = new Intent(NOTIFY_ADDPOST);
        intent.putExtra("id", "" + i);
        HomeFragment.isBoardCastCalled = DallaLinHomeActivity.isBoardCastCalled = true;
        sendBroadcast(intent);


    }

    /**
     * Unlike the other send methods, this one looks up the row by its postId argument. If this
     * thread's Realm is already in a transaction, it returns before broadcasting.
     */
    private void sendFailedIntent(String postId) {
        LogM.e("dopple--------------","onfail post");
        Realm realm = Realm.getDefaultInstance();
        if (realm.isInTransaction())
            return;

        realm.beginTransaction();

        QuestionsEntity questionsEntity = realm.where(QuestionsEntity.class).equalTo("id", "" + postId).findFirst();

        // A text-only answer has no row: nothing is marked, and the failed broadcast is still sent.
        if (questionsEntity != null) {
            LogM.e("PostId::","--=="+PostId);
            questionsEntity.setFailed(true);
        }

        realm.commitTransaction();
        realm.close();

        HomeFragment.isBoardCastCalled = DallaLinHomeActivity.isBoardCastCalled = true;
        Intent intent = new Intent(NOTIFY_FAILED);
        intent.putExtra("postId", postId);
        // failMessage holds the most recent server error message, or "" if none has arrived yet.
        intent.putExtra("failMessage", failMessage);
        sendBroadcast(intent);



    }

    /**
     * Deletes the pending local row, because the server copy in uploadModel replaces it, and then
     * broadcasts that copy as "UpdatedModel". Unlike the failed and progress paths, an open
     * transaction skips only the deletion, and the broadcast is still sent.
     */
    private void sendCompletedIntent(QuestionsEntity uploadModel) {

        LogM.d("dopple--------------","oncomplete post");

        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {

            realm.beginTransaction();
            LogM.e("Id:: " + PostId);

            QuestionsEntity questionsEntity = realm.where(QuestionsEntity.class).equalTo("id", "" + PostId).findFirst();

            if (questionsEntity != null) {
                questionsEntity.deleteFromRealm();
            }

            realm.commitTransaction();
            realm.close();
        }


        Intent intent = new Intent(NOTIFY_COMPLETED);
        intent.putExtra("postId", "" + PostId);
        intent.putExtra("UpdatedModel", uploadModel);
        HomeFragment.isBoardCastCalled = DallaLinHomeActivity.isBoardCastCalled = true;

        sendBroadcast(intent);


        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }
    /**
     * Sets the row's progress to 100 and sends NOTIFY_UPDATE_PROCESS without a progress extra, so
     * receivers must read the value from the row.
     */
    private void sendUploadingIntent() {

        LogM.d("dopple--------------","onuploading post");

        Realm realm = Realm.getDefaultInstance();
        if (realm.isInTransaction())
            return;

        realm.beginTransaction();
        QuestionsEntity questionsEntity = realm.where(QuestionsEntity.class).equalTo("id", "" + PostId).findFirst();

        if (questionsEntity != null) {
            questionsEntity.setProgress(100);
        }

        realm.commitTransaction();
        realm.close();


        Intent intent = new Intent(NOTIFY_UPDATE_PROCESS);
        intent.putExtra("postId", "" + PostId);
        HomeFragment.isBoardCastCalled = DallaLinHomeActivity.isBoardCastCalled = true;
        sendBroadcast(intent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }

    /**
     * Listens for Wi-Fi state changes and general connectivity changes. Android delivers both to
     * broadcastReceiver on the main thread.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(broadcastReceiver, intentFilter);
    }
}
