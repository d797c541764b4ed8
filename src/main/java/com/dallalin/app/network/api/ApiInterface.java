/*
 * Declares the endpoints as Retrofit methods with no code of their own. ApiClient.create turns the
 * interface into a proxy per base URL, and each method call returns a Call to run once with
 * execute or enqueue. A 2xx reply is parsed by the lenient Gson into the named model, ignoring
 * fields the model lacks. Any other code leaves body() null and the raw reply in errorBody(),
 * which is how ResetPasswordScreenController tells the two apart. A Call that has run throws
 * IllegalStateException on a second execute or enqueue, so a retry needs clone().
 */
package com.dallalin.app.network.api;

import com.dallalin.app.network.model.AddMemberModel;
import com.dallalin.app.network.model.AddUserModel;
import com.dallalin.app.network.model.AssignUserBLModel;
import com.dallalin.app.network.model.CompleteQuestionModel;
import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.model.CreateQuestionModel;
import com.dallalin.app.network.model.DefaultWorkspaceModel;
import com.dallalin.app.network.model.DeleteBLUserModel;
import com.dallalin.app.network.model.DeleteQuestionModel;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.model.MembersModel;
import com.dallalin.app.network.model.QuestionsModel;
import com.dallalin.app.network.model.ResetModel;
import com.dallalin.app.network.model.RunDallaLinModel;
import com.dallalin.app.network.model.SortStepModel;
import com.dallalin.app.network.model.StepsModel;
import com.dallalin.app.network.model.UpdateCollectionModel;
import com.dallalin.app.network.model.UpdateSettingsModel;
import com.dallalin.app.network.model.UserActionModel;
import com.dallalin.app.network.responseModel.AboutEnterpriseResponseModel;
import com.dallalin.app.network.responseModel.AcceptInvitedCommunityAPIResponseModel;
import com.dallalin.app.network.responseModel.AcceptInvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.ActivateUserResponseModel;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.AddEmailInWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.AddQuestionWithAnswerResponseModel;
import com.dallalin.app.network.responseModel.AllMembersResponseModel;
import com.dallalin.app.network.responseModel.AnswerOfQuestionResponseModel;
import com.dallalin.app.network.responseModel.AnswerResponseModelNew;
import com.dallalin.app.network.responseModel.ArchiveCollectionResponse;
import com.dallalin.app.network.responseModel.AssignRoleResponseModel;
import com.dallalin.app.network.responseModel.AssignUserResponseModel;
import com.dallalin.app.network.responseModel.AssigneesResponseModel;
import com.dallalin.app.network.responseModel.BlockUnblockProfileResponseModel;
import com.dallalin.app.network.responseModel.BlockedProfilesResponseModel;
import com.dallalin.app.network.responseModel.CheckResultResponseModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CommunityInvitationsResponseModel;
import com.dallalin.app.network.responseModel.CommunityResponseModel;
import com.dallalin.app.network.responseModel.CompleteChecklistResponseModel;
import com.dallalin.app.network.responseModel.CompleteTaskResponseModel;
import com.dallalin.app.network.responseModel.CompletedTaskResponseModel;
import com.dallalin.app.network.responseModel.CourseAssigneesResponseModel;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.CreateDallalinResponse;
import com.dallalin.app.network.responseModel.CreateItemResponse;
import com.dallalin.app.network.responseModel.CreateQuestionResponseModel;
import com.dallalin.app.network.responseModel.CreateStepsResponseModel;
import com.dallalin.app.network.responseModel.CreateTopicResponseModel;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;
import com.dallalin.app.network.responseModel.DallalinDataModel;
import com.dallalin.app.network.responseModel.DeleteCollectionResponse;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.DuplicateLMResponseModel;
import com.dallalin.app.network.responseModel.DuplicateStepResponseModel;
import com.dallalin.app.network.responseModel.EditAnswerResponseModel;
import com.dallalin.app.network.responseModel.EditUserProfileResponseModel;
import com.dallalin.app.network.responseModel.EmailResponseModel;
import com.dallalin.app.network.responseModel.EnterpriseMembersResponseModel;
import com.dallalin.app.network.responseModel.EnterpriseWorkspacesResponseModel;
import com.dallalin.app.network.responseModel.FollowUserProfileResponseModel;
import com.dallalin.app.network.responseModel.FollowersFollowingListResponseModel;
import com.dallalin.app.network.responseModel.ForgotPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.GetAnswerResponseModel;
import com.dallalin.app.network.responseModel.GroupMembersResponseModel;
import com.dallalin.app.network.responseModel.InviteUserToJoinWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.InvitedUsersResponseModel;
import com.dallalin.app.network.responseModel.InvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.LMActivitiesResponseModel;
import com.dallalin.app.network.responseModel.LaunchWorkspaceModel;
import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.LoginAPIResponseNewModel;
import com.dallalin.app.network.responseModel.ManageMembersResponseModel;
import com.dallalin.app.network.responseModel.ManageWorkspaceResponseModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.NotificationCountResponseModel;
import com.dallalin.app.network.responseModel.ParticularCommunityResponse;
import com.dallalin.app.network.responseModel.ProfilesQuestionsResponseModel;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel;
import com.dallalin.app.network.responseModel.RegistrationResponseModel;
import com.dallalin.app.network.responseModel.ResetDueDateResponseModel;
import com.dallalin.app.network.responseModel.ResetPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.ResumeChecklistResponseModel;
import com.dallalin.app.network.responseModel.RunChecklistResponseModel;
import com.dallalin.app.network.responseModel.SeeWorkspaceYouCanJoinResponseModel;
import com.dallalin.app.network.responseModel.SendEmailResponseModel;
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

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Every backend call of the app. The same interface is served by the three clients: ApiClient
 * (BASE_URL), ApiClient1 (BASE_URL_FB, the functions backend) and ApiClient2 (BASE_URL_ENT, the
 * enterprise backend); which one a method is sent to is the caller's choice.
 *
 * <p>One convention throughout:
 * <ul>
 * <li>A method is a POST to a path named after the method, relative to the client's base URL.
 * Id, role and limit strings follow the name as path segments, in argument order
 * ({@code get_dallalin_list/{role}}).</li>
 * <li>The first String argument, where there is one, is the Authorization header
 * ("Bearer " + token). The sign-in, sign-up and password calls and reset_token go without it.</li>
 * <li>Parameter maps and request models are the JSON body.</li>
 * <li>Uploads are multipart forms: each RequestBody is a text field named after its meaning, each
 * MultipartBody.Part carries its own field name and file name. A null part is left out.</li>
 * <li>Where the caller builds the whole address itself it is passed as {@code @Url}: a GET when it
 * only reads, a POST when it changes something (join_community).</li>
 * </ul>
 */
