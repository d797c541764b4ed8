/*
 * Picks the screen that follows the splash once a three-second delay ends, from the public flags
 * below; getNextScreen reads them only when the delay runs out, so they must hold their final
 * values by then. startTimer sleeps on a background thread and then posts getNextScreen back to
 * the UI thread, which is skipped if the activity is already finishing. When the logged-in user
 * opened an invitation meant for another email, a dialog lets them either sign out and carry the
 * invite data on, or keep the session and continue to their workspace. refreshToken is a separate
 * path that sends the stored refresh token and, on HTTP 200, saves the new auth and refresh
 * tokens.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.IntroScreenActivity;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.QuestionAnswerActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SignUpScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SplashScreenController extends BaseActivity {

    public boolean isLogin;
    public boolean isIntroShown;
    public boolean isExistingUser;
    public boolean isInvited;
    public int invitationType;
    public String workSpaceId = "";
    public boolean isWorkSpacesSelected;
    public String invitedUserEmail = "";
    /**
     * Kept in a field so the two button listeners can dismiss the same dialog that getNextScreen
     * showed.
     */
    private Dialog anotherLoggedInDialog;
    public String deepLinkType = "";
    public boolean isInvitedUserExisting = false;
    public boolean isAnswerOpen = false;
    public boolean isQuestionOpen = false;
    /**
     * Handed as-is to QuestionAnswerActivity or FeedDetailScreenActivity when isAnswerOpen or
     * isQuestionOpen routes there.
     */
    public Bundle answersBundle;

    /**
     * Each call starts a new thread, and each thread leads to one navigation after its own
     * three-second wait.
     */
    public void startTimer() {
        Thread thread = getTimerThread();
        thread.start();
    }

    private Thread getTimerThread() {
        return new Thread(createTaskRunnable());
    }

    private Runnable createTaskRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                //Sleep the splash timer for 3 seconds
                SystemClock.sleep(3000);
                // The sleep runs off the UI thread so the splash keeps drawing, and the navigation
                // is posted back because starting activities and showing dialogs must happen on
                // the UI thread.
                runOnUiThread(createUIRunnable());
            }
        };
    }

    private Runnable createUIRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // A splash left with back before the delay ends opens nothing.
                if (!isFinishing()) {
                    getNextScreen();
                }
            }
        };
    }

    /**
     * The login state is checked first, then the invitation, then the intro and workspace flags.
     * Example: isLogin true, isInvited false, isExistingUser true, isWorkSpacesSelected true,
     * isAnswerOpen false and isQuestionOpen true opens FeedDetailScreenActivity with
     * answersBundle. If both isAnswerOpen and isQuestionOpen are true, the answer screen wins
     * because it is tested first.
     */
    private void getNextScreen() {
        Bundle bundle = new Bundle();
        if (isLogin) {
            if (isInvited) {
                bundle.putString("workSpaceId", workSpaceId);
                // Pref is asked for the "email" value, with an empty default.
                String loggedInUserEmail = Pref.getValue(context, "email", "");

                Log.d("loggedInUserEmail", "------" + loggedInUserEmail);
                // A type 1 invitation whose email matches the logged-in one is switched to type 2
                // before the invitation list opens, so the list receives 2 either way.
                if (invitationType == 1 && invitedUserEmail.equals(loggedInUserEmail)) {
                    invitationType = 2;
                    bundle.putInt("invitationType", invitationType);
                    Navigator.startNewActivity(context, new InvitedToWorkspaceListScreenActivity(), bundle, true, false);
                } else if (deepLinkType.equals(getString(R.string.deeplink_general))) {
                    invitationType = 2;
                    bundle.putInt("invitationType", invitationType);
                    Navigator.startNewActivity(context, new InvitedToWorkspaceListScreenActivity(), bundle, true, false);
                } else {
                    // This branch means the invite belongs to a different account. The invite data
                    // goes into the bundle that the logout listener later passes on.
                    bundle.putString("invitedUserEmail", invitedUserEmail);
                    bundle.putBoolean("isInvitedUserExisting", isInvitedUserExisting);
                    anotherLoggedInDialog = AlertUtils.showSimpleAlert(context, "", getString(R.string.logged_in_with_other_email_address, loggedInUserEmail)
                            , getString(R.string.logout), logOutClickListener(bundle), cancelLogOutClickListener());
                }
            } else {
                // A logged-in user with no invitation is routed by existing-user and workspace
                // state alone.
                if (!isExistingUser) {
                    Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null, true, false);
                } else {
                    if (!isWorkSpacesSelected) {
                        Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), null, true, false);
                    } else if(isAnswerOpen){
                        Navigator.startNewActivity(context, new QuestionAnswerActivity(), answersBundle, true, false);
                    } else if(isQuestionOpen){
                        Navigator.startNewActivity(context, new FeedDetailScreenActivity(), answersBundle, true, false);
                    } else {
                        Navigator.startNewActivity(context, new HomeScreenActivity(), null, true, false);
                    }
                }
            }
        } else {
            // A logged-out user sees the intro first, with any invite data forwarded. Once the
            // intro has been shown, an invite opens sign-in or sign-up depending on whether the
            // invited account already exists, and everyone else goes to sign-in.
            if (!isIntroShown) {
                if (isInvited) {
                    bundle.putString("workSpaceId", workSpaceId);
                    bundle.putString("invitedUserEmail", invitedUserEmail);
                    bundle.putBoolean("isInvitedUserExisting", isInvitedUserExisting);
                }
                Navigator.startNewActivity(context, new IntroScreenActivity(), bundle, true, false);
            } else {
                if (isInvited) {
                    bundle.putString("workSpaceId", workSpaceId);
                    bundle.putString("invitedUserEmail", invitedUserEmail);
                    // isInvitedUserExisting only chooses the screen here and is not put into the
                    // bundle, unlike the intro branch.
                    if (isInvitedUserExisting) {
                        Navigator.startNewActivity(context, new SignInScreenActivity(), bundle, true, false);
                    } else {
                        Navigator.startNewActivity(context, new SignUpScreenActivity(), bundle, true, false);
                    }
                } else {
                    Navigator.startNewActivity(context, new SignInScreenActivity(), bundle, true, false);
                }
            }
        }
    }

    /**
     * Dismisses the dialog before the sign-out call and passes the invite bundle to
     * callSignOutAPI.
     */
    private View.OnClickListener logOutClickListener(Bundle bundle) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anotherLoggedInDialog.dismiss();
                callSignOutAPI(bundle);
            }
        };
    }

    /**
     * Keeps the current session and repeats the non-invited routing, with two differences: a
     * selected workspace opens WorkSpaceMenuScreenActivity instead of home, and the answer and
     * question flags are not checked.
     */
    private View.OnClickListener cancelLogOutClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anotherLoggedInDialog.dismiss();
                if (!isExistingUser) {
                    Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null, true, true);
                } else {
                    if (!isWorkSpacesSelected) {
                        Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), null, true, true);
                    } else {
                        Navigator.startNewActivity(context, new WorkSpaceMenuScreenActivity(), null, false, true);
                    }
                }
            }
        };
    }

    public void refreshToken() {
        HashMap<String, String> map = new HashMap<>();
        // If no refresh token has been stored, an empty string is sent.
        map.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) data);
            }
        });
    }

    /**
     * Only HTTP 200 saves tokens, and it overwrites both stored values. Any other code dismisses
     * the progress dialog and shows a message. The message comes from the body's message when
     * there is a body; otherwise, for 400, from the "message" key of the JSON error body;
     * otherwise, or if reading or parsing fails, from the generic response_error string.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel geteditanswersmodel = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", geteditanswersmodel.getJwtToken());
            Pref.setValue(context, "refresh_token", geteditanswersmodel.getRefreshToken());
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String responseMessage = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", responseMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();

                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

}
