// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves a user's own profile: follows, pictures, questions, blocks,
// settings and password.
package backend;

import com.dallalin.app.network.responseModel.BlockedProfilesResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.EditUserProfileResponseModel;
import com.dallalin.app.network.responseModel.FollowersFollowingListResponseModel;
import com.dallalin.app.network.responseModel.ProfilesQuestionsResponseModel;
import com.dallalin.app.network.responseModel.ResetPasswordAPIResponseModel;
import com.dallalin.app.network.responseModel.YouAskedQuestionsResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * follow_unfollow (a toggle), follower_users and following_users (paged), profile (a profile or
 * cover picture, stored and served under /files/), profile_questions (the questions the user
 * answered) and you_asked_questions (the questions the user asked), blocked_profiles,
 * edit_user_profile and change_password. Follows are kept per workspace in the MemberStore, the
 * profile in the Account.
 */
final class ProfileHandlers {

    private final BackendState state;
    private final MemberStore store;
    private final QuestionStore questions;
    private final Gson gson = new Gson();

    ProfileHandlers(BackendState state, MemberStore store, QuestionStore questions) {
        this.state = state;
        this.store = store;
        this.questions = questions;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("follow_unfollow", this::follow);
        handlers.put("follower_users", request -> people(request, true));
        handlers.put("following_users", request -> people(request, false));
        handlers.put("profile", this::picture);
        handlers.put("profile_questions", request -> questions(request, true));
        handlers.put("you_asked_questions", request -> questions(request, false));
        handlers.put("blocked_profiles", this::blocked);
        handlers.put("edit_user_profile", this::editProfile);
        handlers.put("change_password", this::changePassword);
    }