public interface ApiInterface {

    // ---- Sign-in, sign-up, passwords and tokens (no Authorization header) ----

    @POST("loginFirebase")
    Call<LoginAPIResponseNewModel> loginFirebase(@Body Map<String, String> params);

    /**
     * No path here starts with "/", so each is appended to the base URL's path; a leading "/"
     * would replace that path instead. signup and signup_firebase take the same map and parse into
     * the same RegistrationResponseModel, so switching between them needs no parsing change.
     */
    @POST("signup")
    Call<RegistrationResponseModel> signup(@Body Map<String, String> params);

    @POST("signup_firebase")
    Call<RegistrationResponseModel> signup_firebase(@Body Map<String, String> params);

    /**
     * The path string is sent exactly as written, mixed case included, as with loginFirebase and
     * sendActivityEmail, while the other paths are lower case with underscores.
     */
    @POST("socialLogin")
    Call<SocialLoginAPIResponseModel> socialLogin(@Body Map<String, String> params);

    /**
     * Needs no token from the caller; the map is the whole request.
     */
    @POST("validate_username")
    Call<UserNameValidityResponseModel> validate_username(@Body Map<String, String> params);

    @POST("forgot_password_fb")
    Call<ForgotPasswordAPIResponseModel> forgot_password_fb(@Body Map<String, String> params);

    /**
     * reset_password and reset_password_fb differ only in path: both take a string map and both
     * replies parse into ResetPasswordAPIResponseModel, so the choice of path and client alone
     * decides which backend handles the reset.
     */
    @POST("reset_password")
    Call<ResetPasswordAPIResponseModel> reset_password(@Body Map<String, String> params);

    /**
     * ResetPasswordScreenController reads getStatus and getMessage from this reply type and treats
     * status 200 as success; change_password replies with the same type.
     */
    @POST("reset_password_fb")
    Call<ResetPasswordAPIResponseModel> reset_password_fb(@Body Map<String, String> params);

    /**
     * Exchanges the stored refresh_token for new tokens.
     */
    @POST("reset_token")
    Call<ResetTokenAPIResponse> reset_token(@Body Map<String, String> params);

    // ---- Session, account and profile ----

    @POST("change_password")
    Call<ResetPasswordAPIResponseModel> change_password(@Header("Authorization") String authorization,
                                                        @Body Map<String, String> params);

    @POST("start_session")
    Call<StartSessionResponseModel> start_session(@Header("Authorization") String authorization,
                                                  @Body Map<String, String> params);

    @POST("logout")
    Call<CommonResponse> logout(@Header("Authorization") String authorization);

    /**
     * Also a body-less POST; its reply is SocialTokenResponseModel, not the ResetTokenAPIResponse
     * that reset_token returns.
     */
    @POST("get_social_token")
    Call<SocialTokenResponseModel> get_social_token(@Header("Authorization") String authorization);

    /**
     * get_email_available and validate_email take the same kind of map but parse into different
     * reply models, so one cannot stand in for the other.
     */
    @POST("get_email_available")
    Call<EmailResponseModel> get_email_available(@Header("Authorization") String authorization,
                                                 @Body Map<String, String> params);

    @POST("validate_email")
    Call<ValidateEmailResponseModel> validate_email(@Header("Authorization") String authorization,
                                                    @Body Map<String, String> params);

    /**
     * Body-less POST; the header is the only input.
     */
    @POST("get_verified_emails_list")
    Call<VerifiedEmailsListAPIResponseModel> get_verified_emails_list(@Header("Authorization") String authorization);

    /**
     * The path, create_and_send_confirmation, and the reply type,
     * AddEmailInWorkSpaceAPIResponseModel, are named differently, so a search for one will not
     * find the other.
     */
    @POST("create_and_send_confirmation")
    Call<AddEmailInWorkSpaceAPIResponseModel> create_and_send_confirmation(@Header("Authorization") String authorization,
                                                                           @Body Map<String, String> params);

    /**
     * user_profile and edit_user_profile send string maps, which cannot carry a file; profile
     * pictures and videos go through the multipart profile call instead.
     */
    @POST("user_profile")
    Call<UserProfileResponseModel> user_profile(@Header("Authorization") String authorization,
                                                @Body Map<String, String> params);

    @POST("edit_user_profile")
    Call<EditUserProfileResponseModel> edit_user_profile(@Header("Authorization") String authorization,
                                                         @Body Map<String, String> params);

    /**
     * Uploads a profile video, profile picture or cover picture; the file part's field name says
     * which (profile_video, profile_pic, cover_pic).
     */
    @Multipart
    @POST("profile")
    Call<CommonResponse> profile(@Header("Authorization") String authorization,
                                 @Part("enterprise_id") RequestBody enterpriseId,
                                 @Part("workspace_id") RequestBody workspaceId,
                                 @Part MultipartBody.Part file);

    /**
     * One path serves both following and unfollowing; nothing in the method signature picks the
     * direction.
     */
    @POST("follow_unfollow")
    Call<FollowUserProfileResponseModel> follow_unfollow(@Header("Authorization") String authorization,
                                                         @Body Map<String, String> params);

    /**
     * follower_users and following_users share FollowersFollowingListResponseModel, so both lists
     * parse through one model and a field change there reaches both.
     */
    @POST("follower_users")
    Call<FollowersFollowingListResponseModel> follower_users(@Header("Authorization") String authorization,
                                                             @Body Map<String, String> params);

    @POST("following_users")
    Call<FollowersFollowingListResponseModel> following_users(@Header("Authorization") String authorization,
                                                              @Body Map<String, String> params);

    /**
     * blocked_profiles and block_unblock_profile each parse into a reply model of their own.
     */
    @POST("blocked_profiles")
    Call<BlockedProfilesResponseModel> blocked_profiles(@Header("Authorization") String authorization,
                                                        @Body Map<String, String> params);

    @POST("block_unblock_profile")
    Call<BlockUnblockProfileResponseModel> block_unblock_profile(@Header("Authorization") String authorization,
                                                                 @Body Map<String, String> params);

    /**
     * favorite_profiles, favorite_questions, favorite_answers and favorite_topics all reply with
     * CommonResponse, as do logout, read_notification, ask_question and the two answer deletions.
     */
    @POST("favorite_profiles")
    Call<CommonResponse> favorite_profiles(@Header("Authorization") String authorization,
                                           @Body Map<String, String> params);

