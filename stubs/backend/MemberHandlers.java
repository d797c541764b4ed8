// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the management of a workspace's members and of the invitations
// it sent.
package backend;

import com.dallalin.app.network.responseModel.ActivateUserResponseModel;
import com.dallalin.app.network.responseModel.AssignRoleResponseModel;
import com.dallalin.app.network.responseModel.InvitedUsersResponseModel;
import com.dallalin.app.network.responseModel.ManageMembersResponseModel;
import com.dallalin.app.network.responseModel.ValidateEmailResponseModel;
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Members: get_all_members (the POST; a group's members, the absolute community/{id}/allMembers
 * address mapped to the same name, is not served here), activate_deactivate_user, assign_role,
 * validate_email, add_user and edit_member. Sent invitations: get_invited_user, reinvite_user and
 * remove_invited_user.
 */
final class MemberHandlers {

    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final DateTimeFormatter SENT_AT = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private final BackendState state;
    private final MemberStore store;

    MemberHandlers(BackendState state, MemberStore store) {
        this.state = state;
        this.store = store;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("get_all_members", this::allMembers);
        handlers.put("activate_deactivate_user", this::activate);
        handlers.put("assign_role", this::assignRole);
        handlers.put("validate_email", this::validateEmail);
        handlers.put("add_user", this::addUser);
        handlers.put("edit_member", this::editMember);
        handlers.put("get_invited_user", this::invitedUsers);
        handlers.put("reinvite_user", this::reinvite);
        handlers.put("remove_invited_user", this::removeInvited);
    }