    /**
     * {workspace_id, user_id}: the account starts or stops following the member in the
     * workspace; 404 for an unknown workspace or a user who is not its member, 403 when the
     * account is not, 400 for the account itself. 200 with status 200 and the message.
     */
    private ApiReply follow(ApiRequest request) {
        Account account = request.account();
        String message;
        synchronized (state) {
            Workspace workspace = state.workspace(PeopleHandlers.text(request, "workspace_id"));
            ApiReply refused = PeopleHandlers.refused(state, workspace, account);
            Account member = refused == null ? PeopleHandlers.memberOf(state, workspace, PeopleHandlers.text(request, "user_id")) : null;
            if (refused != null || member == null) {
                return refused != null ? refused : ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            if (member == account) {
                return ApiReply.error(400, "You cannot follow yourself.");
            }
            Set<Account> following = store.following(workspace, account);
            message = following.remove(member) ? "You no longer follow " + member.getFullName() + "."
                    : following.add(member) ? "You now follow " + member.getFullName() + "." : "";
        }
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, user_id, page}: the members who follow the user (followers) or whom the user
     * follows, PAGE_SIZE a page, each with answers_count and is_blocked / is_favourite as the
     * account sees them; 404 unknown workspace or user, 403 account not a member. 200 with status
     * 200 and data {users, total_pages, current_page}.
     */
    private ApiReply people(ApiRequest request, boolean followers) {
        Account account = request.account();
        List<Account> persons = new ArrayList<>();
        Set<Account> blocked;
        Set<Account> favourites;
        Workspace workspace;
        synchronized (state) {
            workspace = state.workspace(PeopleHandlers.text(request, "workspace_id"));
            ApiReply refused = PeopleHandlers.refused(state, workspace, account);
            Account user = refused == null ? PeopleHandlers.memberOf(state, workspace, PeopleHandlers.text(request, "user_id")) : null;
            if (refused != null || user == null) {
                return refused != null ? refused : ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            for (Account person : followers ? store.followers(workspace, user) : store.following(workspace, user)) {
                if (state.isMember(workspace, person)) {
                    persons.add(person);
                }
            }
            blocked = new HashSet<>(store.blocked(account));
            favourites = new HashSet<>(store.favourites(workspace, account));
        }
        List<FollowersFollowingListResponseModel.DataEntity.UsersEntity> rows = new ArrayList<>();
        for (Account person : persons) {
            FollowersFollowingListResponseModel.DataEntity.UsersEntity row = new FollowersFollowingListResponseModel.DataEntity.UsersEntity();
            row.setId(person.getId());
            row.setFull_name(person.getFullName());
            row.setUsername(person.getUsername());
            row.setProfile_pic(person.profilePic);
            row.setAnswers_count(PeopleHandlers.answers(questions, workspace.getId()).getOrDefault(person, 0));
            row.setIs_blocked(blocked.contains(person));
            row.setIs_favourite(favourites.contains(person));
            rows.add(row);
        }
        int page = MemberStore.pageOf(request.param("page"));
        FollowersFollowingListResponseModel.DataEntity data = new FollowersFollowingListResponseModel.DataEntity();
        data.setUsers(MemberStore.page(rows, page));
        data.setTotal_pages(MemberStore.pages(rows));
        data.setCurrent_page(page);
        FollowersFollowingListResponseModel reply = new FollowersFollowingListResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * Multipart {enterprise_id, workspace_id, profile_pic | cover_pic}: the picture is stored and
     * becomes the account's profile or cover picture (its /files/ URL); 400 without one. 200 with
     * status 200, the message and data {profile_pic | cover_pic: URL}.
     */
    private ApiReply picture(ApiRequest request) {
        FormData form = new FormData(request);
        String field = form.file("profile_pic") != null ? "profile_pic" : form.file("cover_pic") != null ? "cover_pic" : null;
        if (field == null) {
            return ApiReply.error(400, "Choose a picture to upload.");
        }
        MultipartForm.Part picture = form.file(field);
        String url = request.baseUrl() + "/files/" + state.storeFile(picture.fileName, picture.bytes);
        synchronized (state) {
            if (field.equals("profile_pic")) {
                request.account().profilePic = url;
            } else {
                request.account().coverPic = url;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty(field, url);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", field.equals("profile_pic") ? "Your profile picture has been updated." : "Your cover picture has been updated.");
        reply.add("data", data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, page, user_id?}: the workspace's questions that the user (the account without
     * user_id) answered, or asked, the newest first, PAGE_SIZE a page, each with its answers; 404
     * unknown workspace or user, 403 account not a member. 200 with status 200 and data
     * {questions, total_pages, current_page}.
     */
    private ApiReply questions(ApiRequest request, boolean answered) {
        Account account = request.account();
        Workspace workspace;
        Account user;
        synchronized (state) {
            workspace = state.workspace(PeopleHandlers.text(request, "workspace_id"));
            ApiReply refused = PeopleHandlers.refused(state, workspace, account);
            String userId = PeopleHandlers.text(request, "user_id");
            user = refused != null ? null : userId.isEmpty() ? account : PeopleHandlers.memberOf(state, workspace, userId);
            if (refused != null || user == null) {
                return refused != null ? refused : ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
        }
        JsonArray rows = new JsonArray();
        int page = MemberStore.pageOf(request.param("page"));
        List<QuestionStore.Question> chosen = new ArrayList<>();
        synchronized (questions) {
            for (QuestionStore.Question question : questions.questions(workspace.getId())) {
                if (answered ? question.answers.stream().anyMatch(answer -> answer.getAuthor() == user) : question.getAsker() == user) {
                    chosen.add(question);
                }
            }
            for (QuestionStore.Question question : MemberStore.page(chosen, page)) {
                rows.add(gson.toJsonTree(QuestionHandlers.listed(question, account)));
            }
        }
        JsonObject data = new JsonObject();
        data.add("questions", rows);
        data.addProperty("current_page", page);
        data.addProperty("total_pages", MemberStore.pages(chosen));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "");
        reply.add("data", data);
        return ApiReply.ok(gson.fromJson(reply, answered ? ProfilesQuestionsResponseModel.class : YouAskedQuestionsResponseModel.class));
    }

    /**
     * {workspace_id}: the members of the workspace the account blocked; 404 unknown workspace,
     * 403 account not a member. 200 with status 200 and data {users, totalPages, currentPage}.
     */
    private ApiReply blocked(ApiRequest request) {
        Account account = request.account();
        List<Account> persons = new ArrayList<>();
        Workspace workspace;
        synchronized (state) {
            workspace = state.workspace(PeopleHandlers.text(request, "workspace_id"));
            ApiReply refused = PeopleHandlers.refused(state, workspace, account);
            if (refused != null) {
                return refused;
            }
            for (Account person : store.blocked(account)) {
                if (state.isMember(workspace, person)) {
                    persons.add(person);
                }
            }
        }
        List<BlockedProfilesResponseModel.DataDTO.UsersDTO> rows = new ArrayList<>();
        for (Account person : persons) {
            BlockedProfilesResponseModel.DataDTO.UsersDTO row = new BlockedProfilesResponseModel.DataDTO.UsersDTO();
            row.setId(person.getId());
            row.setFullName(person.getFullName());
            row.setUsername(person.getUsername());
            row.setProfilePic(person.profilePic);
            row.setAnswersCount(PeopleHandlers.answers(questions, workspace.getId()).getOrDefault(person, 0));
            rows.add(row);
        }
        BlockedProfilesResponseModel.DataDTO data = new BlockedProfilesResponseModel.DataDTO();
        data.setUsers(rows);
        data.setTotalPages(1);
        data.setCurrentPage(1);
        BlockedProfilesResponseModel reply = new BlockedProfilesResponseModel();
        reply.setStatus(200);
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {full_name, username, mobile_number, bio_text, website, push_notification,
     * email_sms_notification, ...}: the account's profile takes the values sent (its e-mail
     * address stays: addresses change through their own screens); 400 for an empty name or
     * username or a username another account has. 200 with status 200, the message and
     * data.attributes (camelCase, as UserAttributesBean reads).
     */
    private ApiReply editProfile(ApiRequest request) {
        Account account = request.account();
        String fullName = PeopleHandlers.text(request, "full_name");
        String username = PeopleHandlers.text(request, "username");
        EditUserProfileResponseModel.DataDTO.AttributesDTO attributes = new EditUserProfileResponseModel.DataDTO.AttributesDTO();
        synchronized (state) {
            if (fullName.isEmpty() || username.isEmpty()) {
                return ApiReply.error(400, "Full name and username are required.");
            }
            Account holder = state.accountByUsername(username);
            if (holder != null && holder != account) {
                return ApiReply.error(400, "The username " + username + " is already taken.");
            }
            account.setFullName(fullName);
            account.setUsername(username);
            account.setMobileNumber(PeopleHandlers.text(request, "mobile_number"));
            account.bioText = PeopleHandlers.text(request, "bio_text");
            account.website = PeopleHandlers.text(request, "website");
            account.pushNotification = !"false".equals(PeopleHandlers.text(request, "push_notification"));
            account.emailSmsNotification = !"false".equals(PeopleHandlers.text(request, "email_sms_notification"));
            attributes.setId(Integer.parseInt(account.getId()));
            attributes.setFullName(account.getFullName());
            attributes.setUsername(account.getUsername());
            attributes.setEmail(account.getEmail());
            attributes.setDeviceType(account.getDeviceType());
            attributes.setDeviceToken(account.getDeviceToken());
            attributes.setMobileNumber(account.getMobileNumber());
            attributes.setProfilePic(account.profilePic);
            attributes.setCoverPic(account.coverPic);
            attributes.setWebsite(account.website);
            attributes.setBioText(account.bioText);
            attributes.setPushNotification(account.pushNotification);
            attributes.setEmailSmsNotification(account.emailSmsNotification);
        }
        EditUserProfileResponseModel.DataDTO data = new EditUserProfileResponseModel.DataDTO();
        data.setAttributes(attributes);
        EditUserProfileResponseModel reply = new EditUserProfileResponseModel();
        reply.setStatus(200);
        reply.setMessage("Your profile has been updated.");
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {oldPassword, newPassword, confirmPassword}: 403 when the old password is wrong, 400 for a
     * new password under six characters or one the confirmation does not match; otherwise the
     * password is changed and 200 {status 200, message}.
     */
    private ApiReply changePassword(ApiRequest request) {
        Account account = request.account();
        String password = PeopleHandlers.text(request, "newPassword");
        synchronized (state) {
            if (!PeopleHandlers.text(request, "oldPassword").equals(account.getPassword())) {
                return ApiReply.error(403, "Your current password is wrong.");
            }
            if (password.length() < 6) {
                return ApiReply.error(400, "The password must be at least 6 characters long.");
            }
            if (!password.equals(PeopleHandlers.text(request, "confirmPassword"))) {
                return ApiReply.error(400, "The passwords do not match.");
            }
            account.setPassword(password);
        }
        ResetPasswordAPIResponseModel reply = new ResetPasswordAPIResponseModel();
        reply.setStatus(200);
        reply.setMessage("Your password has been changed.");
        return ApiReply.ok(reply);
    }
}