    @POST("notification_counts")
    Call<NotificationCountResponseModel> notification_counts(@Header("Authorization") String authorization,
                                                             @Body Map<String, String> params);

    /**
     * The reply model's name, SomeOneAskedMeResponseModel, does not follow the path; Gson fills
     * only the fields that model declares and skips the rest.
     */
    @POST("notifications")
    Call<SomeOneAskedMeResponseModel> notifications(@Header("Authorization") String authorization,
                                                    @Body Map<String, String> params);

    @POST("read_notification")
    Call<CommonResponse> read_notification(@Header("Authorization") String authorization,
                                           @Body Map<String, String> params);

    @POST("todo_list")
    Call<ToDoResponseModel> todo_list(@Header("Authorization") String authorization,
                                      @Body Map<String, String> params);

    // ---- Workspaces ----

    @POST("invited_workspaces")
    Call<InvitedWorkSpacesAPIResponseModel> invited_workspaces(@Header("Authorization") String authorization);

    @POST("invited_workspaces/{email}")
    Call<InvitedWorkSpacesAPIResponseModel> invited_workspaces(@Header("Authorization") String authorization,
                                                               @Path("email") String email);

    /**
     * Has a group counterpart, accept_community_invitation, with its own path and reply model.
     */
    @POST("accept_workspaces_invitation")
    Call<AcceptInvitedWorkSpacesAPIResponseModel> accept_workspaces_invitation(@Header("Authorization") String authorization,
                                                                               @Body Map<String, String> params);

    /**
     * joined_workspaces, active_workspaces and see_workspaces_you_can_join each take a map and
     * each parse into a reply model of their own.
     */
    @POST("joined_workspaces")
    Call<JoinedWorkSpacesAPIResponseModel> joined_workspaces(@Header("Authorization") String authorization,
                                                             @Body Map<String, String> params);

    @POST("active_workspaces")
    Call<ActiveWorkSpacesAPIResponseModel> active_workspaces(@Header("Authorization") String authorization,
                                                             @Body Map<String, String> params);

    @POST("see_workspaces_you_can_join")
    Call<SeeWorkspaceYouCanJoinResponseModel> see_workspaces_you_can_join(@Header("Authorization") String authorization,
                                                                          @Body Map<String, String> params);

    /**
     * The body is a LaunchWorkspaceModel from the responseModel package; Gson serializes its
     * non-null fields like any request model, whatever package it sits in.
     */
    @POST("launch_workspaces")
    Call<LaunchedWorkSpacesAPIResponseModel> launch_workspaces(@Header("Authorization") String authorization,
                                                               @Body LaunchWorkspaceModel launchWorkspaceModel);

    /**
     * make_default_ws replies with DeleteUserResponseModel. delete_group, the group-member calls,
     * join_community, delete_step, update_settings and complete_question return the same type, so
     * a change to that model affects all of them.
     */
    @POST("make_default_ws")
    Call<DeleteUserResponseModel> make_default_ws(@Header("Authorization") String authorization,
                                                  @Body DefaultWorkspaceModel defaultWorkspaceModel);

    /**
     * workspace_logout takes a map and has its own reply model, unlike logout, which sends no
     * body.
     */
    @POST("workspace_logout")
    Call<WorkSpaceSignOutResponseModel> workspace_logout(@Header("Authorization") String authorization,
                                                         @Body Map<String, String> params);

    @POST("create_workspace")
    Call<CreateWorkSpaceAPIResponseModel> create_workspace(@Header("Authorization") String authorization,
                                                           @Body Map<String, String> params);

    /**
     * The same request as the JSON form, sent as a form because it carries the display_picture
     * file part.
     */
    @Multipart
    @POST("create_workspace")
    Call<CreateWorkSpaceAPIResponseModel> create_workspace(@Header("Authorization") String authorization,
                                                           @Part("email") RequestBody email,
                                                           @Part("name") RequestBody name,
                                                           @Part("current_workspace_id") RequestBody currentWorkspaceId,
                                                           @Part("enterprise_id") RequestBody enterpriseId,
                                                           @Part("postal") RequestBody postal,
                                                           @Part("primaryColorCode") RequestBody primaryColorCode,
                                                           @Part MultipartBody.Part displayPicture);

    /**
     * The form AddWorkspaceActivity sends for an enterprise workspace: its owner and the domain
     * that may join in place of postal and primaryColorCode.
     */
    @Multipart
    @POST("create_workspace")
    Call<CreateWorkSpaceAPIResponseModel> create_enterprise_workspace(@Header("Authorization") String authorization,
                                                                      @Part("email") RequestBody email,
                                                                      @Part("name") RequestBody name,
                                                                      @Part("current_workspace_id") RequestBody currentWorkspaceId,
                                                                      @Part("enterprise_id") RequestBody enterpriseId,
                                                                      @Part("owner_id") RequestBody ownerId,
                                                                      @Part("who_can_join") RequestBody whoCanJoin,
                                                                      @Part MultipartBody.Part displayPicture);

    /**
     * manage_workspace likewise has a JSON form and two multipart forms on one path; only the
     * multipart ones carry the display_picture file part. The two multipart methods take the same
     * argument types, but the seventh argument is postal in one and owner_id in the other.
     */
    @POST("manage_workspace")
    Call<ManageWorkspaceResponseModel> manage_workspace(@Header("Authorization") String authorization,
                                                        @Body Map<String, String> params);

    /**
     * The same request as the JSON form, sent as a form because it carries the display_picture
     * file part.
     */
    @Multipart
    @POST("manage_workspace")
    Call<ManageWorkspaceResponseModel> manage_workspace(@Header("Authorization") String authorization,
                                                        @Part("who_can_join") RequestBody whoCanJoin,
                                                        @Part("name") RequestBody name,
                                                        @Part("do_not_disturb") RequestBody doNotDisturb,
                                                        @Part("workspace_id") RequestBody workspaceId,
                                                        @Part("enterprise_id") RequestBody enterpriseId,
                                                        @Part("postal") RequestBody postal,
                                                        @Part("del_image") RequestBody delImage,
                                                        @Part MultipartBody.Part displayPicture);

