// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves a workspace's people and their profiles.
package backend;

import com.dallalin.app.network.responseModel.BlockUnblockProfileResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.ProfileResponseModel;
import com.dallalin.app.network.responseModel.UserProfileResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceRemoveProfilesResponseModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * workspace_profiles (the other members, paged), favorite_profiles and block_unblock_profile
 * (toggles), workspace_remove_profile (an admin removes a member) and user_profile.
 */
final class PeopleHandlers {

    private final BackendState state;
    private final MemberStore store;
    private final QuestionStore questions;

    PeopleHandlers(BackendState state, MemberStore store, QuestionStore questions) {
        this.state = state;
        this.store = store;
        this.questions = questions;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("workspace_profiles", this::profiles);
        handlers.put("favorite_profiles", this::favourite);
        handlers.put("block_unblock_profile", this::block);
        handlers.put("workspace_remove_profile", this::remove);
        handlers.put("user_profile", this::userProfile);
    }

    /**
     * {workspace_id, flag, page, search_cont?}: the workspace's members but the account itself
     * (only its favourites with flag true; those whose name, username or e-mail holds the search
     * text), PAGE_SIZE a page, each with is_favourite, is_blocked (by the account), is_admin and
     * answers_count (its answers in the workspace);
     * 404 unknown workspace, 403 not a member. 200 with status 200 and data {profiles,
     * total_pages, current_page}.
     */
    private ApiReply profiles(ApiRequest request) {
        Account account = request.account();
        boolean favouritesOnly = "true".equals(request.param("flag"));
        String search = text(request, "search_cont").toLowerCase();
        List<ProfileResponseModel> rows = new ArrayList<>();
        WorkSpaceProfilesResponseModel.DataEntity data = new WorkSpaceProfilesResponseModel.DataEntity();
        Map<Account, Integer> answers = answers(questions, text(request, "workspace_id"));
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(state, workspace, account);
            if (refused != null) {
                return refused;
            }
            Set<Account> favourites = store.favourites(workspace, account);
            for (Account member : workspace.members) {
                if (member == account || favouritesOnly && !favourites.contains(member)
                        || !(member.getFullName() + " " + member.getUsername() + " " + member.getEmail()).toLowerCase().contains(search)) {
                    continue;
                }
                ProfileResponseModel row = profile(workspace, member);
                row.setIs_favourite(favourites.contains(member));
                row.setIs_blocked(store.blocked(account).contains(member));
                row.setAnswers_count(answers.getOrDefault(member, 0));
                rows.add(row);
            }
            int page = MemberStore.pageOf(request.param("page"));
            data.setProfiles(MemberStore.page(rows, page));
            data.setTotal_pages(MemberStore.pages(rows));
            data.setCurrent_page(page);
        }
        WorkSpaceProfilesResponseModel reply = new WorkSpaceProfilesResponseModel();
        reply.setData(data);
        reply.setStatus(200);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, user_id}: the member becomes one of the account's favourites in the
     * workspace, or stops being one; 404 for an unknown workspace or a user who is not its member,
     * 403 when the account is not. 200 with status 200 and the message.
     */
    private ApiReply favourite(ApiRequest request) {
        Account account = request.account();
        String message;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(state, workspace, account);
            Account member = refused == null ? memberOf(state, workspace, text(request, "user_id")) : null;
            if (refused != null || member == null) {
                return refused != null ? refused : ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            Set<Account> favourites = store.favourites(workspace, account);
            message = favourites.remove(member) ? member.getFullName() + " is no longer a favourite."
                    : favourites.add(member) ? member.getFullName() + " is now a favourite." : "";
        }
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, user_id}: the account blocks the member, or unblocks one it blocked; 404 for
     * an unknown workspace or a user who is not its member, 403 when the account is not, 400 for
     * the account itself. 200 with status 200 and the message.
     */
    private ApiReply block(ApiRequest request) {
        Account account = request.account();
        String message;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(state, workspace, account);
            Account member = refused == null ? memberOf(state, workspace, text(request, "user_id")) : null;
            if (refused != null || member == null) {
                return refused != null ? refused : ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            if (member == account) {
                return ApiReply.error(400, "You cannot block yourself.");
            }
            Set<Account> blocked = store.blocked(account);
            message = blocked.remove(member) ? member.getFullName() + " has been unblocked."
                    : blocked.add(member) ? member.getFullName() + " has been blocked." : "";
        }
        BlockUnblockProfileResponseModel reply = new BlockUnblockProfileResponseModel();
        reply.setStatus(200);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, user_id}: the workspace's owner or an admin removes a member (from the
     * workspace, its admins and its mandatory community); 404 for an unknown workspace or a user
     * who is not its member, 403 for anyone else or for the owner, 400 for the account itself.
     * 200 with status 200 and the message.
     */
    private ApiReply remove(ApiRequest request) {
        Account account = request.account();
        String message;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(state, workspace, account);
            Account member = refused == null ? memberOf(state, workspace, text(request, "user_id")) : null;
            if (refused != null || member == null) {
                return refused != null ? refused : ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            if (!state.isAdmin(workspace, account)) {
                return ApiReply.error(403, "Only an admin of " + workspace.getName() + " can remove people.");
            }
            if (member == account) {
                return ApiReply.error(400, "You cannot remove yourself.");
            }
            if (member == InvitationLinks.owner(workspace)) {
                return ApiReply.error(403, "The owner of " + workspace.getName() + " cannot be removed.");
            }
            store.remove(workspace, member);
            message = member.getFullName() + " has been removed from " + workspace.getName() + ".";
        }
        WorkSpaceRemoveProfilesResponseModel reply = new WorkSpaceRemoveProfilesResponseModel();
        reply.setStatus(200);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * {user_id?, workspace_id?, enterprise_id?}: the profile of that account (the signed-in one
     * without user_id), with its role and state in the workspace when one is named, its followers,
     * followings and answers there and whether the account follows it; 404 for an unknown user,
     * 410 when the account itself is gone from the named workspace (removed). 200 with status 200
     * and data {id, type, attributes} (snake_case).
     */
    private ApiReply userProfile(ApiRequest request) {
        String userId = text(request, "user_id");
        UserProfileResponseModel reply = new UserProfileResponseModel();
        UserProfileResponseModel.DataEntity data = reply.new DataEntity();
        UserProfileResponseModel.DataEntity.AttributesEntity attributes = data.new AttributesEntity();
        Workspace workspace;
        Account shown;
        synchronized (state) {
            Account user = userId.isEmpty() ? request.account() : state.account(userId);
            if (user == null) {
                return ApiReply.error(404, "User not found");
            }
            Workspace named = state.workspace(text(request, "workspace_id"));
            workspace = named;
            if (workspace != null && !state.isMember(workspace, request.account())) {
                return ApiReply.error(410, "You are no longer a member of " + workspace.getName() + ".");
            }
            boolean member = workspace != null && state.isMember(workspace, user);
            shown = user;
            attributes.setId(user.getId());
            attributes.setFull_name(user.getFullName());
            attributes.setUsername(user.getUsername());
            attributes.setEmail(user.getEmail());
            attributes.setMobile_number(user.getMobileNumber());
            attributes.setDevice_token(user.getDeviceToken());
            attributes.setDevice_type(user.getDeviceType());
            attributes.setProfile_pic(user.profilePic);
            attributes.setCover_pic(user.coverPic);
            attributes.setBio_text(user.bioText);
            attributes.setWebsite(user.website);
            attributes.setDeep_link("");
            attributes.setIs_public(true);
            attributes.setExisting_user(true);
            attributes.setPush_notification(user.pushNotification);
            attributes.setEmail_sms_notification(user.emailSmsNotification);
            if (member) {
                attributes.setFollowers_count((int) store.followers(workspace, user).stream().filter(a -> state.isMember(named, a)).count());
                attributes.setFollowings_count((int) store.following(workspace, user).stream().filter(a -> state.isMember(named, a)).count());
                attributes.setIs_follow(store.following(workspace, request.account()).contains(user));
            }
            attributes.setUser_approved(true);
            attributes.setEnterprise_id(workspace == null ? "" : workspace.getEnterpriseId());
            attributes.setEnterprise_role("");
            attributes.setWorkspace_role(member ? store.role(workspace, user) : "");
            attributes.setStatus(member && !store.isActive(workspace, user) ? "user_inactive" : "user_active");
            data.setId(user.getId());
            data.setType("user");
            data.setAttributes(attributes);
        }
        if (workspace != null) {
            attributes.setAnswers_count(answers(questions, workspace.getId()).getOrDefault(shown, 0));
        }
        reply.setData(data);
        reply.setType("user");
        reply.setStatus(200);
        return ApiReply.ok(reply);
    }

    /**
     * The profile row of a member as the people lists show it.
     */
    ProfileResponseModel profile(Workspace workspace, Account member) {
        // The model has only its Parcel constructor; Gson makes one as it does from a reply.
        ProfileResponseModel row = new Gson().fromJson("{}", ProfileResponseModel.class);
        row.setId(member.getId());
        row.setFirebase_uid(member.getId());
        row.setFull_name(member.getFullName());
        row.setUsername(member.getUsername());
        row.setEmail(member.getEmail());
        row.setMobile_number(member.getMobileNumber());
        row.setProfile_pic("");
        row.setCover_pic("");
        row.setBio_text("");
        row.setWebsite("");
        row.setDeep_link("");
        row.setIs_public(true);
        row.setExisting_user(true);
        row.setIs_admin(state.isAdmin(workspace, member));
        row.setWorkspace_role(store.role(workspace, member));
        return row;
    }

    /**
     * How many answers each member gave in the workspace (taken before the state's lock: the
     * question store's lock is taken first elsewhere).
     */
    static Map<Account, Integer> answers(QuestionStore questions, String workspaceId) {
        Map<Account, Integer> counts = new HashMap<>();
        synchronized (questions) {
            for (QuestionStore.Question question : questions.questions(workspaceId)) {
                for (QuestionStore.Answer answer : question.answers) {
                    counts.merge(answer.getAuthor(), 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    /**
     * 404 for a missing workspace, 403 when the account is not its member, else null.
     */
    static ApiReply refused(BackendState state, Workspace workspace, Account account) {
        if (workspace == null) {
            return ApiReply.error(404, "Workspace not found");
        }
        if (!state.isMember(workspace, account)) {
            return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
        }
        return null;
    }

    static Account memberOf(BackendState state, Workspace workspace, String userId) {
        Account member = state.account(userId);
        return member != null && state.isMember(workspace, member) ? member : null;
    }

    static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
