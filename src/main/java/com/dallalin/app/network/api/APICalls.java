/*
 * Wraps the app's Retrofit endpoints so that each server call is one method: it shows a progress
 * dialog, enqueues the call asynchronously and hands the Response to a ResponseCallBack. Requests
 * go either straight to ApiClient1 (or, for a few, ApiClient) or through getApiClient, which picks
 * ApiClient or ApiClient2 by whether an enterprise_id is stored in Pref. Through
 * addEnterprisePayload that same stored value can also be merged into request maps. Authorization
 * values are built from the stored auth_token at call time. Most wrappers catch HTTP 500 and
 * network failures with a generic alert and do not call back, so callers receive the other status
 * codes and judge them themselves, for example through isValidResp, which also turns a
 * session-expired reply into a return to sign-in.
 */
package com.dallalin.app.network.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.model.AddUserModel;
import com.dallalin.app.network.model.AssignUserBLModel;
import com.dallalin.app.network.model.CompleteQuestionModel;
import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.model.DefaultWorkspaceModel;
import com.dallalin.app.network.model.DeleteBLUserModel;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.model.QuestionsModel;
import com.dallalin.app.network.model.ResetModel;
import com.dallalin.app.network.model.RunDallaLinModel;
import com.dallalin.app.network.model.SortStepModel;
import com.dallalin.app.network.model.StepsModel;
import com.dallalin.app.network.model.UpdateCollectionModel;
import com.dallalin.app.network.responseModel.AcceptInvitedCommunityAPIResponseModel;
import com.dallalin.app.network.responseModel.AcceptInvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.AddEmailInWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.AllMembersResponseModel;
import com.dallalin.app.network.responseModel.AnswerOfQuestionResponseModel;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew;
import com.dallalin.app.network.responseModel.ArchiveCollectionResponse;
import com.dallalin.app.network.responseModel.AssignUserResponseModel;
import com.dallalin.app.network.responseModel.AssigneesResponseModel;
import com.dallalin.app.network.responseModel.BlockUnblockProfileResponseModel;
import com.dallalin.app.network.responseModel.BlockedProfilesResponseModel;
import com.dallalin.app.network.responseModel.CheckResultResponseModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CommunityInvitationsResponseModel;
import com.dallalin.app.network.responseModel.CompleteChecklistResponseModel;
import com.dallalin.app.network.responseModel.CompleteTaskResponseModel;
import com.dallalin.app.network.responseModel.CompletedTaskResponseModel;
import com.dallalin.app.network.responseModel.CourseAssigneesResponseModel;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.CreateItemResponse;
import com.dallalin.app.network.responseModel.CreateDallalinResponse;
import com.dallalin.app.network.responseModel.CreateStepsResponseModel;
import com.dallalin.app.network.responseModel.CreateTopicResponseModel;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.DeleteCollectionResponse;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.DuplicateStepResponseModel;
import com.dallalin.app.network.responseModel.EditUserProfileResponseModel;
import com.dallalin.app.network.responseModel.EmailResponseModel;
import com.dallalin.app.network.responseModel.FollowUserProfileResponseModel;
import com.dallalin.app.network.responseModel.FollowersFollowingListResponseModel;
import com.dallalin.app.network.responseModel.ForgotPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.GetAnswerResponseModel;
import com.dallalin.app.network.responseModel.InviteUserToJoinWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.InvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.LaunchWorkspaceModel;
import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;
import com.dallalin.app.network.responseModel.DallalinDataModel;
import com.dallalin.app.network.responseModel.LoginAPIResponseNewModel;
import com.dallalin.app.network.responseModel.ManageWorkspaceResponseModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.NotificationCountResponseModel;
import com.dallalin.app.network.responseModel.ParticularCommunityResponse;
import com.dallalin.app.network.responseModel.ProfilesQuestionsResponseModel;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.network.responseModel.RegistrationResponseModel;
import com.dallalin.app.network.responseModel.ResetDueDateResponseModel;
import com.dallalin.app.network.responseModel.ResetPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.ResumeChecklistResponseModel;
import com.dallalin.app.network.responseModel.RunChecklistResponseModel;
import com.dallalin.app.network.responseModel.SeeWorkspaceYouCanJoinResponseModel;
import com.dallalin.app.network.responseModel.SocialLoginAPIResponseModel;
import com.dallalin.app.network.responseModel.SocialTokenResponseModel;
import com.dallalin.app.network.responseModel.SomeOneAskedMeResponseModel;
import com.dallalin.app.network.responseModel.SortStepsResponseModel;
import com.dallalin.app.network.responseModel.StartSessionResponseModel;
import com.dallalin.app.network.responseModel.ToDoChecklistResponseModel;
import com.dallalin.app.network.responseModel.ToDoResponseModel;
import com.dallalin.app.network.responseModel.TopicWiseAnswersResponseModel;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.network.responseModel.UserNameValidityResponseModel;
import com.dallalin.app.network.responseModel.UserProfileResponseModel;
import com.dallalin.app.network.responseModel.ValidateEmailResponseModel;
import com.dallalin.app.network.responseModel.VerifiedEmailsListAPIResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceAnswersResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceRemoveProfilesResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceSignOutResponseModel;
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel;
import com.dallalin.app.network.responseModel.YouAskedQuestionsResponseModel;
import com.dallalin.app.network.responseModel.setLMFavoriteResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.FileUtil;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.ProgressUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds state on the instance: the progress dialog helper built from the constructor's Context,
 * and the flag that stops the session-expired dialog from stacking. Each wrapper uses the context
 * passed to that call for alerts and preferences, but shows and dismisses progress through this
 * shared helper. So calls made through one instance drive the same dialog object, whatever context
 * each call receives.
 */
public class APICalls {

    /**
     * Public, so callers can show or dismiss the same dialog around their own work. Most wrappers
     * below call showProgressDialog before enqueueing and dismissProgressDialog in their
     * callbacks. callFollowUserProfileAPI and callWorkSpaceLogoutAPI only dismiss it.
     */
    public ProgressUtils progressUtils;
    /**
     * Set when isValidResp first shows the session-expired dialog, and cleared only when the user
     * taps that dialog's action. While it is true, further expired replies checked through this
     * instance return false without showing another dialog.
     */
    boolean isLogoutDialogShow = false;

    /**
     * Only the progress helper is created here. No network client is built or cached: each wrapper
     * fetches its interface when it is called, through getApiClient, ApiClient1.getClient() or
     * ApiClient.getClient().
     */
    public APICalls(Context context) {
        progressUtils = new ProgressUtils(context);
    }