    /**
     * The form AddWorkspaceActivity sends for an enterprise workspace: its owner in place of postal.
     */
    @Multipart
    @POST("manage_workspace")
    Call<ManageWorkspaceResponseModel> manage_enterprise_workspace(@Header("Authorization") String authorization,
                                                                   @Part("who_can_join") RequestBody whoCanJoin,
                                                                   @Part("name") RequestBody name,
                                                                   @Part("do_not_disturb") RequestBody doNotDisturb,
                                                                   @Part("workspace_id") RequestBody workspaceId,
                                                                   @Part("enterprise_id") RequestBody enterpriseId,
                                                                   @Part("owner_id") RequestBody ownerId,
                                                                   @Part("del_image") RequestBody delImage,
                                                                   @Part MultipartBody.Part displayPicture);

    /**
     * set_workspace_permissions, add_user, reinvite_user, remove_invited_user,
     * update_enterprise_member and add_admin all parse into WorkspacePermissionResponseModel.
     */
    @POST("set_workspace_permissions")
    Call<WorkspacePermissionResponseModel> set_workspace_permissions(@Header("Authorization") String authorization,
                                                                     @Body Map<String, String> params);

    /**
     * ExploreRequestModel is the body of workspace_profiles, workspace_topics, workspace_answers,
     * questions_list and LM_assign_users; workspace_questions, in between, takes a plain map
     * instead.
     */
    @POST("workspace_profiles")
    Call<WorkSpaceProfilesResponseModel> workspace_profiles(@Header("Authorization") String authorization,
                                                            @Body ExploreRequestModel exploreRequestModel);

    /**
     * Takes a map, while remove_invited_user takes a UserActionModel.
     */
    @POST("workspace_remove_profile")
    Call<WorkSpaceRemoveProfilesResponseModel> workspace_remove_profile(@Header("Authorization") String authorization,
                                                                        @Body Map<String, String> params);

    @POST("workspace_topics")
    Call<TopicsListResponseModel> workspace_topics(@Header("Authorization") String authorization,
                                                   @Body ExploreRequestModel exploreRequestModel);

    /**
     * workspace_questions and community_questions both parse into WorkSpaceQuestionsResponseModel.
     */
    @POST("workspace_questions")
    Call<WorkSpaceQuestionsResponseModel> workspace_questions(@Header("Authorization") String authorization,
                                                              @Body Map<String, String> params);

    @POST("workspace_answers")
    Call<WorkSpaceAnswersResponseModel> workspace_answers(@Header("Authorization") String authorization,
                                                          @Body ExploreRequestModel exploreRequestModel);

    // ---- Workspace members and invitations ----

    @POST("get_all_members")
    Call<ManageMembersResponseModel> get_all_members(@Header("Authorization") String authorization,
                                                     @Body MembersModel membersModel);

    /**
     * add_user and add_admin send the same AddUserModel body to different paths.
     */
    @POST("add_user")
    Call<WorkspacePermissionResponseModel> add_user(@Header("Authorization") String authorization,
                                                    @Body AddUserModel addUserModel);

    /**
     * edit_member, with a map, and activate_deactivate_user, with a UserActionModel, share
     * ActivateUserResponseModel.
     */
    @POST("edit_member")
    Call<ActivateUserResponseModel> edit_member(@Header("Authorization") String authorization,
                                                @Body Map<String, String> params);

    @POST("activate_deactivate_user")
    Call<ActivateUserResponseModel> activate_deactivate_user(@Header("Authorization") String authorization,
                                                             @Body UserActionModel userActionModel);

    /**
     * AssignRoleResponseModel is a separate type from AssignUserResponseModel, which
     * assign_user_BL returns.
     */
    @POST("assign_role")
    Call<AssignRoleResponseModel> assign_role(@Header("Authorization") String authorization,
                                              @Body Map<String, String> params);

    /**
     * invite_user_to_join_workspace, get_invited_user and reinvite_user are map POSTs;
     * remove_invited_user, unlike them, takes a UserActionModel.
     */
    @POST("invite_user_to_join_workspace")
    Call<InviteUserToJoinWorkSpaceAPIResponseModel> invite_user_to_join_workspace(@Header("Authorization") String authorization,
                                                                                  @Body Map<String, String> params);

    @POST("get_invited_user")
    Call<InvitedUsersResponseModel> get_invited_user(@Header("Authorization") String authorization,
                                                     @Body Map<String, String> params);

    @POST("reinvite_user")
    Call<WorkspacePermissionResponseModel> reinvite_user(@Header("Authorization") String authorization,
                                                         @Body Map<String, String> params);

    @POST("remove_invited_user")
    Call<WorkspacePermissionResponseModel> remove_invited_user(@Header("Authorization") String authorization,
                                                               @Body UserActionModel userActionModel);

    // ---- Enterprise ----

    @POST("get_enterprise_data")
    Call<AboutEnterpriseResponseModel> get_enterprise_data(@Header("Authorization") String authorization,
                                                           @Body Map<String, String> params);

    /**
     * get_enterprise_data, get_enterprise_members and get_enterprise_workspaces are map POSTs,
     * each with a reply model of its own; update_enterprise_member and add_admin share
     * WorkspacePermissionResponseModel instead.
     */
    @POST("get_enterprise_members")
    Call<EnterpriseMembersResponseModel> get_enterprise_members(@Header("Authorization") String authorization,
                                                                @Body Map<String, String> params);

    @POST("get_enterprise_workspaces")
    Call<EnterpriseWorkspacesResponseModel> get_enterprise_workspaces(@Header("Authorization") String authorization,
                                                                      @Body Map<String, String> params);

    @POST("update_enterprise_member")
    Call<WorkspacePermissionResponseModel> update_enterprise_member(@Header("Authorization") String authorization,
                                                                    @Body Map<String, String> params);

    @POST("add_admin")
    Call<WorkspacePermissionResponseModel> add_admin(@Header("Authorization") String authorization,
                                                     @Body AddUserModel addUserModel);

    // ---- Groups (communities) ----

    /**
     * Creates a group without a photo.
     */
    @Multipart
    @POST("create_community")
    Call<CreateCommunityResponseModel> create_community(@Header("Authorization") String authorization,
                                                        @Part("workspaceId") RequestBody workspaceId,
                                                        @Part("name") RequestBody name,
                                                        @Part("communityType") RequestBody communityType,
                                                        @Part("whoCanPost") RequestBody whoCanPost,
                                                        @Part("url") RequestBody url,
                                                        @Part("description") RequestBody description,
                                                        @Part("userId") RequestBody userId,
                                                        @Part("enterprise_id") RequestBody enterpriseId);