    /**
     * MembersModel {workspace_id, search_cont, page, roles?, status?}: for the workspace's owner,
     * admins and workspace managers (else 403; 404 unknown workspace), its members whose name,
     * username or e-mail holds the search text, of the roles named ("owner", "admin", "member",
     * "workspace_manager", "learner") and the status ("user_active", "user_inactive", "" for
     * both), PAGE_SIZE a page, each with its role as the list shows it ("Workspace Admin") and
     * status; and how many members have each role.
     */
    private ApiReply allMembers(ApiRequest request) {
        if (request.isAbsoluteUrl()) {
            return ApiReply.error(404, "get_all_members (a group's members) is not served by the stand-in yet");
        }
        String search = text(request, "search_cont").toLowerCase();
        String status = text(request, "status");
        List<String> roles = strings(request.json().get("roles"));
        ManageMembersResponseModel.DataBean data = new ManageMembersResponseModel.DataBean();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            Map<String, Integer> counts = new HashMap<>();
            List<ManageMembersResponseModel.DataBean.UsersBean> rows = new ArrayList<>();
            for (Account member : workspace.members) {
                String role = store.role(workspace, member);
                String memberStatus = store.isActive(workspace, member) ? "user_active" : "user_inactive";
                counts.merge(role, 1, Integer::sum);
                if (!(member.getFullName() + " " + member.getUsername() + " " + member.getEmail()).toLowerCase().contains(search)
                        || !roles.isEmpty() && !roles.contains(role) || !status.isEmpty() && !status.equals(memberStatus)) {
                    continue;
                }
                ManageMembersResponseModel.DataBean.UsersBean row = new ManageMembersResponseModel.DataBean.UsersBean();
                row.setUser_id(member.getId());
                row.setFull_name(member.getFullName());
                row.setEmail(member.getEmail());
                row.setProfile_pic("");
                row.setAccount_type(MemberStore.label(role));
                row.setStatus(memberStatus);
                rows.add(row);
            }
            int page = MemberStore.pageOf(text(request, "page"));
            data.setUsers(MemberStore.page(rows, page));
            data.setTotal_pages(MemberStore.pages(rows));
            data.setCurrent_page(page);
            data.setOwners_count(counts.getOrDefault(MemberStore.OWNER, 0));
            data.setAdmins_count(counts.getOrDefault(MemberStore.ADMIN, 0));
            data.setMembers_count(counts.getOrDefault(MemberStore.MEMBER, 0));
            data.setWorkspace_managers_count(counts.getOrDefault(MemberStore.MANAGER, 0));
            data.setLearners_count(counts.getOrDefault(MemberStore.LEARNER, 0));
        }
        ManageMembersResponseModel reply = new ManageMembersResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * UserActionModel {workspace_id, status, user_ids | select_all}: a manager of the workspace
     * sets the status ("user_active" or "user_inactive") of those members, or of all of them with
     * select_all, leaving out the owner and the account itself; 400 for another status or no one
     * named, 403/404 as get_all_members. An inactive member no longer has the workspace among its
     * active workspaces. 200 {}.
     */
    private ApiReply activate(ApiRequest request) {
        String status = text(request, "status");
        boolean all = "true".equals(text(request, "select_all"));
        List<String> ids = strings(request.json().get("user_ids"));
        if (!status.equals("user_active") && !status.equals("user_inactive")) {
            return ApiReply.error(400, "status is user_active or user_inactive.");
        }
        if (!all && ids.isEmpty()) {
            return ApiReply.error(400, "Select the members to change.");
        }
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            for (Account member : new ArrayList<>(workspace.members)) {
                if ((all || ids.contains(member.getId())) && member != request.account()
                        && member != InvitationLinks.owner(workspace)) {
                    store.setActive(workspace, member, status.equals("user_active"));
                }
            }
        }
        return ApiReply.ok(new ActivateUserResponseModel());
    }

    /**
     * {workspace_id, user_id, role}: the owner or an admin gives a member (not the owner) the role
     * "admin", "member", "workspace_manager" or "learner"; 400 for another role, 404 for a user
     * who is not a member, 403 for anyone else or for the owner. 200 {}.
     */
    private ApiReply assignRole(ApiRequest request) {
        String role = MemberStore.roleKey(text(request, "role"));
        if (role == null || role.equals(MemberStore.OWNER)) {
            return ApiReply.error(400, text(request, "role") + " is not a role a member can be given.");
        }
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            if (!state.isAdmin(workspace, request.account())) {
                return ApiReply.error(403, "Only the owner or an admin of " + workspace.getName() + " can change roles.");
            }
            Account member = state.account(text(request, "user_id"));
            if (member == null || !state.isMember(workspace, member)) {
                return ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            if (member == InvitationLinks.owner(workspace)) {
                return ApiReply.error(403, "The owner's role cannot be changed.");
            }
            store.setRole(workspace, member, role);
        }
        return ApiReply.ok(new AssignRoleResponseModel());
    }

    /**
     * {enterprise_id, workspace_id, email}: where the address is known before a manager adds it:
     * is_new_user (no account has it), exist_in_enterprise_workspace (its account is in the
     * workspace), exist_in_enterprise (in another workspace of the enterprise),
     * exist_in_other_enterprise and has_free_workspaces (in workspaces of another enterprise or of
     * none), with a message saying which; 400 for an invalid address, 403/404 as get_all_members.
     */
    private ApiReply validateEmail(ApiRequest request) {
        String email = text(request, "email");
        if (!email.matches(EMAIL_PATTERN)) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        String enterpriseId = text(request, "enterprise_id");
        ValidateEmailResponseModel.DataBean data = new ValidateEmailResponseModel.DataBean();
        String message;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            Account account = state.accountOfAnyEmail(email);
            data.setIs_new_user(account == null);
            if (account != null) {
                for (Workspace other : state.workspacesOf(account)) {
                    String otherEnterprise = other.getEnterpriseId();
                    data.setExist_in_enterprise_workspace(data.isExist_in_enterprise_workspace() || other == workspace);
                    data.setExist_in_enterprise(data.isExist_in_enterprise() || !enterpriseId.isEmpty() && otherEnterprise.equals(enterpriseId));
                    data.setExist_in_other_enterprise(data.isExist_in_other_enterprise() || !otherEnterprise.isEmpty() && !otherEnterprise.equals(enterpriseId));
                    data.setHas_free_workspaces(data.isHas_free_workspaces() || otherEnterprise.isEmpty() && !enterpriseId.isEmpty());
                }
            }
            message = account == null ? email + " has no account yet."
                    : data.isExist_in_enterprise_workspace() ? email + " is already a member of " + workspace.getName() + "."
                    : data.isExist_in_enterprise() ? email + " is already in this enterprise."
                    : data.isExist_in_other_enterprise() ? email + " belongs to another enterprise and cannot be added."
                    : data.isHas_free_workspaces() ? email + " uses workspaces outside an enterprise and cannot be added."
                    : email + " has an account.";
        }
        ValidateEmailResponseModel reply = new ValidateEmailResponseModel();
        reply.setData(data);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * AddUserModel {email, password, full_name, username, workspace_ids, role, status}: a manager
     * of each workspace named adds a user to them with that role ("member" when none) and status.
     * A new address makes an account (it signs in with that e-mail and password): 400 without a
     * username or password or with a taken username. An address whose account is in another
     * workspace of the same enterprise adds that account; any other known address gets 409, a
     * member's too. 400 for an invalid address or no workspace; 403/404 as get_all_members. 201
     * with the message.
     */
    private ApiReply addUser(ApiRequest request) {
        String email = text(request, "email");
        String username = text(request, "username");
        String password = text(request, "password");
        String role = MemberStore.roleKey(text(request, "role"));
        List<String> ids = strings(request.json().get("workspace_ids"));
        if (!email.matches(EMAIL_PATTERN)) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        if (ids.isEmpty()) {
            return ApiReply.error(400, "Choose the workspaces to add the user to.");
        }
        String names;
        synchronized (state) {
            List<Workspace> workspaces = new ArrayList<>();
            for (String id : ids) {
                Workspace workspace = state.workspace(id);
                ApiReply refused = refused(workspace, request.account());
                if (refused != null) {
                    return refused;
                }
                workspaces.add(workspace);
            }
            Account account = state.accountOfAnyEmail(email);
            if (account == null) {
                if (username.isEmpty() || password.isEmpty()) {
                    return ApiReply.error(400, "A new user needs a username and a password.");
                }
                if (state.accountByUsername(username) != null) {
                    return ApiReply.error(400, "The username " + username + " is already taken.");
                }
                account = state.addAccount(email, username, text(request, "full_name"), password);
            } else {
                for (Workspace workspace : workspaces) {
                    if (state.isMember(workspace, account)) {
                        return ApiReply.error(409, email + " is already a member of " + workspace.getName() + ".");
                    }
                }
                boolean inEnterprise = false;
                for (Workspace other : state.workspacesOf(account)) {
                    inEnterprise |= !other.getEnterpriseId().isEmpty() && other.getEnterpriseId().equals(workspaces.get(0).getEnterpriseId());
                }
                if (!inEnterprise) {
                    return ApiReply.error(409, email + " already has an account; invite it instead.");
                }
            }
            List<String> joined = new ArrayList<>();
            for (Workspace workspace : workspaces) {
                workspace.members.add(account);
                store.setRole(workspace, account, role == null || role.equals(MemberStore.OWNER) ? MemberStore.MEMBER : role);
                store.setActive(workspace, account, !"user_inactive".equals(text(request, "status")));
                Community community = state.community(workspace.getCommunityId());
                if (community != null) {
                    community.members.add(account);
                }
                joined.add(workspace.getName());
            }
            names = String.join(", ", joined);
        }
        WorkspacePermissionResponseModel reply = new WorkspacePermissionResponseModel();
        reply.setMessage(email + " has been added to " + names + ".");
        return ApiReply.created(reply);
    }

    /**
     * {workspace_id, user_id, full_name, username, password, status, workspace_role}: a manager
     * of the workspace changes a member's name, username, password (kept when empty), status and
     * role (the owner's role stays); 400 without a name or username or with one another account
     * has, 404 for a user who is not a member, 403/404 as get_all_members. 200 {}.
     */
    private ApiReply editMember(ApiRequest request) {
        String fullName = text(request, "full_name");
        String username = text(request, "username");
        if (fullName.isEmpty() || username.isEmpty()) {
            return ApiReply.error(400, "A member needs a name and a username.");
        }
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = refused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            Account member = state.account(text(request, "user_id"));
            if (member == null || !state.isMember(workspace, member)) {
                return ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            Account other = state.accountByUsername(username);
            if (other != null && other != member) {
                return ApiReply.error(400, "The username " + username + " is already taken.");
            }
            member.setFullName(fullName);
            member.setUsername(username);
            if (!text(request, "password").isEmpty()) {
                member.setPassword(text(request, "password"));
            }
            String role = MemberStore.roleKey(text(request, "workspace_role"));
            if (member != InvitationLinks.owner(workspace)) {
                if (role != null && !role.equals(MemberStore.OWNER)) {
                    store.setRole(workspace, member, role);
                }
                if (member != request.account()) {
                    store.setActive(workspace, member, !"user_inactive".equals(text(request, "status")));
                }
            }
        }
        return ApiReply.ok(new ActivateUserResponseModel());
    }

    /**
     * {workspace_id, search_cont, page}: for those who may invite to the workspace (403 for
     * others, 404 unknown workspace), its pending invitations (not those to its communities)
     * whose address holds the search text, newest first, PAGE_SIZE a page, each with its id
     * (user_id), the address, who sent it and when it was sent last.
     */
    private ApiReply invitedUsers(ApiRequest request) {
        String search = text(request, "search_cont").toLowerCase();
        InvitedUsersResponseModel.DataBean data = new InvitedUsersResponseModel.DataBean();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = inviterRefused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            List<InvitedUsersResponseModel.DataBean.InvitedUsersBean> rows = new ArrayList<>();
            for (Invitation invitation : store.pendingInvitations(workspace)) {
                if (!invitation.getEmail().toLowerCase().contains(search)) {
                    continue;
                }
                InvitedUsersResponseModel.DataBean.InvitedUsersBean row = new InvitedUsersResponseModel.DataBean.InvitedUsersBean();
                row.setUser_id(store.invitationId(invitation));
                row.setEmail(invitation.getEmail());
                row.setInvited_by_name(invitation.getInviter().getFullName());
                row.setInvited_at(SENT_AT.format(invitation.getSentAt()));
                rows.add(0, row);
            }
            int page = MemberStore.pageOf(text(request, "page"));
            data.setInvited_users(MemberStore.page(rows, page));
            data.setTotal_pages(MemberStore.pages(rows));
            data.setCurrent_page(page);
        }
        InvitedUsersResponseModel reply = new InvitedUsersResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, user_id}: the invitation of that id is mailed again (its personal link kept
     * by the stand-in) and counts as sent now; 404 for none, 403/404 as get_invited_user. 200
     * with the message.
     */
    private ApiReply reinvite(ApiRequest request) {
        String email;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = inviterRefused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            Invitation invitation = store.invitation(workspace, text(request, "user_id"));
            if (invitation == null) {
                return ApiReply.error(404, "This invitation was withdrawn or accepted.");
            }
            email = invitation.getEmail();
            invitation.resend();
            state.sendMail(email, request.account().getFullName() + " invited you to join " + workspace.getName(),
                    state.invitationLinks.link(workspace, email));
        }
        WorkspacePermissionResponseModel reply = new WorkspacePermissionResponseModel();
        reply.setMessage("The invitation has been sent again to " + email + ".");
        return ApiReply.ok(reply);
    }

    /**
     * UserActionModel {workspace_id, user_ids | select_all}: those pending invitations (all of
     * them with select_all) are withdrawn, with the invitations of the same addresses to the
     * workspace's communities; 400 when none is named or one is not pending, 403/404 as
     * get_invited_user. 200 with the message.
     */
    private ApiReply removeInvited(ApiRequest request) {
        boolean all = "true".equals(text(request, "select_all"));
        List<String> ids = strings(request.json().get("user_ids"));
        if (!all && ids.isEmpty()) {
            return ApiReply.error(400, "Select the invitations to remove.");
        }
        int removed = 0;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            ApiReply refused = inviterRefused(workspace, request.account());
            if (refused != null) {
                return refused;
            }
            List<Invitation> chosen = new ArrayList<>();
            if (all) {
                chosen.addAll(store.pendingInvitations(workspace));
            }
            for (String id : all ? new ArrayList<String>() : ids) {
                Invitation invitation = store.invitation(workspace, id);
                if (invitation == null) {
                    return ApiReply.error(400, "One of these invitations was withdrawn or accepted already.");
                }
                chosen.add(invitation);
            }
            for (Invitation invitation : chosen) {
                for (Invitation same : state.invitations()) {
                    if (same.getWorkspace() == workspace && !same.isAccepted() && same.getEmail().equalsIgnoreCase(invitation.getEmail())) {
                        state.removeInvitation(same);
                    }
                }
                removed++;
            }
        }
        WorkspacePermissionResponseModel reply = new WorkspacePermissionResponseModel();
        reply.setMessage(removed == 1 ? "The invitation has been removed." : removed + " invitations have been removed.");
        return ApiReply.ok(reply);
    }

    /**
     * 404 for a missing workspace, 403 unless the account manages its members, else null.
     */
    private ApiReply refused(Workspace workspace, Account account) {
        if (workspace == null) {
            return ApiReply.error(404, "Workspace not found");
        }
        if (!store.canManage(workspace, account)) {
            return ApiReply.error(403, "Only the owner, the admins and the managers of " + workspace.getName() + " manage its members.");
        }
        return null;
    }

    /**
     * 404 for a missing workspace, 403 unless the account may invite to it, else null.
     */
    private ApiReply inviterRefused(Workspace workspace, Account account) {
        if (workspace == null) {
            return ApiReply.error(404, "Workspace not found");
        }
        if (!MemberStore.canInvite(workspace, account)) {
            return ApiReply.error(403, "You may not invite people to " + workspace.getName() + ".");
        }
        return null;
    }

    /**
     * The strings of a JSON array (empty for none).
     */
    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement value : (JsonArray) array) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    private static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
