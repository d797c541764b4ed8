/*
 * Runs the launch screen. onCreate copies five stored flags from Pref into inherited fields, then
 * initView marks every stored QuestionsEntity as failed, initializes Firebase, requests the
 * instance-id token and starts the timer from SplashScreenController. onStart opens a Branch
 * session on every start. When the app was opened from a clicked link, its callback fills
 * inherited fields that describe either a workspace invitation or a shared question or answer.
 * That callback writes these fields asynchronously and independently of the timer started in
 * initView.
 */
package com.dallalin.app.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.SplashScreenController;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.model.WorkSpaceInvitationModel;
import com.dallalin.app.utils.Pref;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;

/**
 * Learn Map
 * This is splash activity
 */

public class SplashScreenActivity extends SplashScreenController {

    /**
     * <p> This method is base method of activity life cycle
     *
     * @param savedInstanceState a Bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this);
        setContentView(R.layout.activity_splash_screen);
        // Each flag defaults to false when it has not been stored, so a first launch reads all
        // five as false.
        isLogin = Pref.getValueboolean(context, "isLogin", false);
        isIntroShown = Pref.getValueboolean(context, "isIntroShown", false);
        isExistingUser = Pref.getValueboolean(context, "isExistingUser", false);
        isInvited = Pref.getValueboolean(context, "isInvited", false);
        isWorkSpacesSelected = Pref.getValueboolean(context, "isWorkSpacesSelected", false);
        initView();
    }

    /**
     * <p> This method is fetch url details.
     */

    @Override
    protected void onStart() {
        Branch branch = Branch.getInstance();
        Log.d("BRANCH SDK", "You are in onStart");
        // The session is initialized before super.onStart, and this happens on every start of the
        // activity.
        branch.initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {

                // On error the message is only logged, and no invitation or question fields
                // change.
                if (error == null) {

                    if (branchUniversalObject != null) {
                        // Link data is read from the custom metadata map, including the "~feature"
                        // and "+clicked_branch_link" keys.
                        HashMap<String, String> rsResponc = branchUniversalObject.getContentMetadata().getCustomMetadata();
                        Log.e("rsResponc:::", "--" + rsResponc.toString());
                        if (rsResponc.containsKey("~feature")) {
                            String feature = rsResponc.get("~feature");
                            String isClicked = rsResponc.get("+clicked_branch_link");
                            Log.d("isClicked: ", String.valueOf(isClicked));

                            // Only the value "true", in any case, counts as a click. A missing
                            // value gives null, and equalsIgnoreCase(null) returns false.
                            boolean isViaSharedLink = "true".equalsIgnoreCase(isClicked);

                            if (isViaSharedLink) {
                                // The feature prefix picks the branch: "Invitation for Workspace"
                                // or "QUESTION:". Any other feature changes nothing.
                                if (feature != null && feature.startsWith("Invitation for Workspace")) {
                                    Gson gson = new Gson();
                                    WorkSpaceInvitationModel workSpaceModel = gson.fromJson(rsResponc.get("workspace"), WorkSpaceInvitationModel.class);
                                    // Type 1 applies when the link carries a user email or an
                                    // existing_user flag, and the email comes from user_email,
                                    // which may be null if only existing_user is present.
                                    // Otherwise type 2 uses the workspace admin email.
                                    if (rsResponc.containsKey("user_email") || rsResponc.containsKey("existing_user")) {
                                        invitationType = 1;
                                        invitedUserEmail = rsResponc.get("user_email");
                                        isInvitedUserExisting = "true".equalsIgnoreCase(rsResponc.get("existing_user"));
                                    } else {
                                        invitationType = 2;
                                        invitedUserEmail = workSpaceModel.getAttributes().getAdmin_email();
                                    }
                                    workSpaceId = workSpaceModel.getId();
                                    // isInvited is set only in memory here; of the link values,
                                    // only deeplink_type is written to Pref.
                                    isInvited = true;
                                    deepLinkType = rsResponc.get("deeplink_type");
                                    Pref.setValue(context, "deeplink_type", deepLinkType);
                                } else if (feature != null && feature.startsWith("QUESTION:")) {
                                    Log.d("BRANCH SDK", "You are in QUESTION");
                                    String questionId = rsResponc.get("question_id");
                                    String answerId = rsResponc.get("answer_id");
                                    // workspaceId defaults to "" when the key is absent, while
                                    // questionId, answerId and workspaceLogo may be null.
                                    String workspaceId = "";
                                    if (rsResponc.containsKey("workspace_id")) {
                                        workspaceId = rsResponc.get("workspace_id");
                                    }
                                    String workspaceLogo = rsResponc.get("workspace_logo");
                                    Log.d("workSpace_id: ", "----" + workspaceId);
                                    // The bundle key is "workSpace_id", which differs in case from
                                    // the link key "workspace_id".
                                    answersBundle = new Bundle();
                                    answersBundle.putString("question_id", questionId);
                                    answersBundle.putString("workSpace_id", workspaceId);
                                    answersBundle.putString("answer_id", answerId);

                                    // Exactly one of the two flags ends up true: an answer_id
                                    // opens the answer, and its absence opens the question.
                                    if (answerId != null) {
                                        isAnswerOpen = true;
                                        isQuestionOpen = false;
                                    } else {
                                        isAnswerOpen = false;
                                        isQuestionOpen = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Log.e("rsResponc:::", "--" + error.getMessage());
                }
            }
        });
        super.onStart();
    }

    /**
     * <p> This method marks pending questions as failed, registers the device token and starts the timer
     */

    private void initView() {

        // The failed-marking is skipped entirely when this Realm instance is already inside a
        // transaction.
        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            RealmResults<QuestionsEntity> realmResults = realm.where(QuestionsEntity.class).findAll();
            if (realmResults != null) {
                for (QuestionsEntity entity : realmResults) {
                    // Every stored question is flagged failed in one transaction, which is
                    // committed below.
                    entity.setFailed(true);
                }
            }
            realm.commitTransaction();
            realm.close();
        }
        // Firebase is initialized before FirebaseInstanceId.getInstance, which needs an
        // initialized default app.
        FirebaseApp.initializeApp(context);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // The token is saved only when it is non-empty, so an empty token leaves
                        // any previously stored token in place.
                        if (!TextUtils.isEmpty(instanceIdResult.getToken()))
                            Pref.setValue(context, "device_token", instanceIdResult.getToken());
                        Log.v("DallaLin", "deviceToken:" + instanceIdResult.getToken());
                    }
                });
        // The timer starts right after the token request is queued and does not wait for it to
        // succeed.
        startTimer();
    }

    /**
     * <p> This method is check package name
     */

    private Boolean isPackageExists(Context context, String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        // Scans the installed applications list (flags 0) and compares each package name exactly,
        // returning false when none match.
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
}