    /**
     * Creates a group with its profilePhoto file part (left out when null).
     */
    @Multipart
    @POST("create_community")
    Call<CreateCommunityResponseModel> create_community(@Header("Authorization") String authorization,
                                                        @Part("workspaceId") RequestBody workspaceId,
                                                        @Part("name") RequestBody name,
                                                        @Part("communityType") RequestBody communityType,
                                                        @Part("whoCanPost") RequestBody whoCanPost,
                                                        @Part("url") RequestBody url,
                                                        @Part("description") RequestBody description,
                                                        @Part("userId") RequestBody userId,
                                                        @Part("enterprise_id") RequestBody enterpriseId,
                                                        @Part MultipartBody.Part profilePhoto);

    /**
     * Edits a group without uploading a photo.
     */
    @Multipart
    @POST("edit_community/{communityId}")
    Call<CreateCommunityResponseModel> edit_community(@Header("Authorization") String authorization,
                                                      @Path("communityId") String communityId,
                                                      @Part("workspaceId") RequestBody workspaceId,
                                                      @Part("name") RequestBody name,
                                                      @Part("communityType") RequestBody communityType,
                                                      @Part("whoCanPost") RequestBody whoCanPost,
                                                      @Part("url") RequestBody url,
                                                      @Part("description") RequestBody description,
                                                      @Part("profilePhotoURL") RequestBody profilePhotoURL,
                                                      @Part("coverPhotoURL") RequestBody coverPhotoURL,
                                                      @Part("isLMPubliclyEditable") RequestBody isLMPubliclyEditable);

    /**
     * Edits a group and uploads a profilePhoto or coverPhoto file part (left out when null).
     */
    @Multipart
    @POST("edit_community/{communityId}")
    Call<CreateCommunityResponseModel> edit_community(@Header("Authorization") String authorization,
                                                      @Path("communityId") String communityId,
                                                      @Part("workspaceId") RequestBody workspaceId,
                                                      @Part("name") RequestBody name,
                                                      @Part("communityType") RequestBody communityType,
                                                      @Part("whoCanPost") RequestBody whoCanPost,
                                                      @Part("url") RequestBody url,
                                                      @Part("description") RequestBody description,
                                                      @Part MultipartBody.Part photo,
                                                      @Part("profilePhotoURL") RequestBody profilePhotoURL,
                                                      @Part("coverPhotoURL") RequestBody coverPhotoURL,
                                                      @Part("isLMPubliclyEditable") RequestBody isLMPubliclyEditable);

    /**
     * get_communities and assign_community both parse into CommunityResponseModel.
     */
    @POST("get_communities")
    Call<CommunityResponseModel> get_communities(@Header("Authorization") String authorization,
                                                 @Body Map<String, String> params);

    /**
     * Body-less POST keyed by the group id alone: id "c1" gives delete_group/c1 under the client's
     * base URL. A null id fails the call with IllegalArgumentException, surfacing from execute or
     * through onFailure when enqueued.
     */
    @POST("delete_group/{communityId}")
    Call<DeleteUserResponseModel> delete_group(@Header("Authorization") String authorization,
                                               @Path("communityId") String communityId);

    /**
     * Group id in the path and a map in the body, the same shape as delete_group_member and
     * invitation_community.
     */
    @POST("get_group_members/{communityId}")
    Call<GroupMembersResponseModel> get_group_members(@Header("Authorization") String authorization,
                                                      @Path("communityId") String communityId,
                                                      @Body Map<String, String> params);

    /**
     * The one group call here whose body is a model, AddMemberModel, rather than a map.
     */
    @POST("add_group_member/{communityId}")
    Call<DeleteUserResponseModel> add_group_member(@Header("Authorization") String authorization,
                                                   @Path("communityId") String communityId,
                                                   @Body AddMemberModel addMemberModel);

    @POST("delete_group_member/{communityId}")
    Call<DeleteUserResponseModel> delete_group_member(@Header("Authorization") String authorization,
                                                      @Path("communityId") String communityId,
                                                      @Body Map<String, String> params);

    /**
     * invitation_community names the group in its path, unlike accept_community_invitation, which
     * carries no id there.
     */
    @POST("invitation_community/{communityId}")
    Call<CommunityInvitationsResponseModel> invitation_community(@Header("Authorization") String authorization,
                                                                 @Path("communityId") String communityId,
                                                                 @Body Map<String, String> params);

    @POST("accept_community_invitation")
    Call<AcceptInvitedCommunityAPIResponseModel> accept_community_invitation(@Header("Authorization") String authorization,
                                                                             @Body Map<String, String> params);

    /**
     * A workspace's mandatory group: .../api/workspace/community/{workspaceId}.
     */
    @GET
    Call<MandatoryCommunityResponseModel> mandatory_community(@Header("Authorization") String authorization,
                                                              @Url String url);

    /**
     * One group: .../api/community?communityId={communityId}.
     */
    @GET
    Call<ParticularCommunityResponse> get_particular_community(@Header("Authorization") String authorization,
                                                               @Url String url);

    /**
     * A group's members: .../api/community/{communityId}/allMembers?workspaceId={workspaceId}.
     */
    @GET
    Call<AllMembersResponseModel> get_all_members(@Header("Authorization") String authorization,
                                                  @Url String url);

    /**
     * Joins the current user to a group: .../api/community/{communityId}/joinCommunity.
     */
    @POST
    Call<DeleteUserResponseModel> join_community(@Header("Authorization") String authorization,
                                                 @Url String url);

    // ---- Learning maps (collections), steps (items), checklists and tasks ----

    @POST("create_dallalin")
    Call<CreateDallalinResponse> create_dallalin(@Header("Authorization") String authorization,
                                                 @Body Map<String, String> params);

    /**
     * Path id plus an UpdateCollectionModel body; the reply parses into CreateDallalinResponse,
     * the type create_dallalin also returns.
     */
    @POST("update_collection/{dallalinId}")
    Call<CreateDallalinResponse> update_collection(@Header("Authorization") String authorization,
                                                   @Path("dallalinId") String dallalinId,
                                                   @Body UpdateCollectionModel updateCollectionModel);

    /**
     * Takes a map and no path id, unlike update_collection.
     */
    @POST("duplicate_collection")
    Call<DuplicateLMResponseModel> duplicate_collection(@Header("Authorization") String authorization,
                                                        @Body Map<String, String> params);

    /**
     * delete_collection and archive_collection send a CompleteTaskModel, the body complete_task
     * also uses, so a field added to it for one call is sent by all three whenever it is set.
     */
    @POST("delete_collection")
    Call<DeleteCollectionResponse> delete_collection(@Header("Authorization") String authorization,
                                                     @Body CompleteTaskModel completeTaskModel);