    /**
     * Decides whether a Response handed to a ResponseCallBack holds usable data. A non-2xx code
     * returns false, and shows the generic alert if showError is set. On a 2xx code the body's own
     * status field decides: 200 returns true. Any other status returns false. The session message
     * starts the logout dialog whatever showError is, while other messages are shown only when
     * showError is true. Example: HTTP 200 with body status 401 and message Invalid gives false
     * and, with showError, an alert reading Invalid.
     */
    public boolean isValidResp(final AppCompatActivity context, Response response, boolean showError) {
        // isSuccessful is true for codes 200 to 299. A 401 or 404 therefore ends here without the
        // body being read, and Retrofit leaves body() null for those codes anyway.
        if (!response.isSuccessful()) {
            if (showError) {
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
            return false;
        } else {
            // The cast requires the response's body type to be CommonResponse or a subclass of it.
            // A body of an unrelated type throws ClassCastException here rather than returning
            // false.
            CommonResponse commonResponse = (CommonResponse) response.body();
            // A null body, which Retrofit can give for an empty 2xx reply, fails both checks and
            // reaches the last branch. That branch shows the response_error string when showError
            // is set.
            if (commonResponse != null && commonResponse.getStatus() == 200) {
                return true;
            } else if (commonResponse != null && commonResponse.getMessage().equals("Please login to processed further.")) {
                // When several calls come back expired at the same time, only the first one opens
                // the dialog. The others return false silently until the flag is reset.
                if (!isLogoutDialogShow) {
                    isLogoutDialogShow = true;
                    // The dialog has a single action, and nothing happens until the user taps it.
                    // Until then the app stays on the current screen with the flag set.
                    AlertUtils.showAlertWithAction(context, context.getString(R.string.session_expire),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reset before leaving, so that a later expiry seen through
                                    // this same instance can show the dialog again.
                                    isLogoutDialogShow = false;
                                    // Pref is cleared before the sign-in activity starts, so the
                                    // new screen and any later getAuthToken or getApiClient call
                                    // read preferences only after the clear.
                                    Pref.setClear(context);
                                    context.startActivity(new Intent(context, SignInScreenActivity.class));
                                    // finishAffinity finishes this activity and the ones below it
                                    // in the same task. Pressing Back from the sign-in screen
                                    // therefore does not return to a screen of the expired
                                    // session.
                                    context.finishAffinity();
                                }
                            });
                }
                // Returns false straight away. The move to sign-in happens later, in the dialog's
                // click handler, not in this method.
                return false;
            } else if (showError) {
                // Passes false as the second argument, where the HTTP-error branch passes true.
                // The alert text is the server's message when a body exists and response_error
                // when it does not.
                AlertUtils.showSimpleAlert(context, false,
                        "", commonResponse != null ? commonResponse.getMessage() : context.getString(R.string.response_error));
            }
            return false;
        }
    }


    /**
     * Builds the Authorization value as the text Bearer, a space, then the stored auth_token. For
     * example, a stored abc123 gives Bearer abc123. The token is read on every call, so one saved
     * after login takes effect without recreating this object.
     */
    private String getAuthToken(Context context) {
        String token = Pref.getValue(context, "auth_token", "");
        return "Bearer " + token;
    }

    /**
     * Reads the same auth_token key and builds the same string as getAuthToken. Whichever of the
     * two helpers a wrapper calls, the header value it sends is identical.
     */
    private String getAuthTokenFirebase(Context context) {
        String token = Pref.getValue(context, "auth_token", "");
        return "Bearer " + token;
    }

    /**
     * Picks the interface for each call from the stored enterprise_id. An empty value, or none
     * stored, gives ApiClient; any non-empty value gives ApiClient2. The value is read again on
     * every call, so storing or clearing it switches later requests with no restart. Wrappers that
     * call ApiClient1.getClient() or ApiClient.getClient() directly bypass this choice.
     */
    private ApiInterface getApiClient(Context context) {
        ApiInterface apiInterface;
        if (Pref.getValue(context, "enterprise_id", "").equals("")) {
            apiInterface = ApiClient.getClient();
        } else {
            apiInterface = ApiClient2.getClient();
        }
        return apiInterface;
    }

    /**
     * Changes the caller's map in place, and only when an enterprise_id is stored. With none
     * stored the map gets no enterprise_id key at all, rather than an empty one. Calling it twice
     * on the same map writes the same value to the same key again.
     */
    private void addEnterprisePayload(Context context, HashMap<String, String> hashMap) {
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            hashMap.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        }
    }

    /**
     * Sends the login fields to ApiClient1 with no Authorization header. Unlike most wrappers
     * here, it has no 500 check: every HTTP reply, error codes included, reaches the callback, and
     * the dialog is dismissed first. Only a network failure shows the generic alert, and in that
     * case the callback is not invoked.
     */
    public void callLoginFirebaseAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient1.getClient();
        Call<LoginAPIResponseNewModel> repos = apiInterface.loginFirebase(paramsHashMap);
        repos.enqueue(new Callback<LoginAPIResponseNewModel>() {
            @Override
            public void onResponse(Call<LoginAPIResponseNewModel> call, Response<LoginAPIResponseNewModel> response) {
                progressUtils.dismissProgressDialog();
                responseCallBack.onResponse(response);
            }

            @Override
            public void onFailure(Call<LoginAPIResponseNewModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Checks a username through ApiClient directly, so a stored enterprise_id does not redirect it
     * to ApiClient2. A 500 reply is dropped without an alert and without a callback, so the caller
     * never hears back. All other codes reach the callback.
     */
    public void callUserNameValidationAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient.getClient();
        Call<UserNameValidityResponseModel> repos = apiInterface.validate_username(paramsHashMap);
        repos.enqueue(new Callback<UserNameValidityResponseModel>() {
            @Override
            public void onResponse(Call<UserNameValidityResponseModel> call, Response<UserNameValidityResponseModel> response) {
                progressUtils.dismissProgressDialog();
                // This check has no else branch. A 500 only dismisses the dialog, which differs
                // from most wrappers, where a 500 also shows the generic alert.
                if (response.code() != 500) {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<UserNameValidityResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends the signup fields through getApiClient, so when an enterprise_id is stored the request
     * goes to ApiClient2. The progress dialog is dismissed only in the 500 and failure branches.
     * On any other code it is still showing when responseCallBack runs.
     */
    public void callRegistrationAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<RegistrationResponseModel> posts = getApiClient(context).signup(paramsHashMap);
        posts.enqueue(new Callback<RegistrationResponseModel>() {
            @Override
            public void onResponse(Call<RegistrationResponseModel> call, Response<RegistrationResponseModel> response) {
                // Runs before the code check on every reply. Retrofit returns null from
                // errorBody() for a 2xx code, so on success this line logs Gson's output for null.
                Log.d("Registartion: ", new Gson().toJson(response.errorBody()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same flow as callRegistrationAPI, but sent to ApiClient1's signup_firebase whatever the
     * enterprise setting. Here too the dialog is left showing when the callback runs on a non-500
     * code.
     */
    public void callRegistrationFirebaseAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient1.getClient();
        Call<RegistrationResponseModel> posts = apiInterface.signup_firebase(paramsHashMap);
        posts.enqueue(new Callback<RegistrationResponseModel>() {
            @Override
            public void onResponse(Call<RegistrationResponseModel> call, Response<RegistrationResponseModel> response) {
                // Logs Response.toString, which prints the raw OkHttp response line with protocol,
                // code, message and URL, not the body.
                Log.d("Registartion: ", response.toString());
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The only wrapper that posts its dialog show and dismiss calls through runOnUiThread. It can
     * therefore be started off the main thread, and the dialog is still touched on the UI thread.
     * The call itself goes through getApiClient, so it follows the enterprise switch.
     */
    public void callSocialLoginAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressUtils.showProgressDialog();
            }
        });
        // enqueue does not block, so the call is started here whether or not the posted show
        // runnable has run yet.
        Call<SocialLoginAPIResponseModel> posts = getApiClient(context).socialLogin(paramsHashMap);
        posts.enqueue(new Callback<SocialLoginAPIResponseModel>() {
            @Override
            public void onResponse(Call<SocialLoginAPIResponseModel> call, Response<SocialLoginAPIResponseModel> response) {

                // The dialog is dismissed before the code is checked, so on a 500 the runnable
                // below posts a second dismiss. The alert, unlike the dialog calls, runs directly
                // on the thread Retrofit delivers callbacks on, which on Android is the main
                // thread by default.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressUtils.dismissProgressDialog();
                    }
                });
                if (response.code() == 500) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressUtils.dismissProgressDialog();
                        }
                    });
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    // Non-500 codes, including 4xx replies with a null body, go to the callback
                    // after the dismiss has been posted.
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<SocialLoginAPIResponseModel> call, Throwable t) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressUtils.dismissProgressDialog();
                    }
                });
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap to ApiClient1's reset_token without an Authorization header. It accepts
     * a plain Context instead of an activity, and that context is passed unchanged to
     * AlertUtils.showSimpleAlert on a 500 or a network failure.
     */
    public void callResetTokenAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ResetTokenAPIResponse> posts = ApiClient1.getClient().reset_token(paramsHashMap);
        posts.enqueue(new Callback<ResetTokenAPIResponse>() {
            @Override
            public void onResponse(Call<ResetTokenAPIResponse> call, Response<ResetTokenAPIResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResetTokenAPIResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Builds a multipart request from string entries of map. userId, workspaceId, name, url,
     * whoCanPost, communityType, description and enterprise_id each become a text part.
     * profilePhoto, when it is not empty, is parsed as a Uri and sent as a file part. The map must
     * hold a profilePhoto entry; an empty string means no photo, and then null is passed in the
     * photo slot. The header comes from getAuthTokenFirebase, and the request always goes to
     * ApiClient1.
     */
    public void callCreateCommunityAPI(final AppCompatActivity context, HashMap<String, String> map, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        MultipartBody.Part multipartBody = null;
        Uri uri = null;
        // This parse happens before the try. map.get("profilePhoto") must therefore return a
        // non-null value, or the exception escapes this method before any request is built.
        if (!map.get("profilePhoto").equals("")) {
            uri = Uri.parse(map.get("profilePhoto"));
        }
        try {
            if (!map.get("profilePhoto").equals("")) {
                // FileUtil.from turns the Uri into a File using this context. If it throws,
                // control jumps to the catch below, and no request is sent.
                File file = FileUtil.from(context, uri);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                multipartBody = MultipartBody.Part.createFormData("profilePhoto", file.getName(), requestFile);
            }

            // RequestBody.create rejects a null string. Every text key read here must be present
            // in map, or the try ends in the catch.
            RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("userId"));
            RequestBody workspaceId = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("workspaceId"));
            RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("name"));
            RequestBody url = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("url"));
            RequestBody whoCanPost = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("whoCanPost"));
            RequestBody communityType = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("communityType"));
            RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("description"));
            // enterprise_id is read from the map, not from Pref, and addEnterprisePayload is not
            // called on this path. The caller has to put it in the map.
            RequestBody enterprise_id = RequestBody.create(MediaType.parse("multipart/form-data"), map.get("enterprise_id"));

            // The arguments are passed in create_community's declared order, which differs from
            // the order of the lines above. Because they are all RequestBody, two swapped text
            // parts still compile and would send wrong fields, so any change must be checked
            // against the declaration.
            Call<CreateCommunityResponseModel> posts = ApiClient1.getClient().create_community(
                    getAuthTokenFirebase(context), workspaceId, name, communityType, whoCanPost, url,
                    description, userId, enterprise_id, multipartBody);
            posts.enqueue(new Callback<CreateCommunityResponseModel>() {
                @Override
                public void onResponse(Call<CreateCommunityResponseModel> call, Response<CreateCommunityResponseModel> response) {
                    progressUtils.dismissProgressDialog();
                    if (response.code() == 500) {
                        Log.d("CreateCommunityResponse", new Gson().toJson(response.errorBody()));
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showSimpleAlert(context, true,
                                "Error", context.getString(R.string.response_error));
                    } else {
                        Log.d("CreateCommunityResponse", new Gson().toJson(response.body()));
                        responseCallBack.onResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<CreateCommunityResponseModel> call, Throwable t) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                }
            });
        } catch (Exception exception) {
            // An exception while reading the photo or building the parts is only printed. The
            // progress dialog shown at the start is not dismissed, no alert appears, and
            // responseCallBack is never called.
            exception.printStackTrace();
        }
    }

    /**
     * Posts params to ApiClient1's create_dallalin with the bearer header, without merging in
     * enterprise_id. On a 500 it logs the error body and shows the alert. Otherwise it logs the
     * parsed body, which is null for 4xx codes, and passes the response on.
     */
    public void callCreateDallaLinAPI(final AppCompatActivity context, HashMap<String, String> params, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CreateDallalinResponse> posts = ApiClient1.getClient().create_dallalin(getAuthTokenFirebase(context), params);
        posts.enqueue(new Callback<CreateDallalinResponse>() {
            @Override
            public void onResponse(Call<CreateDallalinResponse> call, Response<CreateDallalinResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    Log.d("CreateLMResponse", new Gson().toJson(response.errorBody()));
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    Log.d("CreateLMResponse", new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CreateDallalinResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends the forgot-password fields to ApiClient1 without a token. Any non-500 code, 4xx
     * included, reaches the callback, where body() is null for error codes. The caller must check
     * the code, or use isValidResp, before reading the body.
     */
    public void callForgotPassFirebaseAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient1.getClient();
        Call<ForgotPasswordAPIResponseModel> posts = apiInterface.forgot_password_fb(paramsHashMap);
        posts.enqueue(new Callback<ForgotPasswordAPIResponseModel>() {
            @Override
            public void onResponse(Call<ForgotPasswordAPIResponseModel> call, Response<ForgotPasswordAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Goes through getApiClient and sends no Authorization header. The reset reaches ApiClient2
     * when an enterprise_id is stored, and ApiClient otherwise.
     */
    public void callResetPassAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ResetPasswordAPIResponseModel> posts = getApiClient(context).reset_password(paramsHashMap);
        posts.enqueue(new Callback<ResetPasswordAPIResponseModel>() {
            @Override
            public void onResponse(Call<ResetPasswordAPIResponseModel> call, Response<ResetPasswordAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same request map and reply type as callResetPassAPI, but always sent to ApiClient1's
     * reset_password_fb, whatever enterprise_id holds.
     */
    public void callResetPassFirebaseAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient1.getClient();
        Call<ResetPasswordAPIResponseModel> posts = apiInterface.reset_password_fb(paramsHashMap);
        posts.enqueue(new Callback<ResetPasswordAPIResponseModel>() {
            @Override
            public void onResponse(Call<ResetPasswordAPIResponseModel> call, Response<ResetPasswordAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Unlike the two reset wrappers, this one sends the stored token in its header. Its reply is
     * still parsed as ResetPasswordAPIResponseModel, the same type those wrappers use.
     */
    public void callChangePassAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient1.getClient();
        Call<ResetPasswordAPIResponseModel> posts = apiInterface.change_password(getAuthTokenFirebase(context), paramsHashMap);
        posts.enqueue(new Callback<ResetPasswordAPIResponseModel>() {
            @Override
            public void onResponse(Call<ResetPasswordAPIResponseModel> call, Response<ResetPasswordAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends completeTaskModel as the request body to ApiClient1. The same model class is also used
     * as the body of callDeleteCollectionAPI and callArchiveCollectionAPI, so adding a field to it
     * changes all three requests.
     */
    public void callCompleteTaskAPI(final AppCompatActivity context, CompleteTaskModel completeTaskModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        ApiInterface apiInterface = ApiClient1.getClient();
        Call<CompleteTaskResponseModel> posts = apiInterface.complete_task(getAuthTokenFirebase(context), completeTaskModel);
        posts.enqueue(new Callback<CompleteTaskResponseModel>() {
            @Override
            public void onResponse(Call<CompleteTaskResponseModel> call, Response<CompleteTaskResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CompleteTaskResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Chooses between two invited_workspaces overloads. A non-empty email is passed along with the
     * token. null or an empty string selects the form that takes only the token, because
     * TextUtils.isEmpty treats both as empty. For example, email null leads to
     * invited_workspaces(token).
     */
    public void callGetInvitationListAPI(final AppCompatActivity context, String email, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        // Starts as null, but both branches assign it, so enqueue below always has a call object.
        Call<InvitedWorkSpacesAPIResponseModel> posts = null;
        if (!TextUtils.isEmpty(email)) {
            posts = getApiClient(context).invited_workspaces(getAuthToken(context), email);
        } else {
            posts = getApiClient(context).invited_workspaces(getAuthToken(context));
        }
        posts.enqueue(new Callback<InvitedWorkSpacesAPIResponseModel>() {
            @Override
            public void onResponse(Call<InvitedWorkSpacesAPIResponseModel> call, Response<InvitedWorkSpacesAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<InvitedWorkSpacesAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Builds the full URL here and passes it as an argument, instead of letting ApiClient1 form
     * the path. For example, workspaceId w7 gives a URL ending in /workspace/community/w7. The id
     * is joined without encoding, so it has to be safe to use in a path as it is.
     */
    public void callGetMandatoryCommunityAPI(final AppCompatActivity context, String workspaceId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/workspace/community/" + workspaceId;
        Log.d("community_url: ", url);
        Call<MandatoryCommunityResponseModel> posts = ApiClient1.getClient().mandatory_community(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<MandatoryCommunityResponseModel>() {
            @Override
            public void onResponse(Call<MandatoryCommunityResponseModel> call, Response<MandatoryCommunityResponseModel> response) {
                progressUtils.dismissProgressDialog();
                // Logs the parsed body before the code is checked. Error replies therefore log
                // null, because Retrofit gives no body for non-2xx codes.
                Log.d("MandatoryCommunity: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<MandatoryCommunityResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Puts communityId into the query string of a hand-built URL; for example, c9 gives a URL
     * ending in ?communityId=c9. The value is not encoded, so characters such as an ampersand
     * would split the query.
     */
    public void callGetParticularCommunityAPI(final AppCompatActivity context, String communityId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/community?communityId=" + communityId;
        Log.d("community_url: ", url);
        Call<ParticularCommunityResponse> posts = ApiClient1.getClient().get_particular_community(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<ParticularCommunityResponse>() {
            @Override
            public void onResponse(Call<ParticularCommunityResponse> call, Response<ParticularCommunityResponse> response) {
                progressUtils.dismissProgressDialog();
                Log.d("ParticularCommunity: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ParticularCommunityResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes communityId to ApiClient1's delete_group with the bearer header. The reply is parsed
     * as DeleteUserResponseModel, the reply type shared with several other delete and status calls
     * here.
     */
    public void callDeleteGroupAPI(final AppCompatActivity context, String communityId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> posts = ApiClient1.getClient().delete_group(getAuthTokenFirebase(context), communityId);
        posts.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();

                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * dallalinId and workspaceId are passed as separate arguments. Whether each becomes part of
     * the path or a query parameter is set by the get_course_assignees declaration.
     */
    public void callGetCourseAssigneesAPI(final AppCompatActivity context, String dallalinId, String workspaceId, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        // paramsHashMap goes through untouched, so enterprise_id is included only if the caller
        // put it there. The log line below uses the tag MandatoryCommunity, although what it logs
        // is a CourseAssigneesResponseModel.
        progressUtils.showProgressDialog();
        Call<CourseAssigneesResponseModel> posts = ApiClient1.getClient().get_course_assignees(getAuthTokenFirebase(context), dallalinId, workspaceId, paramsHashMap);
        posts.enqueue(new Callback<CourseAssigneesResponseModel>() {
            @Override
            public void onResponse(Call<CourseAssigneesResponseModel> call, Response<CourseAssigneesResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("MandatoryCommunity: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CourseAssigneesResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Builds a URL from collectionId and workspaceId; for example, c1 and w1 give
     * .../collections/c1/dallalin-assignees?workspaceId=w1. Unlike callGetChecklistAPI, the
     * workspace comes from the argument and not from Pref. The reply is parsed as
     * AllMembersResponseModel.
     */
    public void callGetCourseAssigneeIdsAPI(final AppCompatActivity context, String collectionId, String workspaceId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/collections/" + collectionId + "/dallalin-assignees?workspaceId=" + workspaceId;
        Call<AllMembersResponseModel> posts = ApiClient1.getClient().get_course_assigneeIds(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<AllMembersResponseModel>() {
            @Override
            public void onResponse(Call<AllMembersResponseModel> call, Response<AllMembersResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("MandatoryCommunity: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AllMembersResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Example URL for dallalinId "l1" and itemId "i1": .../collections/l1/items/i1. The reply is
     * parsed straight into a StepsModel.
     */
    public void callGetItemDetailAPI(final AppCompatActivity context, String dallalinId, String itemId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        // Both ids are joined without encoding. This URL has no workspaceId query value, unlike
        // the checklist and assignee-id URLs.
        String url = "https://functions.example/api/collections/" + dallalinId + "/items/" + itemId;
        Log.d("item_detail_url: ", url);
        // StepsModel is also the reply type of the item create, update and delete wrappers, so a
        // change to that class affects all four.
        Call<StepsModel> posts = ApiClient1.getClient().get_item_detail(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<StepsModel>() {
            @Override
            public void onResponse(Call<StepsModel> call, Response<StepsModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("MandatoryCommunity: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<StepsModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The workspace id is read from Pref key workSpaceId when this runs. For example, dallalinId
     * d1 with stored w2 gives .../collections/d1?workspaceId=w2. With nothing stored, the URL ends
     * in ?workspaceId= with no value.
     */
    public void callGetChecklistAPI(final Context context, String dallalinId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/collections/" + dallalinId + "?workspaceId=" + Pref.getValue(context, "workSpaceId", "");
        Log.d("checklist_url: ", url);
        Call<ChecklistResponseModel> posts = ApiClient1.getClient().get_checklist(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<ChecklistResponseModel>() {
            @Override
            public void onResponse(Call<ChecklistResponseModel> call, Response<ChecklistResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callGetChecklistAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ChecklistResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Example URL for checklistId "k1", dallalinId "l1" and type "t":
     * .../tasks/checklist/k1?collectionId=l1&type=t. A null argument becomes the text "null" in
     * the URL.
     */
    public void callGetTasksAPI(final Context context, String dallalinId, String checklistId, String type, final ResponseCallBack responseCallBack) {
        // The reply is parsed as ResumeChecklistResponseModel, and the log tag below is the same
        // one callGetChecklistAPI uses, so the two calls show up together in logcat.
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/tasks/checklist/" + checklistId + "?collectionId=" + dallalinId + "&type=" + type;
        Log.d("tasks_url: ", url);
        Call<ResumeChecklistResponseModel> posts = ApiClient1.getClient().get_tasks(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<ResumeChecklistResponseModel>() {
            @Override
            public void onResponse(Call<ResumeChecklistResponseModel> call, Response<ResumeChecklistResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callGetChecklistAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResumeChecklistResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends only checklistId, with the bearer header, to ApiClient1's complete_checklist. No
     * workspace id is added. The log line reuses the callGetChecklistAPI tag.
     */
    public void callCompleteChecklistAPI(final Context context, String checklistId, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CompleteChecklistResponseModel> posts = ApiClient1.getClient().complete_checklist(getAuthTokenFirebase(context), checklistId);
        posts.enqueue(new Callback<CompleteChecklistResponseModel>() {
            @Override
            public void onResponse(Call<CompleteChecklistResponseModel> call, Response<CompleteChecklistResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callGetChecklistAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CompleteChecklistResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes collectionId and hashMap to get_todo_checklist exactly as given. No enterprise_id is
     * merged in here.
     */
    public void callGetToDoChecklistAPI(final Context context, String collectionId, HashMap<String, String> hashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ToDoChecklistResponseModel> posts = ApiClient1.getClient().get_todo_checklist(getAuthTokenFirebase(context), collectionId, hashMap);
        posts.enqueue(new Callback<ToDoChecklistResponseModel>() {
            @Override
            public void onResponse(Call<ToDoChecklistResponseModel> call, Response<ToDoChecklistResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ToDoChecklistResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends sortStepModel for collectionId to ApiClient1's sort_steps with the bearer header. The
     * reply is parsed as SortStepsResponseModel. A 500 ends in the alert without a callback.
     */
    public void callSortStepsAPI(final Context context, String collectionId, SortStepModel sortStepModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<SortStepsResponseModel> posts = ApiClient1.getClient().sort_steps(getAuthTokenFirebase(context), collectionId, sortStepModel);
        posts.enqueue(new Callback<SortStepsResponseModel>() {
            @Override
            public void onResponse(Call<SortStepsResponseModel> call, Response<SortStepsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<SortStepsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Uses the same DeleteBLUserModel body type as callDeleteBLUserAPI. The difference is that
     * this call is keyed by collectionId and sent to delete_course_user.
     */
    public void callDeleteCourseUserAPI(final Context context, String collectionId, DeleteBLUserModel deleteBLUserModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> posts = ApiClient1.getClient().delete_course_user(getAuthTokenFirebase(context), collectionId, deleteBLUserModel);
        posts.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends completeQuestionModel to ApiClient1's complete_question. The reply is parsed as
     * DeleteUserResponseModel, the shared reply type for this group of calls.
     */
    public void callCompleteQuestionAPI(final Context context, CompleteQuestionModel completeQuestionModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> posts = ApiClient1.getClient().complete_question(getAuthTokenFirebase(context), completeQuestionModel);
        posts.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes map straight to ApiClient1's check_result with the bearer header. Nothing is added to
     * the map, and it must already hold every field the server needs.
     */
    public void callCheckResultAPI(final Context context, HashMap<String, String> map, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CheckResultResponseModel> posts = ApiClient1.getClient().check_result(getAuthTokenFirebase(context), map);
        posts.enqueue(new Callback<CheckResultResponseModel>() {
            @Override
            public void onResponse(Call<CheckResultResponseModel> call, Response<CheckResultResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CheckResultResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Keyed by itemId, where callDeleteCourseUserAPI is keyed by collectionId. Both send a
     * DeleteBLUserModel and parse the reply as DeleteUserResponseModel.
     */
    public void callDeleteBLUserAPI(final Context context, String itemId, DeleteBLUserModel deleteBLUserModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> posts = ApiClient1.getClient().delete_BL_user(getAuthTokenFirebase(context), itemId, deleteBLUserModel);
        posts.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The dallalinId and map go to ApiClient1. The favorite state to set is carried in the map.
     */
    public void callSetFavoriteLMAPI(final Context context, String dallalinId, HashMap<String, String> map, final ResponseCallBack responseCallBack) {
        // Reply type is setLMFavoriteResponseModel. A 500 shows the generic alert and skips the
        // callback; every other code is passed on with the dismissed dialog.
        progressUtils.showProgressDialog();
        Call<setLMFavoriteResponseModel> posts = ApiClient1.getClient().set_favorite_LM(getAuthTokenFirebase(context), dallalinId, map);
        posts.enqueue(new Callback<setLMFavoriteResponseModel>() {
            @Override
            public void onResponse(Call<setLMFavoriteResponseModel> call, Response<setLMFavoriteResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<setLMFavoriteResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The request body type is CreateItemResponse, even though it is sent rather than received.
     * The reply is parsed as StepsModel. The same two types are used by the update and delete item
     * wrappers.
     */
    public void callCreateItemAPI(final Context context, String collectionId, CreateItemResponse createItemResponse, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<StepsModel> posts = ApiClient1.getClient().create_item(getAuthTokenFirebase(context), collectionId, createItemResponse);
        posts.enqueue(new Callback<StepsModel>() {
            @Override
            public void onResponse(Call<StepsModel> call, Response<StepsModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<StepsModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same body and reply types as callCreateItemAPI. The added itemId is passed to update_item
     * together with collectionId.
     */
    public void callUpdateItemAPI(final Context context, String collectionId, String itemId, CreateItemResponse createItemResponse, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<StepsModel> posts = ApiClient1.getClient().update_item(getAuthTokenFirebase(context), collectionId, itemId, createItemResponse);
        posts.enqueue(new Callback<StepsModel>() {
            @Override
            public void onResponse(Call<StepsModel> call, Response<StepsModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<StepsModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The reply is parsed as CreateDallalinResponse, the same type callCreateDallaLinAPI uses.
     */
    public void callUpdateDallalinAPI(final Context context, String dallalinId, UpdateCollectionModel updateCollectionModel, final ResponseCallBack responseCallBack) {
        // Sends updateCollectionModel for dallalinId to ApiClient1's update_collection with the
        // bearer header. No workspace or enterprise id is added on this path.
        progressUtils.showProgressDialog();
        Call<CreateDallalinResponse> posts = ApiClient1.getClient().update_collection(getAuthTokenFirebase(context), dallalinId, updateCollectionModel);
        posts.enqueue(new Callback<CreateDallalinResponse>() {
            @Override
            public void onResponse(Call<CreateDallalinResponse> call, Response<CreateDallalinResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CreateDallalinResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Takes a CreateItemResponse as the body, just as create and update do. The reply is again a
     * StepsModel, so the three item calls can share one parser on the caller's side.
     */
    public void callDeleteItemAPI(final Context context, String collectionId, CreateItemResponse createItemResponse, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<StepsModel> posts = ApiClient1.getClient().delete_items(getAuthTokenFirebase(context), collectionId, createItemResponse);
        posts.enqueue(new Callback<StepsModel>() {
            @Override
            public void onResponse(Call<StepsModel> call, Response<StepsModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<StepsModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Goes through getApiClient and getAuthToken rather than ApiClient1, so the step delete
     * follows the enterprise switch. paramsHashMap is sent as given, without addEnterprisePayload.
     */
    public void callDeleteStepAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> posts = getApiClient(context).delete_step(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same routing as callDeleteStepAPI, through getApiClient, with no enterprise_id merged in.
     * The reply is parsed as DuplicateStepResponseModel.
     */
    public void callDuplicateStepAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DuplicateStepResponseModel> posts = getApiClient(context).duplicate_step(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<DuplicateStepResponseModel>() {
            @Override
            public void onResponse(Call<DuplicateStepResponseModel> call, Response<DuplicateStepResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DuplicateStepResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes collectionId and paramsHashMap to ApiClient1's get_assignees with the bearer header.
     * The map is not changed.
     */
    public void callGetAssigneesAPI(final Context context, String collectionId, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<AssigneesResponseModel> posts = ApiClient1.getClient().get_assignees(getAuthTokenFirebase(context), collectionId, paramsHashMap);
        posts.enqueue(new Callback<AssigneesResponseModel>() {
            @Override
            public void onResponse(Call<AssigneesResponseModel> call, Response<AssigneesResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AssigneesResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Routed through getApiClient but authorised with getAuthTokenFirebase. Since both token
     * helpers build the same string, the header matches what the other getApiClient calls send.
     * The reply is parsed as WorkspacePermissionResponseModel.
     */
    public void callAddUsersAPI(final Context context, AddUserModel addUserModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<WorkspacePermissionResponseModel> posts = getApiClient(context).add_user(getAuthTokenFirebase(context), addUserModel);
        posts.enqueue(new Callback<WorkspacePermissionResponseModel>() {
            @Override
            public void onResponse(Call<WorkspacePermissionResponseModel> call, Response<WorkspacePermissionResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkspacePermissionResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Also pairs getApiClient with getAuthTokenFirebase. paramsHashMap is sent unchanged, and the
     * reply is ValidateEmailResponseModel.
     */
    public void callValidateEmailAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ValidateEmailResponseModel> posts = getApiClient(context).validate_email(getAuthTokenFirebase(context), paramsHashMap);
        posts.enqueue(new Callback<ValidateEmailResponseModel>() {
            @Override
            public void onResponse(Call<ValidateEmailResponseModel> call, Response<ValidateEmailResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ValidateEmailResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends assignUserBLModel to ApiClient1's assign_user_BL with the bearer header. The reply is
     * parsed as AssignUserResponseModel.
     */
    public void callAssignUsertoBLAPI(final Context context, AssignUserBLModel assignUserBLModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<AssignUserResponseModel> posts = ApiClient1.getClient().assign_user_BL(getAuthTokenFirebase(context), assignUserBLModel);
        posts.enqueue(new Callback<AssignUserResponseModel>() {
            @Override
            public void onResponse(Call<AssignUserResponseModel> call, Response<AssignUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AssignUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends resetModel to ApiClient1's reset_duedate. A 500 shows the generic alert. Other codes
     * reach the callback as ResetDueDateResponseModel responses.
     */
    public void callResetDueDateAPI(final Context context, ResetModel resetModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ResetDueDateResponseModel> posts = ApiClient1.getClient().reset_duedate(getAuthTokenFirebase(context), resetModel);
        posts.enqueue(new Callback<ResetDueDateResponseModel>() {
            @Override
            public void onResponse(Call<ResetDueDateResponseModel> call, Response<ResetDueDateResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ResetDueDateResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes communityId and paramsHashMap to ApiClient1's invitation_community. The parsed body
     * is logged before the code check, so error replies log null.
     */
    public void callCommunityInvitationsAPI(final AppCompatActivity context, String communityId, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CommunityInvitationsResponseModel> posts = ApiClient1.getClient().invitation_community(getAuthTokenFirebase(context), communityId, paramsHashMap);
        posts.enqueue(new Callback<CommunityInvitationsResponseModel>() {
            @Override
            public void onResponse(Call<CommunityInvitationsResponseModel> call, Response<CommunityInvitationsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("CommunityInvitations: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommunityInvitationsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The runDallaLinModel is sent as the body for the given dallalinId.
     */
    public void callRunChecklistAPI(final AppCompatActivity context, String dallalinId, RunDallaLinModel runDallaLinModel, final ResponseCallBack responseCallBack) {
        // The parsed body is logged before the 500 check. Non-500 replies, including 4xx with a
        // null body, reach the callback.
        progressUtils.showProgressDialog();
        Call<RunChecklistResponseModel> posts = ApiClient1.getClient().run_checklist(getAuthTokenFirebase(context), dallalinId, runDallaLinModel);
        posts.enqueue(new Callback<RunChecklistResponseModel>() {
            @Override
            public void onResponse(Call<RunChecklistResponseModel> call, Response<RunChecklistResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callRunChecklistAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<RunChecklistResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Accepts a workspace invitation through getApiClient with getAuthToken, so it follows the
     * enterprise switch. paramsHashMap is not given an enterprise_id here.
     */
    public void callAcceptInvitationListAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<AcceptInvitedWorkSpacesAPIResponseModel> posts = getApiClient(context).accept_workspaces_invitation(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<AcceptInvitedWorkSpacesAPIResponseModel>() {
            @Override
            public void onResponse(Call<AcceptInvitedWorkSpacesAPIResponseModel> call, Response<AcceptInvitedWorkSpacesAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AcceptInvitedWorkSpacesAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The community counterpart of callAcceptInvitationListAPI. It goes to ApiClient1's
     * accept_community_invitation whatever the enterprise setting.
     */
    public void callAcceptCommunityListAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<AcceptInvitedCommunityAPIResponseModel> posts = ApiClient1.getClient().accept_community_invitation(getAuthTokenFirebase(context), paramsHashMap);
        posts.enqueue(new Callback<AcceptInvitedCommunityAPIResponseModel>() {
            @Override
            public void onResponse(Call<AcceptInvitedCommunityAPIResponseModel> call, Response<AcceptInvitedCommunityAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AcceptInvitedCommunityAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Uses CompleteTaskModel as the body for a collection delete, the same class
     * callCompleteTaskAPI and callArchiveCollectionAPI send. The reply is parsed as
     * DeleteCollectionResponse.
     */
    public void callDeleteCollectionAPI(final AppCompatActivity context, CompleteTaskModel deleteCollection, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteCollectionResponse> posts = ApiClient1.getClient().delete_collection(getAuthTokenFirebase(context), deleteCollection);
        posts.enqueue(new Callback<DeleteCollectionResponse>() {
            @Override
            public void onResponse(Call<DeleteCollectionResponse> call, Response<DeleteCollectionResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteCollectionResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same body class as the delete call above, sent to archive_collection. The reply is parsed as
     * ArchiveCollectionResponse.
     */
    public void callArchiveCollectionAPI(final AppCompatActivity context, CompleteTaskModel archiveCollection, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ArchiveCollectionResponse> posts = ApiClient1.getClient().archive_collection(getAuthTokenFirebase(context), archiveCollection);
        posts.enqueue(new Callback<ArchiveCollectionResponse>() {
            @Override
            public void onResponse(Call<ArchiveCollectionResponse> call, Response<ArchiveCollectionResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ArchiveCollectionResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Builds its own request map: enterprise_id first, when one is stored, then email when it is
     * non-empty. For example, with enterprise e1 stored and a given email, the map holds both
     * keys. With neither, an empty map is sent.
     */
    public void callGetJoinedWorkSpacesListAPI(final AppCompatActivity context, String email, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<JoinedWorkSpacesAPIResponseModel> posts = null;
        // A fresh map on every call, so nothing from an earlier request is carried over.
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        addEnterprisePayload(context, paramsHashMap);
        if (!TextUtils.isEmpty(email)) {
            paramsHashMap.put("email", email);
            posts = getApiClient(context).joined_workspaces(getAuthToken(context), paramsHashMap);
        } else {
            // The same call as in the branch above. The two branches differ only in whether email
            // was put into the map.
            posts = getApiClient(context).joined_workspaces(getAuthToken(context), paramsHashMap);
        }

        posts.enqueue(new Callback<JoinedWorkSpacesAPIResponseModel>() {
            @Override
            public void onResponse(Call<JoinedWorkSpacesAPIResponseModel> call, Response<JoinedWorkSpacesAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                // Logs the parsed body before the code check, which prints null for non-2xx
                // replies.
                Log.d("JoinedWorkSpacesRes: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<JoinedWorkSpacesAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends the caller's paramsHashMap unchanged through getApiClient. No enterprise_id is merged
     * in, unlike the joined-workspaces call.
     */
    public void callGetSeeWorkSpacesYouCanJoinListAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<SeeWorkspaceYouCanJoinResponseModel> posts = getApiClient(context).see_workspaces_you_can_join(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<SeeWorkspaceYouCanJoinResponseModel>() {
            @Override
            public void onResponse(Call<SeeWorkspaceYouCanJoinResponseModel> call, Response<SeeWorkspaceYouCanJoinResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<SeeWorkspaceYouCanJoinResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Despite its name, paramsHashMap is a LaunchWorkspaceModel. It is changed in place with the
     * stored enterprise_id before sending, so the caller's object keeps that value afterwards.
     * With none stored, its enterprise field is left as it was.
     */
    public void callLaunchWorkSpacesListAPI(final AppCompatActivity context, LaunchWorkspaceModel paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            paramsHashMap.setEnterprise_id(Pref.getValue(context, "enterprise_id", ""));
        }
        Call<LaunchedWorkSpacesAPIResponseModel> posts = getApiClient(context).launch_workspaces(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<LaunchedWorkSpacesAPIResponseModel>() {
            @Override
            public void onResponse(Call<LaunchedWorkSpacesAPIResponseModel> call, Response<LaunchedWorkSpacesAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callLaunchWorkSpaces: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<LaunchedWorkSpacesAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * addEnterprisePayload changes the caller's map before sending. A map reused for a later
     * request still carries enterprise_id.
     */
    public void callGetAnswerAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<GetAnswerResponseModel> posts = getApiClient(context).get_answer(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<GetAnswerResponseModel>() {
            @Override
            public void onResponse(Call<GetAnswerResponseModel> call, Response<GetAnswerResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callGetAnswerAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<GetAnswerResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Despite its name, paramsHashMap is a DefaultWorkspaceModel sent as the body. The call goes
     * through getApiClient with the getAuthTokenFirebase header, and the reply is parsed as
     * DeleteUserResponseModel.
     */
    public void callMakeDefaultWSAPI(final AppCompatActivity context, DefaultWorkspaceModel paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DeleteUserResponseModel> posts = getApiClient(context).make_default_ws(getAuthTokenFirebase(context), paramsHashMap);
        posts.enqueue(new Callback<DeleteUserResponseModel>() {
            @Override
            public void onResponse(Call<DeleteUserResponseModel> call, Response<DeleteUserResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callMakeDefaultWSAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap as given through getApiClient. The parsed body is logged before the code
     * check.
     */
    public void callGetActiveWorkSpacesListAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ActiveWorkSpacesAPIResponseModel> posts = getApiClient(context).active_workspaces(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<ActiveWorkSpacesAPIResponseModel>() {
            @Override
            public void onResponse(Call<ActiveWorkSpacesAPIResponseModel> call, Response<ActiveWorkSpacesAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("ActiveWorkspace: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ActiveWorkSpacesAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Takes no request data besides the token header. The interface, and so the server, is chosen
     * by getApiClient from the stored enterprise_id.
     */
    public void callGetVerifiedEmailsListAPI(final AppCompatActivity context, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<VerifiedEmailsListAPIResponseModel> posts = getApiClient(context).get_verified_emails_list(getAuthToken(context));
        posts.enqueue(new Callback<VerifiedEmailsListAPIResponseModel>() {
            @Override
            public void onResponse(Call<VerifiedEmailsListAPIResponseModel> call, Response<VerifiedEmailsListAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<VerifiedEmailsListAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * role is passed apart from the body model. Its placement in the request is set by
     * get_dallalin_list.
     */
    public void callGetDallaLinListAPI(final Context context, String role, DallalinDataModel getDallalinDataModel, final ResponseCallBack responseCallBack) {
        // ApiClient1 is used whatever the enterprise setting. A 500 alerts without calling back,
        // and other codes pass through.
        progressUtils.showProgressDialog();
        Call<DallaLinListResponseModel> posts = ApiClient1.getClient().get_dallalin_list(getAuthTokenFirebase(context), role, getDallalinDataModel);
        posts.enqueue(new Callback<DallaLinListResponseModel>() {
            @Override
            public void onResponse(Call<DallaLinListResponseModel> call, Response<DallaLinListResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DallaLinListResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * limit is passed apart from the body model, just as role is in callGetDallaLinListAPI, and
     * goes to get_archived_list. The reply shares DallaLinListResponseModel with the list and
     * favorite calls.
     */
    public void callGetArchivedListAPI(final Context context, String limit, DallalinDataModel getArchivedDataModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<DallaLinListResponseModel> posts = ApiClient1.getClient().get_archived_list(getAuthTokenFirebase(context), limit, getArchivedDataModel);
        posts.enqueue(new Callback<DallaLinListResponseModel>() {
            @Override
            public void onResponse(Call<DallaLinListResponseModel> call, Response<DallaLinListResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DallaLinListResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Has the same shape as callGetDallaLinListAPI, with role passed alongside the body.
     */
    public void callGetFavoriteListAPI(final Context context, String role, DallalinDataModel getFavoriteDataModel, final ResponseCallBack responseCallBack) {
        // The reply type DallaLinListResponseModel is shared with callGetDallaLinListAPI and
        // callGetArchivedListAPI, so one adapter can display all three lists.
        progressUtils.showProgressDialog();
        Call<DallaLinListResponseModel> posts = ApiClient1.getClient().get_favorite_list(getAuthTokenFirebase(context), role, getFavoriteDataModel);
        posts.enqueue(new Callback<DallaLinListResponseModel>() {
            @Override
            public void onResponse(Call<DallaLinListResponseModel> call, Response<DallaLinListResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<DallaLinListResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Appends task_id to the completed-task path without encoding; for example, t5 gives a URL
     * ending in /tasks/completed-task/t5. The reply is parsed as CompletedTaskResponseModel.
     */
    public void callGetCompletedTasksAPI(final Context context, String task_id, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/tasks/completed-task/" + task_id;
        Call<CompletedTaskResponseModel> posts = ApiClient1.getClient().get_completed_task(getAuthTokenFirebase(context), url);
        posts.enqueue(new Callback<CompletedTaskResponseModel>() {
            @Override
            public void onResponse(Call<CompletedTaskResponseModel> call, Response<CompletedTaskResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CompletedTaskResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Has two request shapes. If the map has a display_picture key, its value is parsed as a Uri
     * and sent as multipart together with the email, name, current_workspace_id and enterprise_id
     * entries. Without that key, the map itself is sent after addEnterprisePayload. The two
     * branches handle a 500 differently: multipart passes it to the callback, while the map form
     * drops it silently.
     */
    public void callCreateWorkSpaceAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        if (paramsHashMap.containsKey("display_picture")) {
            progressUtils.showProgressDialog();
            Uri uri = Uri.parse(paramsHashMap.get("display_picture"));
            try {
                // If FileUtil.from or a part build fails, control goes to the catch below. No
                // request is sent and the dialog stays shown.
                File file = FileUtil.from(context, uri);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("display_picture", file.getName(), requestFile);
                // Each of these map values must be non-null, because RequestBody.create rejects
                // null strings. On this branch enterprise_id comes from the map, not from Pref.
                RequestBody email = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("email"));
                RequestBody workshopName = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("name"));
                RequestBody currentWorkshop = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("current_workspace_id"));
                RequestBody enterprise_id = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("enterprise_id"));
                // postal and primaryColorCode are sent as empty text parts rather than left out,
                // so the multipart form on this branch has these fields every time.
                RequestBody postal = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                RequestBody primaryColorCode = RequestBody.create(MediaType.parse("multipart/form-data"), "");

                getApiClient(context).create_workspace(getAuthToken(context), email, workshopName, currentWorkshop, enterprise_id, postal, primaryColorCode, part).enqueue(new Callback<CreateWorkSpaceAPIResponseModel>() {
                    @Override
                    public void onResponse(Call<CreateWorkSpaceAPIResponseModel> call, Response<CreateWorkSpaceAPIResponseModel> response) {
                        // No 500 check on this branch: every HTTP reply, a 500 included, is handed
                        // to the callback after the dismiss.
                        progressUtils.dismissProgressDialog();
                        responseCallBack.onResponse(response);
                    }

                    @Override
                    public void onFailure(Call<CreateWorkSpaceAPIResponseModel> call, Throwable t) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showSimpleAlert(context, true,
                                "Error", context.getString(R.string.response_error));
                    }
                });
            } catch (IOException e) {
                // Only IOException is caught. The dialog shown above stays up, and
                // responseCallBack is not called.
                e.printStackTrace();
            }
        } else {
            progressUtils.showProgressDialog();
            // Only the map branch merges the stored enterprise_id into the caller's map. The
            // multipart branch relies on the caller having put it in.
            addEnterprisePayload(context, paramsHashMap);
            Call<CreateWorkSpaceAPIResponseModel> posts = getApiClient(context).create_workspace(getAuthToken(context), paramsHashMap);
            posts.enqueue(new Callback<CreateWorkSpaceAPIResponseModel>() {
                @Override
                public void onResponse(Call<CreateWorkSpaceAPIResponseModel> call, Response<CreateWorkSpaceAPIResponseModel> response) {
                    progressUtils.dismissProgressDialog();
                    // A 500 on this branch is dropped with no alert and no callback, so the caller
                    // sees nothing.
                    if (response.code() != 500) {
                        responseCallBack.onResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<CreateWorkSpaceAPIResponseModel> call, Throwable t) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                }
            });
        }
    }

    /**
     * Same two-branch shape as callCreateWorkSpaceAPI, keyed on display_picture. The multipart
     * branch reads who_can_join, do_not_disturb, workspace_id, del_image and name from the map,
     * and takes enterprise_id from Pref. The map branch sends paramsHashMap with the stored
     * enterprise_id merged in. Again only the map branch filters out 500.
     */
    public void callManageWorkSpaceAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        if (paramsHashMap.containsKey("display_picture")) {
            progressUtils.showProgressDialog();
            Uri uri = Uri.parse(paramsHashMap.get("display_picture"));
            try {
                File file = FileUtil.from(context, uri);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("display_picture", file.getName(), requestFile);
                RequestBody who_can_join = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("who_can_join"));
                RequestBody do_not_disturb = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("do_not_disturb"));
                RequestBody work_id = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("workspace_id"));
                RequestBody delImage = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("del_image"));
                RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), paramsHashMap.get("name"));
                // Unlike callCreateWorkSpaceAPI, enterprise_id here comes from Pref. With nothing
                // stored, it is sent as an empty text part instead of being left out.
                RequestBody enterprise_id = RequestBody.create(MediaType.parse("multipart/form-data"), Pref.getValue(context, "enterprise_id", ""));
                RequestBody postal = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                // The RequestBody arguments go in manage_workspace's declared order: who_can_join,
                // name, do_not_disturb, work_id, enterprise_id, postal, delImage, then the file
                // part. Swapping two of them still compiles.
                getApiClient(context).manage_workspace(getAuthToken(context), who_can_join, name, do_not_disturb, work_id, enterprise_id, postal, delImage, part).enqueue(new Callback<ManageWorkspaceResponseModel>() {
                    @Override
                    public void onResponse(Call<ManageWorkspaceResponseModel> call, Response<ManageWorkspaceResponseModel> response) {
                        // Logs the parsed body, which is null for non-2xx codes, before the
                        // dismiss. The callback then runs for every code, 500 included.
                        LogM.e("SpinnerData: " + new Gson().toJson(response.body()));
                        progressUtils.dismissProgressDialog();
                        responseCallBack.onResponse(response);
                    }

                    @Override
                    public void onFailure(Call<ManageWorkspaceResponseModel> call, Throwable t) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showSimpleAlert(context, true,
                                "Error", context.getString(R.string.response_error));
                    }
                });
            } catch (IOException e) {
                // An IOException while reading the picture leaves the dialog showing, with no
                // alert and no callback.
                e.printStackTrace();
            }
        } else {
            progressUtils.showProgressDialog();
            // Changes the caller's map by adding the stored enterprise_id before sending.
            addEnterprisePayload(context, paramsHashMap);
            getApiClient(context).manage_workspace(getAuthToken(context), paramsHashMap).enqueue(new Callback<ManageWorkspaceResponseModel>() {
                @Override
                public void onResponse(Call<ManageWorkspaceResponseModel> call, Response<ManageWorkspaceResponseModel> response) {
                    progressUtils.dismissProgressDialog();
                    LogM.e("SpinnerData1: " + new Gson().toJson(response.body()));
                    // A 500 here only dismisses the dialog; the caller gets neither an alert nor a
                    // callback.
                    if (response.code() != 500) {
                        responseCallBack.onResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<ManageWorkspaceResponseModel> call, Throwable t) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                }
            });
        }
    }

    /**
     * Sends paramsHashMap unchanged through getApiClient with getAuthToken. The reply is parsed as
     * AddEmailInWorkSpaceAPIResponseModel.
     */
    public void callCreateAndSendConfirmationAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<AddEmailInWorkSpaceAPIResponseModel> posts = getApiClient(context).create_and_send_confirmation(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<AddEmailInWorkSpaceAPIResponseModel>() {
            @Override
            public void onResponse(Call<AddEmailInWorkSpaceAPIResponseModel> call, Response<AddEmailInWorkSpaceAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AddEmailInWorkSpaceAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same routing as the confirmation call above. The reply is parsed as
     * InviteUserToJoinWorkSpaceAPIResponseModel.
     */
    public void callInviteEmailAddressAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<InviteUserToJoinWorkSpaceAPIResponseModel> posts = getApiClient(context).invite_user_to_join_workspace(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<InviteUserToJoinWorkSpaceAPIResponseModel>() {
            @Override
            public void onResponse(Call<InviteUserToJoinWorkSpaceAPIResponseModel> call, Response<InviteUserToJoinWorkSpaceAPIResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<InviteUserToJoinWorkSpaceAPIResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends questionsModel through getApiClient. The reply type is CommonResponse itself, so a
     * Response from this call can be passed to isValidResp without any cast issue.
     */
    public void callAskQuestionAPI(final AppCompatActivity context, QuestionsModel questionsModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CommonResponse> posts = getApiClient(context).ask_question(getAuthToken(context), questionsModel);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    // Logged only on the non-500 path, after the 500 branch has been ruled out.
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap unchanged through getApiClient. The parsed body is logged on non-500
     * replies before the callback runs.
     */
    public void callGetUserProfileAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<UserProfileResponseModel> posts = getApiClient(context).user_profile(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<UserProfileResponseModel>() {
            @Override
            public void onResponse(Call<UserProfileResponseModel> call, Response<UserProfileResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends only the bearer header to ApiClient1's get_social_token. It takes no parameters, and a
     * 500 ends in the generic alert.
     */
    public void GetSocialTokenAPI(final Context context, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<SocialTokenResponseModel> posts = ApiClient1.getClient().get_social_token(getAuthTokenFirebase(context));
        posts.enqueue(new Callback<SocialTokenResponseModel>() {
            @Override
            public void onResponse(Call<SocialTokenResponseModel> call, Response<SocialTokenResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<SocialTokenResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Despite its name, this calls start_session and parses a StartSessionResponseModel. It always
     * uses ApiClient directly, so a stored enterprise_id does not route it to ApiClient2.
     */
    public void callGetUserProfileAPILogin(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<StartSessionResponseModel> posts = ApiClient.getClient().start_session(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<StartSessionResponseModel>() {
            @Override
            public void onResponse(Call<StartSessionResponseModel> call, Response<StartSessionResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<StartSessionResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * isFollowers picks the endpoint: true gives follower_users and false gives following_users.
     * Both take the same map and share one reply type, so the caller reads either list the same
     * way.
     */
    public void callGetFollowersFollowingAPI(final Context context, HashMap<String, String> paramsHashMap, boolean isFollowers, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<FollowersFollowingListResponseModel> posts;
        if (isFollowers) {
            posts = getApiClient(context).follower_users(getAuthToken(context), paramsHashMap);
        } else {
            posts = getApiClient(context).following_users(getAuthToken(context), paramsHashMap);
        }
        posts.enqueue(new Callback<FollowersFollowingListResponseModel>() {
            @Override
            public void onResponse(Call<FollowersFollowingListResponseModel> call, Response<FollowersFollowingListResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<FollowersFollowingListResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes paramsHashMap through getApiClient without changing it. The counts come back as
     * NotificationCountResponseModel.
     */
    public void callGetUserNotificationCountsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<NotificationCountResponseModel> posts = getApiClient(context).notification_counts(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<NotificationCountResponseModel>() {
            @Override
            public void onResponse(Call<NotificationCountResponseModel> call, Response<NotificationCountResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<NotificationCountResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Does not show the progress dialog. It still calls dismissProgressDialog on a 500 or a
     * failure, which affects any dialog another call through this instance has open. Non-500
     * replies reach the callback.
     */
    public void callFollowUserProfileAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        Call<FollowUserProfileResponseModel> posts = getApiClient(context).follow_unfollow(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<FollowUserProfileResponseModel>() {
            @Override
            public void onResponse(Call<FollowUserProfileResponseModel> call, Response<FollowUserProfileResponseModel> response) {
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<FollowUserProfileResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Adds the stored enterprise_id to the caller's map before sending. The reply is parsed as
     * CreateTopicResponseModel.
     */
    public void callCreateTopicAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CreateTopicResponseModel> posts = getApiClient(context).create_topic(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CreateTopicResponseModel>() {
            @Override
            public void onResponse(Call<CreateTopicResponseModel> call, Response<CreateTopicResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CreateTopicResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Here a 500 is not intercepted. Both branches call back, with the 500 path only skipping the
     * log line, so the caller must handle a 500 itself, and no alert is shown.
     */
    public void callWorkSpaceQuestionsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<WorkSpaceQuestionsResponseModel> posts = getApiClient(context).workspace_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<WorkSpaceQuestionsResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceQuestionsResponseModel> call, Response<WorkSpaceQuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    responseCallBack.onResponse(response);
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceQuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same 500 handling as callWorkSpaceQuestionsAPI, but it first merges enterprise_id into the
     * map and calls community_questions.
     */
    public void callCommunityQuestionsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<WorkSpaceQuestionsResponseModel> posts = getApiClient(context).community_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<WorkSpaceQuestionsResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceQuestionsResponseModel> call, Response<WorkSpaceQuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    responseCallBack.onResponse(response);
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceQuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends exploreRequestModel to LM_assign_users through getApiClient. The reply shares
     * WorkSpaceProfilesResponseModel with callWorkSpaceProfilesAPI.
     */
    public void callLMUsersAPI(final Context context, ExploreRequestModel exploreRequestModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<WorkSpaceProfilesResponseModel> posts = getApiClient(context).LM_assign_users(getAuthToken(context), exploreRequestModel);
        posts.enqueue(new Callback<WorkSpaceProfilesResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceProfilesResponseModel> call, Response<WorkSpaceProfilesResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceProfilesResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same body and reply types as callLMUsersAPI, sent to workspace_profiles.
     */
    public void callWorkSpaceProfilesAPI(final Context context, ExploreRequestModel exploreRequestModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<WorkSpaceProfilesResponseModel> posts = getApiClient(context).workspace_profiles(getAuthToken(context), exploreRequestModel);
        posts.enqueue(new Callback<WorkSpaceProfilesResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceProfilesResponseModel> call, Response<WorkSpaceProfilesResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceProfilesResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Passes paramsHashMap through getApiClient without adding enterprise_id. The reply is parsed
     * as BlockedProfilesResponseModel.
     */
    public void callBlockedProfilesAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<BlockedProfilesResponseModel> posts = getApiClient(context).blocked_profiles(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<BlockedProfilesResponseModel>() {
            @Override
            public void onResponse(Call<BlockedProfilesResponseModel> call, Response<BlockedProfilesResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<BlockedProfilesResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * A single call, block_unblock_profile, serves both directions. What it does is decided by the
     * contents of paramsHashMap, which is sent unchanged.
     */
    public void callBlockUnblockProfilesAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<BlockUnblockProfileResponseModel> posts = getApiClient(context).block_unblock_profile(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<BlockUnblockProfileResponseModel>() {
            @Override
            public void onResponse(Call<BlockUnblockProfileResponseModel> call, Response<BlockUnblockProfileResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<BlockUnblockProfileResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap unchanged to workspace_remove_profile. The reply is parsed as
     * WorkSpaceRemoveProfilesResponseModel.
     */
    public void callWorkSpaceRemoveProfileAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<WorkSpaceRemoveProfilesResponseModel> posts = getApiClient(context).workspace_remove_profile(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<WorkSpaceRemoveProfilesResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceRemoveProfilesResponseModel> call, Response<WorkSpaceRemoveProfilesResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceRemoveProfilesResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The reply is a plain CommonResponse, so a Response from this call can go straight to
     * isValidResp. No enterprise_id is merged in, unlike the topic, answer and question favorite
     * calls.
     */
    public void callFavoriteProfilesAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CommonResponse> posts = getApiClient(context).favorite_profiles(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends exploreRequestModel to workspace_topics. The same request model class is used for the
     * profile, question-list and answer calls.
     */
    public void callWorkSpaceTopicsAPI(final Context context, ExploreRequestModel exploreRequestModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<TopicsListResponseModel> posts = getApiClient(context).workspace_topics(getAuthToken(context), exploreRequestModel);
        posts.enqueue(new Callback<TopicsListResponseModel>() {
            @Override
            public void onResponse(Call<TopicsListResponseModel> call, Response<TopicsListResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<TopicsListResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Calls topic_questions, and the reply is parsed as TopicWiseAnswersResponseModel.
     */
    public void callTopicWiseAnswersAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<TopicWiseAnswersResponseModel> posts = getApiClient(context).topic_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<TopicWiseAnswersResponseModel>() {
            @Override
            public void onResponse(Call<TopicWiseAnswersResponseModel> call, Response<TopicWiseAnswersResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<TopicWiseAnswersResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the caller's map, then calls favorite_topics. The reply is
     * CommonResponse.
     */
    public void callFavoriteTopicsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CommonResponse> posts = getApiClient(context).favorite_topics(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Logs the parsed body twice on non-500 replies: first with Log.d before the check, then with
     * LogM.e.
     */
    public void callQuestionsListAPI(final Context context, ExploreRequestModel exploreRequestModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<QuestionsResponseModel> posts = getApiClient(context).questions_list(getAuthToken(context), exploreRequestModel);
        posts.enqueue(new Callback<QuestionsResponseModel>() {
            @Override
            public void onResponse(Call<QuestionsResponseModel> call, Response<QuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callQuestionsListAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<QuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Shares the QuestionsResponseModel reply type and the log tag with callQuestionsListAPI, but
     * sends a map to ask_questions_list.
     */
    public void callAskQuestionsListAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<QuestionsResponseModel> posts = getApiClient(context).ask_questions_list(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<QuestionsResponseModel>() {
            @Override
            public void onResponse(Call<QuestionsResponseModel> call, Response<QuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("callQuestionsListAPI: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<QuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends exploreRequestModel to workspace_answers through getApiClient. The reply is parsed as
     * WorkSpaceAnswersResponseModel.
     */
    public void callWorkSpaceAnswersAPI(final Context context, ExploreRequestModel exploreRequestModel, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<WorkSpaceAnswersResponseModel> posts = getApiClient(context).workspace_answers(getAuthToken(context), exploreRequestModel);
        posts.enqueue(new Callback<WorkSpaceAnswersResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceAnswersResponseModel> call, Response<WorkSpaceAnswersResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceAnswersResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the caller's map before favorite_answers. The reply is
     * CommonResponse.
     */
    public void callFavoriteAnswersAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CommonResponse> posts = getApiClient(context).favorite_answers(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The question counterpart of callFavoriteAnswersAPI, with the same enterprise merge and reply
     * type.
     */
    public void callFavoriteQuestionsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CommonResponse> posts = getApiClient(context).favorite_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the map, then calls upvote_answers. The reply is parsed as
     * UpVoteAnswerResponseModel.
     */
    public void callUpVoteAnswersAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<UpVoteAnswerResponseModel> posts = getApiClient(context).upvote_answers(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<UpVoteAnswerResponseModel>() {
            @Override
            public void onResponse(Call<UpVoteAnswerResponseModel> call, Response<UpVoteAnswerResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<UpVoteAnswerResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same flow as callUpVoteAnswersAPI, but sent to upvote_questions and parsed as
     * UpvoteQuestionResponseModel.
     */
    public void callUpVoteQuestionsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<UpvoteQuestionResponseModel> posts = getApiClient(context).upvote_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<UpvoteQuestionResponseModel>() {
            @Override
            public void onResponse(Call<UpvoteQuestionResponseModel> call, Response<UpvoteQuestionResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<UpvoteQuestionResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap unchanged to profile_questions. The reply is parsed as
     * ProfilesQuestionsResponseModel.
     */
    public void callProfileQuestionsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ProfilesQuestionsResponseModel> posts = getApiClient(context).profile_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<ProfilesQuestionsResponseModel>() {
            @Override
            public void onResponse(Call<ProfilesQuestionsResponseModel> call, Response<ProfilesQuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ProfilesQuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap unchanged to you_asked_questions. The reply is parsed as
     * YouAskedQuestionsResponseModel.
     */
    public void callYouAskedQuestionsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<YouAskedQuestionsResponseModel> posts = getApiClient(context).you_asked_questions(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<YouAskedQuestionsResponseModel>() {
            @Override
            public void onResponse(Call<YouAskedQuestionsResponseModel> call, Response<YouAskedQuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<YouAskedQuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the caller's map before answer_of_question. The parsed body is
     * logged before the code check.
     */
    public void callGetAnswerDetailsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<AnswerOfQuestionResponseModel> posts = getApiClient(context).answer_of_question(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<AnswerOfQuestionResponseModel>() {
            @Override
            public void onResponse(Call<AnswerOfQuestionResponseModel> call, Response<AnswerOfQuestionResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("AnswerOfQuestionResp: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AnswerOfQuestionResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same request map handling as callGetAnswerDetailsAPI, but it calls answer_of_question_new
     * and parses AnswerResponseModelNew. Callers pick the pair whose reply model they read.
     */
    public void callGetAnswerDetailsAPINew
            (final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<AnswerResponseModelNew> posts = getApiClient(context).answer_of_question_new(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<AnswerResponseModelNew>() {
            @Override
            public void onResponse(Call<AnswerResponseModelNew> call, Response<AnswerResponseModelNew> response) {
                progressUtils.dismissProgressDialog();
                Log.d("onResponse: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<AnswerResponseModelNew> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the map, then calls create_comment. The reply is parsed as
     * CreateCommentResponseModel.
     */
    public void callCreateCommentAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CreateCommentResponseModel> posts = getApiClient(context).create_comment(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CreateCommentResponseModel>() {
            @Override
            public void onResponse(Call<CreateCommentResponseModel> call, Response<CreateCommentResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CreateCommentResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the map before get_comments. Reusing the same map for paging keeps
     * the key in it.
     */
    public void callGetCommentsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CommentsResponseModel> posts = getApiClient(context).get_comments(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommentsResponseModel>() {
            @Override
            public void onResponse(Call<CommentsResponseModel> call, Response<CommentsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommentsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the map, then calls destroy_answer. The reply is CommonResponse.
     */
    public void callDeleteAnswerAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CommonResponse> posts = getApiClient(context).destroy_answer(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Same flow as callDeleteAnswerAPI, but sent to destroy_single_answer.
     */
    public void callDeleteSingleAnswerAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CommonResponse> posts = getApiClient(context).destroy_single_answer(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * The notification list is parsed as SomeOneAskedMeResponseModel. The body is logged twice on
     * non-500 replies.
     */
    public void callGetNotificationsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<SomeOneAskedMeResponseModel> posts = getApiClient(context).notifications(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<SomeOneAskedMeResponseModel>() {
            @Override
            public void onResponse(Call<SomeOneAskedMeResponseModel> call, Response<SomeOneAskedMeResponseModel> response) {
                progressUtils.dismissProgressDialog();
                Log.d("Noti onResponse: ", new Gson().toJson(response.body()));
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<SomeOneAskedMeResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    public void callGetTodoListAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<ToDoResponseModel> posts = getApiClient(context).todo_list(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<ToDoResponseModel>() {
            @Override
            public void onResponse(Call<ToDoResponseModel> call, Response<ToDoResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<ToDoResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the map, then calls create_step through getApiClient. Note that
     * the step delete and duplicate wrappers above do not add it.
     */
    public void callCreateStepsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<CreateStepsResponseModel> posts = getApiClient(context).create_step(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CreateStepsResponseModel>() {
            @Override
            public void onResponse(Call<CreateStepsResponseModel> call, Response<CreateStepsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CreateStepsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Always uses ApiClient directly, like the username check, so an enterprise setting does not
     * redirect it. The reply is parsed as EmailResponseModel.
     */
    public void callAvailableEmailAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<EmailResponseModel> posts = ApiClient.getClient().get_email_available(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<EmailResponseModel>() {
            @Override
            public void onResponse(Call<EmailResponseModel> call, Response<EmailResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<EmailResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Sends paramsHashMap unchanged to read_notification. The reply is CommonResponse.
     */
    public void callReadNotificationsAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        Call<CommonResponse> posts = getApiClient(context).read_notification(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Merges enterprise_id into the map before edit_user_profile. The reply is parsed as
     * EditUserProfileResponseModel.
     */
    public void callEditUserProfileAPI(final Context context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        addEnterprisePayload(context, paramsHashMap);
        Call<EditUserProfileResponseModel> posts = getApiClient(context).edit_user_profile(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<EditUserProfileResponseModel>() {
            @Override
            public void onResponse(Call<EditUserProfileResponseModel> call, Response<EditUserProfileResponseModel> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    LogM.e(new Gson().toJson(response.body()));
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<EditUserProfileResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Has two paths. If the map has a profile_pic key, its value is read as a Uri and uploaded as
     * one file, together with enterprise_id and workSpaceId taken from Pref. Without that key, the
     * map is sent to manage_workspace, the same endpoint as callManageWorkSpaceAPI's map branch.
     * The key checked is profile_pic whatever type says.
     */
    public void profile(final Context context, HashMap<String, String> paramsHashMap, int type, final ResponseCallBack responseCallBack) {
        if (paramsHashMap.containsKey("profile_pic")) {
            progressUtils.showProgressDialog();
            Uri uri = Uri.parse(paramsHashMap.get("profile_pic"));
            try {
                File file = FileUtil.from(context, uri);
                // Despite the variable name, this is the file body for whichever media type is
                // being sent; only the form field name below changes.
                RequestBody profile_pic = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                RequestBody enterprise_id = RequestBody.create(MediaType.parse("multipart/form-data"), Pref.getValue(context, "enterprise_id", ""));
                RequestBody workspace_id = RequestBody.create(MediaType.parse("multipart/form-data"), Pref.getValue(context, "workSpaceId", ""));
                // Form field name depends on the media type: 1 = video, 2 = profile picture, otherwise cover picture
                String tag = "cover_pic";
                // For example, type 1 with profile_pic holding a video's Uri sends the file under
                // profile_video, and type 3 or 0 sends it as cover_pic.
                if (type == 1) {
                    tag = "profile_video";
                } else if (type == 2) {
                    tag = "profile_pic";
                }

                MultipartBody.Part part = MultipartBody.Part.createFormData(tag, file.getName(), profile_pic);
                // Enterprise and workspace ids are text parts read from Pref. With nothing stored,
                // they are sent as empty parts.
                getApiClient(context).profile(getAuthToken(context), enterprise_id, workspace_id, part).enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        LogM.e("Data: " + response);
                        progressUtils.dismissProgressDialog();
                        // No 500 check on the upload path: every HTTP reply reaches the callback.
                        responseCallBack.onResponse(response);
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showSimpleAlert(context, true,
                                "Error", context.getString(R.string.response_error));
                    }
                });
            } catch (IOException e) {
                // An IOException while reading the file leaves the dialog showing, and no callback
                // or alert follows.
                e.printStackTrace();
            }
        } else {
            progressUtils.showProgressDialog();
            addEnterprisePayload(context, paramsHashMap);
            // This branch gives a ManageWorkspaceResponseModel to the callback, while the upload
            // branch gives a CommonResponse. The caller must not assume one body type for this
            // method.
            getApiClient(context).manage_workspace(getAuthToken(context), paramsHashMap).enqueue(new Callback<ManageWorkspaceResponseModel>() {
                @Override
                public void onResponse(Call<ManageWorkspaceResponseModel> call, Response<ManageWorkspaceResponseModel> response) {
                    progressUtils.dismissProgressDialog();
                    LogM.e("Data: " + response);
                    // A 500 on this path is dropped, with no alert and no callback.
                    if (response.code() != 500) {
                        responseCallBack.onResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<ManageWorkspaceResponseModel> call, Throwable t) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                }
            });
        }
    }

    /**
     * Shows no progress dialog, though the 500 and failure branches dismiss it. The map is sent
     * unchanged through getApiClient.
     */
    public void callWorkSpaceLogoutAPI(final AppCompatActivity context, HashMap<String, String> paramsHashMap, final ResponseCallBack responseCallBack) {
        Call<WorkSpaceSignOutResponseModel> posts = getApiClient(context).workspace_logout(getAuthToken(context), paramsHashMap);
        posts.enqueue(new Callback<WorkSpaceSignOutResponseModel>() {
            @Override
            public void onResponse(Call<WorkSpaceSignOutResponseModel> call, Response<WorkSpaceSignOutResponseModel> response) {
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    responseCallBack.onResponse(response);
                }
            }

            @Override
            public void onFailure(Call<WorkSpaceSignOutResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Calls logout on ApiClient directly with only the token header. Codes 200 and 410 end the
     * session locally instead of calling back. Other non-500 codes reach the callback, and a 500
     * shows the generic alert.
     */
    public void callLogoutAPI(final AppCompatActivity context, final Bundle bundle, final ResponseCallBack responseCallBack) {
        progressUtils.showProgressDialog();
        // ApiClient is used even when an enterprise_id is stored, unlike getApiClient.
        Call<CommonResponse> posts = ApiClient.getClient().logout(getAuthToken(context));
        posts.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showSimpleAlert(context, true,
                            "Error", context.getString(R.string.response_error));
                } else {
                    // Both 200 and 410 count as signed out. For example, a 401 reply goes to
                    // responseCallBack instead, and logOut is not run.
                    if (response.code() == 200 || response.code() == 410) {
                        // The cast requires the passed activity to extend BaseActivity. Another
                        // AppCompatActivity would throw ClassCastException here.
                        BaseActivity baseActivity = (BaseActivity) context;
                        baseActivity.logOut(bundle);
                    } else {
                        responseCallBack.onResponse(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(context, true,
                        "Error", context.getString(R.string.response_error));
            }
        });
    }

}