    @POST("archive_collection")
    Call<ArchiveCollectionResponse> archive_collection(@Header("Authorization") String authorization,
                                                       @Body CompleteTaskModel completeTaskModel);

    /**
     * The role string becomes a path segment: role "r" gives get_dallalin_list/r.
     * get_favorite_list works the same way with the same DallalinDataModel body.
     */
    @POST("get_dallalin_list/{role}")
    Call<DallaLinListResponseModel> get_dallalin_list(@Header("Authorization") String authorization,
                                                      @Path("role") String role,
                                                      @Body DallalinDataModel dallalinDataModel);

    /**
     * Here a limit, passed as a String, fills the path instead of a role: "20" gives
     * get_archived_list/20. All three list calls parse into DallaLinListResponseModel.
     */
    @POST("get_archived_list/{limit}")
    Call<DallaLinListResponseModel> get_archived_list(@Header("Authorization") String authorization,
                                                      @Path("limit") String limit,
                                                      @Body DallalinDataModel dallalinDataModel);

    @POST("get_favorite_list/{role}")
    Call<DallaLinListResponseModel> get_favorite_list(@Header("Authorization") String authorization,
                                                      @Path("role") String role,
                                                      @Body DallalinDataModel dallalinDataModel);

    @POST("set_favorite_LM/{dallalinId}")
    Call<setLMFavoriteResponseModel> set_favorite_LM(@Header("Authorization") String authorization,
                                                     @Path("dallalinId") String dallalinId,
                                                     @Body Map<String, String> params);

    /**
     * create_item, update_item and delete_items all send a CreateItemResponse as the request body
     * and all parse into StepsModel, the type get_item_detail returns.
     */
    @POST("create_item/{collectionId}")
    Call<StepsModel> create_item(@Header("Authorization") String authorization,
                                 @Path("collectionId") String collectionId,
                                 @Body CreateItemResponse createItemResponse);

    /**
     * Two path segments are filled in argument order: collection "c1" and item "i2" give
     * update_item/c1/i2. Both are plain Strings, so swapped arguments still compile and still
     * build a path.
     */
    @POST("update_item/{collectionId}/{itemId}")
    Call<StepsModel> update_item(@Header("Authorization") String authorization,
                                 @Path("collectionId") String collectionId,
                                 @Path("itemId") String itemId,
                                 @Body CreateItemResponse createItemResponse);

    /**
     * The path names only the collection, unlike update_item, which names an item too.
     */
    @POST("delete_items/{collectionId}")
    Call<StepsModel> delete_items(@Header("Authorization") String authorization,
                                  @Path("collectionId") String collectionId,
                                  @Body CreateItemResponse createItemResponse);

    @POST("sort_steps/{collectionId}")
    Call<SortStepsResponseModel> sort_steps(@Header("Authorization") String authorization,
                                            @Path("collectionId") String collectionId,
                                            @Body SortStepModel sortStepModel);

    /**
     * One step: .../api/collections/{dallalinId}/items/{itemId}.
     */
    @GET
    Call<StepsModel> get_item_detail(@Header("Authorization") String authorization,
                                     @Url String url);

    /**
     * create_step, delete_step and duplicate_step take maps and no path id, unlike the item calls,
     * which name their collection in the path; update_step below sends a multipart form.
     */
    @POST("create_step")
    Call<CreateStepsResponseModel> create_step(@Header("Authorization") String authorization,
                                               @Body Map<String, String> params);

    @POST("delete_step")
    Call<DeleteUserResponseModel> delete_step(@Header("Authorization") String authorization,
                                              @Body Map<String, String> params);

    @POST("duplicate_step")
    Call<DuplicateStepResponseModel> duplicate_step(@Header("Authorization") String authorization,
                                                    @Body Map<String, String> params);

    /**
     * Finishes a video or image step upload: the thumbnail and object file parts are each left
     * out when null.
     */
    @Multipart
    @POST("update_step")
    Call<CreateStepsResponseModel> update_step(@Header("Authorization") String authorization,
                                               @Part("step_id") RequestBody stepId,
                                               @Part("workspace_id") RequestBody workspaceId,
                                               @Part("dallalin_id") RequestBody dallalinId,
                                               @Part("community_id") RequestBody communityId,
                                               @Part("step_type") RequestBody stepType,
                                               @Part("refresh_token") RequestBody refreshToken,
                                               @Part("s3_url") RequestBody s3Url,
                                               @Part MultipartBody.Part thumbnail,
                                               @Part MultipartBody.Part object);

    /**
     * A learning map with its steps: .../api/collections/{dallalinId}?workspaceId={workspaceId}.
     */
    @GET
    Call<ChecklistResponseModel> get_checklist(@Header("Authorization") String authorization,
                                               @Url String url);

    @POST("run_checklist/{dallalinId}")
    Call<RunChecklistResponseModel> run_checklist(@Header("Authorization") String authorization,
                                                  @Path("dallalinId") String dallalinId,
                                                  @Body RunDallaLinModel runDallaLinModel);

    /**
     * A run's tasks: .../api/tasks/checklist/{checklistId}?collectionId={dallalinId}&type={type}.
     */
    @GET
    Call<ResumeChecklistResponseModel> get_tasks(@Header("Authorization") String authorization,
                                                 @Url String url);

    @POST("complete_task")
    Call<CompleteTaskResponseModel> complete_task(@Header("Authorization") String authorization,
                                                  @Body CompleteTaskModel completeTaskModel);

    /**
     * One completed task: .../api/tasks/completed-task/{taskId}.
     */
    @GET
    Call<CompletedTaskResponseModel> get_completed_task(@Header("Authorization") String authorization,
                                                        @Url String url);

    /**
     * Body-less POST keyed only by the checklist id in its path.
     */
    @POST("complete_checklist/{checklistId}")
    Call<CompleteChecklistResponseModel> complete_checklist(@Header("Authorization") String authorization,
                                                            @Path("checklistId") String checklistId);

    @POST("get_todo_checklist/{collectionId}")
    Call<ToDoChecklistResponseModel> get_todo_checklist(@Header("Authorization") String authorization,
                                                        @Path("collectionId") String collectionId,
                                                        @Body Map<String, String> params);

    /**
     * get_activities and sendActivityEmail are map POSTs, each with a reply model of its own.
     */
    @POST("get_activities")
    Call<LMActivitiesResponseModel> get_activities(@Header("Authorization") String authorization,
                                                   @Body Map<String, String> params);

    @POST("sendActivityEmail")
    Call<SendEmailResponseModel> sendActivityEmail(@Header("Authorization") String authorization,
                                                   @Body Map<String, String> params);

    // ---- Learning-map assignment ----

    @POST("LM_assign_users")
    Call<WorkSpaceProfilesResponseModel> LM_assign_users(@Header("Authorization") String authorization,
                                                         @Body ExploreRequestModel exploreRequestModel);

    @POST("assign_user_BL")
    Call<AssignUserResponseModel> assign_user_BL(@Header("Authorization") String authorization,
                                                 @Body AssignUserBLModel assignUserBLModel);

    /**
     * delete_BL_user and delete_course_user both send a DeleteBLUserModel, but the first puts an
     * item id in the path and the second a collection id.
     */
    @POST("delete_BL_user/{itemId}")
    Call<DeleteUserResponseModel> delete_BL_user(@Header("Authorization") String authorization,
                                                 @Path("itemId") String itemId,
                                                 @Body DeleteBLUserModel deleteBLUserModel);

    /**
     * The only call with a ResetModel body; it has no id in its path.
     */
    @POST("reset_duedate")
    Call<ResetDueDateResponseModel> reset_duedate(@Header("Authorization") String authorization,
                                                  @Body ResetModel resetModel);

    /**
     * get_assignees and get_course_assignees reply with different models; get_course_assignees
     * adds a workspace id as a second path segment, so "d1" and "w1" give
     * get_course_assignees/d1/w1.
     */
    @POST("get_assignees/{collectionId}")
    Call<AssigneesResponseModel> get_assignees(@Header("Authorization") String authorization,
                                               @Path("collectionId") String collectionId,
                                               @Body Map<String, String> params);

    @POST("get_course_assignees/{dallalinId}/{workspaceId}")
    Call<CourseAssigneesResponseModel> get_course_assignees(@Header("Authorization") String authorization,
                                                            @Path("dallalinId") String dallalinId,
                                                            @Path("workspaceId") String workspaceId,
                                                            @Body Map<String, String> params);

    /**
     * The ids of a course's assignees:
     * .../api/collections/{collectionId}/dallalin-assignees?workspaceId={workspaceId}.
     */
    @GET
    Call<AllMembersResponseModel> get_course_assigneeIds(@Header("Authorization") String authorization,
                                                         @Url String url);

    @POST("delete_course_user/{collectionId}")
    Call<DeleteUserResponseModel> delete_course_user(@Header("Authorization") String authorization,
                                                     @Path("collectionId") String collectionId,
                                                     @Body DeleteBLUserModel deleteBLUserModel);

    /**
     * Two segments, collection then workspace, as in assign_community/c1/w1; the reply parses into
     * CommunityResponseModel, as for get_communities.
     */
    @POST("assign_community/{collectionId}/{workspaceId}")
    Call<CommunityResponseModel> assign_community(@Header("Authorization") String authorization,
                                                  @Path("collectionId") String collectionId,
                                                  @Path("workspaceId") String workspaceId,
                                                  @Body Map<String, String> params);

    // ---- Quizzes (a quiz step's content is the quiz id) ----

    /**
     * A quiz's questions: .../api/questions/{quizId}.
     */
    @GET
    Call<QuizQuestionsResponseModel> get_quiz_questions(@Header("Authorization") String authorization,
                                                        @Url String url);

    /**
     * create_question and update_question_info send the same CreateQuestionModel; the update also
     * names quiz and question in the path, as in update_question_info/q1/n2.
     */
    @POST("create_question")
    Call<CreateQuestionResponseModel> create_question(@Header("Authorization") String authorization,
                                                      @Body CreateQuestionModel createQuestionModel);

    @POST("update_question_info/{quizId}/{questionId}")
    Call<CreateQuestionResponseModel> update_question_info(@Header("Authorization") String authorization,
                                                           @Path("quizId") String quizId,
                                                           @Path("questionId") String questionId,
                                                           @Body CreateQuestionModel createQuestionModel);

    /**
     * delete_quiz_question and rearranage_questions reply with QuizQuestionsResponseModel, the
     * type get_quiz_questions returns, so their replies parse like a fresh fetch of the quiz.
     */
    @POST("delete_quiz_question/{quizId}")
    Call<QuizQuestionsResponseModel> delete_quiz_question(@Header("Authorization") String authorization,
                                                          @Path("quizId") String quizId,
                                                          @Body DeleteQuestionModel deleteQuestionModel);

    /**
     * The body is the nested QuizQuestionsResponseModel.QuestionBean, a reply type reused as a
     * request; Gson sends its non-null fields. The path keeps the spelling rearranage_questions,
     * which must match the server route.
     */
    @POST("rearranage_questions/{quizId}")
    Call<QuizQuestionsResponseModel> rearranage_questions(@Header("Authorization") String authorization,
                                                          @Path("quizId") String quizId,
                                                          @Body QuizQuestionsResponseModel.QuestionBean questionBean);

    /**
     * Names the quiz in its path and replies with the shared DeleteUserResponseModel.
     */
    @POST("update_settings/{quizId}")
    Call<DeleteUserResponseModel> update_settings(@Header("Authorization") String authorization,
                                                  @Path("quizId") String quizId,
                                                  @Body UpdateSettingsModel updateSettingsModel);

    @POST("complete_question")
    Call<DeleteUserResponseModel> complete_question(@Header("Authorization") String authorization,
                                                    @Body CompleteQuestionModel completeQuestionModel);

    /**
     * check_result takes a map, unlike complete_question, which sends a CompleteQuestionModel.
     */
    @POST("check_result")
    Call<CheckResultResponseModel> check_result(@Header("Authorization") String authorization,
                                                @Body Map<String, String> params);

    // ---- Questions, answers, comments and topics ----

    @POST("ask_question")
    Call<CommonResponse> ask_question(@Header("Authorization") String authorization,
                                      @Body QuestionsModel questionsModel);

    /**
     * ask_questions_list, with a map body, and questions_list, with an ExploreRequestModel, both
     * parse into QuestionsResponseModel.
     */
    @POST("ask_questions_list")
    Call<QuestionsResponseModel> ask_questions_list(@Header("Authorization") String authorization,
                                                    @Body Map<String, String> params);

    @POST("questions_list")
    Call<QuestionsResponseModel> questions_list(@Header("Authorization") String authorization,
                                                @Body ExploreRequestModel exploreRequestModel);

    /**
     * you_asked_questions and profile_questions take maps and each parse into a model of their
     * own.
     */
    @POST("you_asked_questions")
    Call<YouAskedQuestionsResponseModel> you_asked_questions(@Header("Authorization") String authorization,
                                                             @Body Map<String, String> params);

    @POST("profile_questions")
    Call<ProfilesQuestionsResponseModel> profile_questions(@Header("Authorization") String authorization,
                                                           @Body Map<String, String> params);

    /**
     * A map POST, as is topic_questions below, whose reply is TopicWiseAnswersResponseModel
     * although its path names questions.
     */
    @POST("community_questions")
    Call<WorkSpaceQuestionsResponseModel> community_questions(@Header("Authorization") String authorization,
                                                              @Body Map<String, String> params);

    @POST("topic_questions")
    Call<TopicWiseAnswersResponseModel> topic_questions(@Header("Authorization") String authorization,
                                                        @Body Map<String, String> params);

    @POST("favorite_questions")
    Call<CommonResponse> favorite_questions(@Header("Authorization") String authorization,
                                            @Body Map<String, String> params);

    /**
     * upvote_questions and upvote_answers each have a reply model of their own, unlike the
     * favorite calls, which share CommonResponse.
     */
    @POST("upvote_questions")
    Call<UpvoteQuestionResponseModel> upvote_questions(@Header("Authorization") String authorization,
                                                       @Body Map<String, String> params);

    /**
     * Posts a new question with its own answer. The parts list holds the video and thumbnail file
     * parts; null entries are left out.
     */
    @Multipart
    @POST("add_question_with_answer")
    Call<AddQuestionWithAnswerResponseModel> add_question_with_answer(@Header("Authorization") String authorization,
                                                                      @Part("workspace_id") RequestBody workspaceId,
                                                                      @Part("question") RequestBody question,
                                                                      @Part("user_id") RequestBody userId,
                                                                      @Part("answer") RequestBody answer,
                                                                      @Part("external_link") RequestBody externalLink,
                                                                      @Part("keywords") RequestBody keywords,
                                                                      @Part("topic_id") RequestBody topicId,
                                                                      @Part List<MultipartBody.Part> files);

    /**
     * Answers an existing question. The parts list holds the video and thumbnail file parts; null
     * entries are left out.
     */
    @Multipart
    @POST("answer_a_question")
    Call<AddQuestionWithAnswerResponseModel> answer_a_question(@Header("Authorization") String authorization,
                                                               @Part("workspace_id") RequestBody workspaceId,
                                                               @Part("question") RequestBody question,
                                                               @Part("user_id") RequestBody userId,
                                                               @Part("question_id") RequestBody questionId,
                                                               @Part("answer") RequestBody answer,
                                                               @Part("external_link") RequestBody externalLink,
                                                               @Part("keywords") RequestBody keywords,
                                                               @Part("topic_id") RequestBody topicId,
                                                               @Part("dallalin_id") RequestBody dallalinId,
                                                               @Part("notification_id") RequestBody notificationId,
                                                               @Part("enterprise_id") RequestBody enterpriseId,
                                                               @Part("other_ways_to_ask") RequestBody otherWaysToAsk,
                                                               @Part List<MultipartBody.Part> files);

    /**
     * Edits an answer; del_video says whether its video is removed. The parts list holds the new
     * video and thumbnail file parts; null entries are left out.
     */
    @Multipart
    @POST("edit_answer")
    Call<EditAnswerResponseModel> edit_answer(@Header("Authorization") String authorization,
                                              @Part("workspace_id") RequestBody workspaceId,
                                              @Part("question") RequestBody question,
                                              @Part("user_id") RequestBody userId,
                                              @Part("question_id") RequestBody questionId,
                                              @Part("answer_id") RequestBody answerId,
                                              @Part("del_video") RequestBody delVideo,
                                              @Part("answer") RequestBody answer,
                                              @Part("external_link") RequestBody externalLink,
                                              @Part("keywords") RequestBody keywords,
                                              @Part("topic_id") RequestBody topicId,
                                              @Part("dallalin_id") RequestBody dallalinId,
                                              @Part("notification_id") RequestBody notificationId,
                                              @Part("enterprise_id") RequestBody enterpriseId,
                                              @Part("other_ways_to_ask") RequestBody otherWaysToAsk,
                                              @Part List<MultipartBody.Part> files);

    /**
     * get_answer, answer_of_question and answer_of_question_new are three map calls with three
     * reply models, so choosing the path also chooses the model the caller must read.
     */
    @POST("get_answer")
    Call<GetAnswerResponseModel> get_answer(@Header("Authorization") String authorization,
                                            @Body Map<String, String> params);

    @POST("answer_of_question")
    Call<AnswerOfQuestionResponseModel> answer_of_question(@Header("Authorization") String authorization,
                                                           @Body Map<String, String> params);

    @POST("answer_of_question_new")
    Call<AnswerResponseModelNew> answer_of_question_new(@Header("Authorization") String authorization,
                                                        @Body Map<String, String> params);

    /**
     * destroy_answer and destroy_single_answer both take maps and reply with CommonResponse; the
     * signatures alone do not tell what each removes, only the path does.
     */
    @POST("destroy_answer")
    Call<CommonResponse> destroy_answer(@Header("Authorization") String authorization,
                                        @Body Map<String, String> params);

    @POST("destroy_single_answer")
    Call<CommonResponse> destroy_single_answer(@Header("Authorization") String authorization,
                                               @Body Map<String, String> params);

    @POST("favorite_answers")
    Call<CommonResponse> favorite_answers(@Header("Authorization") String authorization,
                                          @Body Map<String, String> params);

    @POST("upvote_answers")
    Call<UpVoteAnswerResponseModel> upvote_answers(@Header("Authorization") String authorization,
                                                   @Body Map<String, String> params);

    /**
     * create_comment and get_comments both take maps and parse into separate models.
     */
    @POST("create_comment")
    Call<CreateCommentResponseModel> create_comment(@Header("Authorization") String authorization,
                                                    @Body Map<String, String> params);

    @POST("get_comments")
    Call<CommentsResponseModel> get_comments(@Header("Authorization") String authorization,
                                             @Body Map<String, String> params);

    /**
     * create_topic replies with CreateTopicResponseModel, while the topic lists come from
     * workspace_topics as TopicsListResponseModel.
     */
    @POST("create_topic")
    Call<CreateTopicResponseModel> create_topic(@Header("Authorization") String authorization,
                                                @Body Map<String, String> params);

    @POST("favorite_topics")
    Call<CommonResponse> favorite_topics(@Header("Authorization") String authorization,
                                         @Body Map<String, String> params);
}
