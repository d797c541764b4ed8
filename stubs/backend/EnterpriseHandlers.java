// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the enterprise console and the workspace calls its screens make.
package backend;

import com.dallalin.app.network.responseModel.AboutEnterpriseResponseModel;
import com.dallalin.app.network.responseModel.ActivateUserResponseModel;
import com.dallalin.app.network.responseModel.EnterpriseMembersResponseModel;
import com.dallalin.app.network.responseModel.EnterpriseWorkspacesResponseModel;
import com.dallalin.app.network.responseModel.ManageMembersResponseModel;
import com.dallalin.app.network.responseModel.ManageWorkspaceResponseModel;
import com.dallalin.app.network.responseModel.PageBean;
import com.dallalin.app.network.responseModel.UserProfileResponseModel;
import com.dallalin.app.network.responseModel.ValidateEmailResponseModel;
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel;
import com.dallalin.app.network.responseModel.WorkspacesBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The enterprise console, for the enterprise's owner and admins: get_enterprise_workspaces,
 * get_enterprise_members, get_enterprise_data (for anyone in the enterprise), validate_email,
 * add_admin and update_enterprise_member; the workspace calls of its screens: manage_workspace,
 * get_all_members (the POST form with MembersModel; the community form of /api/community/{id}/allMembers
 * stays with the handler registered before), user_profile and edit_member. launch_workspaces is the
 * one registered before, except that the enterprise's owner and admins join (as admins) the
 * workspaces of it they launch. Lists are paged by 10.
 */
final class EnterpriseHandlers {

    private static final int PAGE_SIZE = 10;
    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final List<String> ROLES = Arrays.asList("admin", "member", "workspace_manager", "learner");

    /**
     * A refusal thrown from inside a handler: its error reply.
     */
    private static final class Refused extends RuntimeException {

        final ApiReply reply;

        Refused(int status, String message) {
            super(message, null, false, false);
            reply = ApiReply.error(status, message);
        }
    }

    private final BackendState state;
    private final EnterpriseStore store;

    EnterpriseHandlers(BackendState state) {
        this.state = state;
        this.store = state.enterprises;
    }

    void register(Map<String, ApiHandler> handlers) {
        put(handlers, "get_enterprise_workspaces", this::enterpriseWorkspaces);
        put(handlers, "get_enterprise_members", this::enterpriseMembers);
        put(handlers, "get_enterprise_data", this::enterpriseData);
        put(handlers, "add_admin", this::addAdmin);
        put(handlers, "update_enterprise_member", this::updateEnterpriseMember);
        // A workspace's own administration (registered before) serves these unless the request
        // names an enterprise.
        inEnterprise(handlers, "validate_email", this::validateEmail);
        inEnterprise(handlers, "manage_workspace", this::manageWorkspace);
        inEnterprise(handlers, "user_profile", this::userProfile);
        inEnterprise(handlers, "edit_member", this::editMember);
        inEnterprise(handlers, "get_all_members", request -> !request.isAbsoluteUrl() ? workspaceMembers(request)
                : ApiReply.error(404, "get_all_members is not served by the stand-in yet"));
        ApiHandler launch = handlers.get("launch_workspaces");
        put(handlers, "launch_workspaces", request -> launchWorkspaces(request, launch));
    }

    private void inEnterprise(Map<String, ApiHandler> handlers, String method, ApiHandler handler) {
        ApiHandler before = handlers.get(method);
        put(handlers, method, before == null ? handler : request -> store.enterprise(text(request, "enterprise_id")) != null
                && !request.isAbsoluteUrl() ? handler.handle(request) : before.handle(request));
    }

    private static void put(Map<String, ApiHandler> handlers, String method, ApiHandler handler) {
        handlers.put(method, request -> {
            try {
                return handler.handle(request);
            } catch (Refused refused) {
                return refused.reply;
            }
        });
    }

    /**
     * The enterprise of the request's enterprise_id, which the account must run: 404 for an
     * unknown one, 403 for anyone but its owner and admins. Call under the state's lock.
     */
    private Enterprise runBy(ApiRequest request) {
        Enterprise enterprise = known(request);
        if (!store.runs(enterprise, request.account())) {
            throw new Refused(403, "Only the owner and admins of " + enterprise.getName() + " manage it.");
        }
        return enterprise;
    }

    private Enterprise known(ApiRequest request) {
        Enterprise enterprise = store.enterprise(text(request, "enterprise_id"));
        if (enterprise == null) {
            throw new Refused(404, "Enterprise not found");
        }
        return enterprise;
    }

    /**
     * {enterprise_id, search_cont?, page}: the enterprise's workspaces whose name contains the
     * search (case ignored), one page, each as the signed-in account sees it (WorkspacesBean).
     */
    private ApiReply enterpriseWorkspaces(ApiRequest request) {
        Account account = request.account();
        String search = text(request, "search_cont").toLowerCase();
        EnterpriseWorkspacesResponseModel.DataBean data = new EnterpriseWorkspacesResponseModel.DataBean();
        synchronized (state) {
            List<Workspace> found = new ArrayList<>();
            for (Workspace workspace : store.workspaces(runBy(request))) {
                if (workspace.getName().toLowerCase().contains(search)) {
                    found.add(workspace);
                }
            }
            List<WorkspacesBean> rows = new ArrayList<>();
            for (Workspace workspace : page(found, request, data)) {
                rows.add(row(workspace, account));
            }
            data.setWorkspaces(rows);
        }
        EnterpriseWorkspacesResponseModel reply = new EnterpriseWorkspacesResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    private WorkspacesBean row(Workspace workspace, Account account) {
        // WorkspacesBean has only its Parcel constructor; Gson makes an empty one.
        WorkspacesBean row = new Gson().fromJson("{}", WorkspacesBean.class);
        Account owner = InvitationLinks.owner(workspace);
        String role = store.workspaceRole(workspace, account);
        row.setId(workspace.getId());
        row.setType("workspace");
        row.setName(workspace.getName());
        row.setInvite_link(workspace.getInviteLink());
        row.setWho_can_join(workspace.getWhoCanJoin());
        row.setIs_admin(state.isAdmin(workspace, account));
        row.setAccount_type(role == null ? "" : role);
        row.setWorkspace_logo(workspace.getLogo());
        row.setAdmin_email(owner.getEmail());
        row.setDo_not_disturb_time("");
        row.setActive(role != null && store.isActive(workspace, account));
        row.setIs_default_display_picture(workspace.getLogo().isEmpty());
        row.setCan_invite("owners_and_admins");
        row.setHas_joined(role != null);
        row.setEnterprise_id(workspace.getEnterpriseId());
        row.setJoined_users_count(workspace.members.size());
        row.setOwner_id(Integer.parseInt(owner.getId()));
        row.setOwner_name(owner.getFullName());
        return row;
    }

    /**
     * {enterprise_id, search_username_fullname_cont?, page}: the enterprise's people whose
     * username or full name contains the search, one page: its owner, the ones given a role, then
     * the other members of its workspaces, each with its enterprise role and how many of its
     * workspaces it has joined.
     */
    private ApiReply enterpriseMembers(ApiRequest request) {
        String search = text(request, "search_username_fullname_cont").toLowerCase();
        EnterpriseMembersResponseModel.DataBean data = new EnterpriseMembersResponseModel.DataBean();
        synchronized (state) {
            Enterprise enterprise = runBy(request);
            List<Account> found = new ArrayList<>();
            for (Account person : store.people(enterprise)) {
                if (person.getUsername().toLowerCase().contains(search) || person.getFullName().toLowerCase().contains(search)) {
                    found.add(person);
                }
            }
            List<EnterpriseMembersResponseModel.DataBean.WorkspacesBean> rows = new ArrayList<>();
            for (Account person : page(found, request, data)) {
                String role = store.role(enterprise, person);
                int joined = 0;
                for (Workspace workspace : store.workspaces(enterprise)) {
                    joined += workspace.members.contains(person) ? 1 : 0;
                }
                EnterpriseMembersResponseModel.DataBean.WorkspacesBean row = new EnterpriseMembersResponseModel.DataBean.WorkspacesBean();
                row.setId(person.getId());
                row.setFull_name(person.getFullName());
                row.setEmail(person.getEmail());
                row.setProfile_pic("");
                row.setEnterprise_role(role);
                row.setEnterprise_role_name(role.equals(Enterprise.OWNER) ? "Enterprise Owner"
                        : role.equals(Enterprise.ADMIN) ? "Enterprise Admin" : "Enterprise Member");
                row.setJoined_workspaces_count(joined);
                rows.add(row);
            }
            data.setWorkspaces(rows);
        }
        EnterpriseMembersResponseModel reply = new EnterpriseMembersResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {enterprise_id}: the enterprise's name, owner e-mail and logo, for anyone in it.
     */
    private ApiReply enterpriseData(ApiRequest request) {
        AboutEnterpriseResponseModel.DataBean.EnterpriseBean about = new AboutEnterpriseResponseModel.DataBean.EnterpriseBean();
        synchronized (state) {
            Enterprise enterprise = known(request);
            if (store.role(enterprise, request.account()) == null) {
                throw new Refused(403, "You are not in " + enterprise.getName() + ".");
            }
            about.setName(enterprise.getName());
            about.setOwner_email(enterprise.getOwner().getEmail());
            about.setEnterprise_logo(enterprise.getLogo());
        }
        AboutEnterpriseResponseModel.DataBean data = new AboutEnterpriseResponseModel.DataBean();
        data.setEnterprise(about);
        AboutEnterpriseResponseModel reply = new AboutEnterpriseResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {email, enterprise_id?, workspace_id?}: 400 for an invalid address; otherwise where it is
     * known: is_new_user (no account has it), exist_in_enterprise (its account is in the
     * enterprise), exist_in_enterprise_workspace (a member of the workspace),
     * exist_in_other_enterprise, has_free_workspaces (it has joined a workspace of no enterprise).
     */
    private ApiReply validateEmail(ApiRequest request) {
        String email = text(request, "email");
        if (!email.matches(EMAIL_PATTERN)) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        ValidateEmailResponseModel.DataBean data = new ValidateEmailResponseModel.DataBean();
        String message;
        synchronized (state) {
            Enterprise enterprise = store.enterprise(text(request, "enterprise_id"));
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            Account user = state.accountOfAnyEmail(email);
            data.setIs_new_user(user == null);
            message = user == null ? "No account uses " + email + " yet." : email + " has an account.";
            if (user != null) {
                data.setExist_in_enterprise(enterprise != null && store.role(enterprise, user) != null);
                data.setExist_in_enterprise_workspace(workspace != null && state.isMember(workspace, user));
                for (Workspace joined : state.workspacesOf(user)) {
                    data.setHas_free_workspaces(data.isHas_free_workspaces() || joined.getEnterpriseId().isEmpty());
                }
                for (Enterprise other : store.enterprises()) {
                    data.setExist_in_other_enterprise(data.isExist_in_other_enterprise()
                            || other != enterprise && store.role(other, user) != null);
                }
                if (data.isExist_in_enterprise()) {
                    message = email + " is already in " + enterprise.getName() + ".";
                }
            }
        }
        ValidateEmailResponseModel reply = new ValidateEmailResponseModel();
        reply.setData(data);
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * AddUserModel {email, password, full_name, username, enterprise_id}: the owner or an admin
     * makes the address's account an admin of the enterprise, making the account first when none
     * has it (full name, username and password then needed; 400 without them or for a taken
     * username); 400 for an invalid address, 409 when its account is in the enterprise already.
     */
    private ApiReply addAdmin(ApiRequest request) {
        String email = text(request, "email");
        if (!email.matches(EMAIL_PATTERN)) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        String name;
        synchronized (state) {
            Enterprise enterprise = runBy(request);
            Account user = state.accountOfAnyEmail(email);
            if (user != null && store.role(enterprise, user) != null) {
                return ApiReply.error(409, email + " is already in " + enterprise.getName() + ".");
            }
            if (user == null) {
                String username = text(request, "username");
                if (text(request, "full_name").isEmpty() || username.isEmpty() || text(request, "password").isEmpty()) {
                    return ApiReply.error(400, "A new account needs a full name, a username and a password.");
                }
                if (state.accountByUsername(username) != null) {
                    return ApiReply.error(400, "The username is already taken.");
                }
                user = state.addAccount(email, username, text(request, "full_name"), text(request, "password"));
            }
            enterprise.roles.put(user, Enterprise.ADMIN);
            name = user.getFullName() + " is now an admin of " + enterprise.getName() + ".";
        }
        WorkspacePermissionResponseModel reply = new WorkspacePermissionResponseModel();
        reply.setMessage(name);
        return ApiReply.ok(reply);
    }

    /**
     * {enterprise_id, user_id, full_name, username, password, enterprise_role}: the owner or an
     * admin changes a person of the enterprise: its role (enterprise_admin or enterprise_member),
     * and its name, username and password where given. 404 for one not in the enterprise, 403 for
     * its owner, 400 for another role or a username another account has.
     */
    private ApiReply updateEnterpriseMember(ApiRequest request) {
        String role = text(request, "enterprise_role");
        String message;
        synchronized (state) {
            Enterprise enterprise = runBy(request);
            Account user = state.account(text(request, "user_id"));
            if (user == null || store.role(enterprise, user) == null) {
                return ApiReply.error(404, "This person is not in " + enterprise.getName() + ".");
            }
            if (user == enterprise.getOwner()) {
                return ApiReply.error(403, "The owner of " + enterprise.getName() + " is changed by its back office.");
            }
            if (!role.equals(Enterprise.ADMIN) && !role.equals(Enterprise.MEMBER)) {
                return ApiReply.error(400, "An enterprise role is enterprise_admin or enterprise_member.");
            }
            editAccount(request, user);
            enterprise.roles.put(user, role);
            message = user.getFullName() + " is now an enterprise " + (role.equals(Enterprise.ADMIN) ? "admin." : "member.");
        }
        WorkspacePermissionResponseModel reply = new WorkspacePermissionResponseModel();
        reply.setMessage(message);
        return ApiReply.ok(reply);
    }

    /**
     * Sets the account's full name, username and password from the request where they are given;
     * Refused (400) for a username another account has.
     */
    private void editAccount(ApiRequest request, Account user) {
        String username = text(request, "username");
        Account holder = state.accountByUsername(username);
        if (holder != null && holder != user) {
            throw new Refused(400, "The username is already taken.");
        }
        if (!username.isEmpty()) {
            user.setUsername(username);
        }
        if (!text(request, "full_name").isEmpty()) {
            user.setFullName(text(request, "full_name"));
        }
        if (!text(request, "password").isEmpty()) {
            user.setPassword(text(request, "password"));
        }
    }

    /**
     * JSON or a multipart form {workspace_id, name?, who_can_join?, del_image?, owner_id?,
     * display_picture?}: an admin of the workspace, or the owner or an admin of its enterprise,
     * saves its name (400 outside 3-25 characters), domain, logo (kept and served back under
     * /files/; "true" del_image drops it) and, in an enterprise, its owner (a person of the
     * enterprise, else 400). 404 for an unknown workspace, 403 for anyone else.
     */
    private ApiReply manageWorkspace(ApiRequest request) {
        Account account = request.account();
        String name = request.param("name") == null ? null : text(request, "name");
        if (name != null && (name.length() < 3 || name.length() > 25)) {
            return ApiReply.error(400, "A workspace name has 3 to 25 characters.");
        }
        MultipartForm.Part picture = request.isMultipart() ? request.form().part("display_picture") : null;
        ManageWorkspaceResponseModel.DataDTO.AttributesDTO attributes = new ManageWorkspaceResponseModel.DataDTO.AttributesDTO();
        synchronized (state) {
            Workspace workspace = managed(request);
            Enterprise enterprise = store.enterprise(workspace.getEnterpriseId());
            String ownerId = text(request, "owner_id");
            if (!ownerId.isEmpty() && !ownerId.equals(InvitationLinks.owner(workspace).getId())) {
                Account owner = state.account(ownerId);
                if (enterprise == null || owner == null || store.role(enterprise, owner) == null) {
                    return ApiReply.error(400, "The owner must be a member of the enterprise.");
                }
                store.setOwner(workspace, owner);
            }
            if (name != null) {
                workspace.setName(name);
            }
            if (request.param("who_can_join") != null) {
                workspace.setWhoCanJoin(text(request, "who_can_join"));
            }
            if (text(request, "del_image").equals("true")) {
                workspace.setLogo("");
            }
            if (picture != null && picture.bytes.length > 0) {
                workspace.setLogo(request.baseUrl() + "/files/" + state.storeFile(picture.fileName, picture.bytes));
            }
            attributes.setId(workspace.getId());
            attributes.setName(workspace.getName());
            attributes.setWorkspaceLogo(workspace.getLogo());
            attributes.setAdminEmail(InvitationLinks.owner(workspace).getEmail());
            attributes.setInviteLink(workspace.getInviteLink());
        }
        ManageWorkspaceResponseModel.DataDTO data = new ManageWorkspaceResponseModel.DataDTO();
        data.setAttributes(attributes);
        ManageWorkspaceResponseModel reply = new ManageWorkspaceResponseModel();
        reply.setData(data);
        reply.setMessage("Your workspace " + attributes.getName() + " has been saved.");
        return ApiReply.ok(reply);
    }

    /**
     * The request's workspace_id, which the account must administer: an admin of it, or the owner
     * or an admin of its enterprise. Refused 404 for an unknown workspace, else 403.
     */
    private Workspace managed(ApiRequest request) {
        Workspace workspace = state.workspace(text(request, "workspace_id"));
        if (workspace == null) {
            throw new Refused(404, "Workspace not found");
        }
        Enterprise enterprise = store.enterprise(workspace.getEnterpriseId());
        if (!state.isAdmin(workspace, request.account()) && (enterprise == null || !store.runs(enterprise, request.account()))) {
            throw new Refused(403, "Only the admins of " + workspace.getName() + " manage it.");
        }
        return workspace;
    }

    /**
     * MembersModel {workspace_id, search_cont, page, roles?, status}: one page of the workspace's
     * members whose full name, username or e-mail contains the search, of the roles named ("owner",
     * "admin", "member", "workspace_manager", "learner"; all when none) and the status
     * ("user_active", "user_inactive"; both when empty), each with its role as account_type
     * ("Workspace Owner", ...), and the number of members of each role. For its members and the
     * owner and admins of its enterprise: 404 for an unknown workspace, 403 for anyone else.
     */
    private ApiReply workspaceMembers(ApiRequest request) {
        Account account = request.account();
        String search = text(request, "search_cont").toLowerCase();
        String status = text(request, "status");
        JsonElement roles = request.json().get("roles");
        List<String> wanted = new ArrayList<>();
        if (roles != null && roles.isJsonArray()) {
            roles.getAsJsonArray().forEach(role -> wanted.add(role.getAsString()));
        }
        ManageMembersResponseModel.DataBean data = new ManageMembersResponseModel.DataBean();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            Enterprise enterprise = store.enterprise(workspace.getEnterpriseId());
            if (!state.isMember(workspace, account) && (enterprise == null || !store.runs(enterprise, account))) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
            }
            int[] counts = new int[5];
            List<Account> found = new ArrayList<>();
            for (Account member : workspace.members) {
                String role = store.workspaceRole(workspace, member);
                counts[Arrays.asList("owner", "admin", "member", "workspace_manager", "learner").indexOf(role)]++;
                String memberStatus = store.isActive(workspace, member) ? "user_active" : "user_inactive";
                if ((member.getFullName() + "\n" + member.getUsername() + "\n" + member.getEmail()).toLowerCase().contains(search)
                        && (wanted.isEmpty() || wanted.contains(role)) && (status.isEmpty() || status.equals(memberStatus))) {
                    found.add(member);
                }
            }
            List<ManageMembersResponseModel.DataBean.UsersBean> rows = new ArrayList<>();
            for (Account member : page(found, request, data)) {
                String role = store.workspaceRole(workspace, member);
                ManageMembersResponseModel.DataBean.UsersBean row = new ManageMembersResponseModel.DataBean.UsersBean();
                row.setUser_id(member.getId());
                row.setFull_name(member.getFullName());
                row.setEmail(member.getEmail());
                row.setProfile_pic("");
                row.setAccount_type(role.equals("workspace_manager") ? "Workspace Manager"
                        : "Workspace " + Character.toUpperCase(role.charAt(0)) + role.substring(1));
                row.setStatus(store.isActive(workspace, member) ? "user_active" : "user_inactive");
                rows.add(row);
            }
            data.setUsers(rows);
            data.setOwners_count(counts[0]);
            data.setAdmins_count(counts[1]);
            data.setMembers_count(counts[2]);
            data.setWorkspace_managers_count(counts[3]);
            data.setLearners_count(counts[4]);
        }
        ManageMembersResponseModel reply = new ManageMembersResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {user_id, workspace_id?, enterprise_id?}: the account's profile, with its role and status in
     * the workspace and its role in the enterprise ("" where it has none); 404 for an unknown
     * account.
     */
    private ApiReply userProfile(ApiRequest request) {
        UserProfileResponseModel reply = new UserProfileResponseModel();
        UserProfileResponseModel.DataEntity data = reply.new DataEntity();
        UserProfileResponseModel.DataEntity.AttributesEntity attributes = data.new AttributesEntity();
        synchronized (state) {
            Account user = state.account(text(request, "user_id"));
            if (user == null) {
                return ApiReply.error(404, "User not found");
            }
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            String workspaceRole = workspace == null ? null : store.workspaceRole(workspace, user);
            Enterprise enterprise = store.enterprise(text(request, "enterprise_id"));
            String enterpriseRole = enterprise == null ? null : store.role(enterprise, user);
            attributes.setId(user.getId());
            attributes.setFull_name(user.getFullName());
            attributes.setUsername(user.getUsername());
            attributes.setEmail(user.getEmail());
            attributes.setMobile_number(user.getMobileNumber());
            attributes.setDevice_token(user.getDeviceToken());
            attributes.setDevice_type(user.getDeviceType());
            attributes.setProfile_pic("");
            attributes.setCover_pic("");
            attributes.setBio_text("");
            attributes.setWebsite("");
            attributes.setDeep_link("");
            attributes.setIs_public(true);
            attributes.setExisting_user(!state.workspacesOf(user).isEmpty());
            attributes.setPush_notification(true);
            attributes.setEmail_sms_notification(true);
            attributes.setWorkspace_role(workspaceRole == null ? "" : workspaceRole);
            attributes.setStatus(workspaceRole == null ? "" : store.isActive(workspace, user) ? "user_active" : "user_inactive");
            attributes.setEnterprise_role(enterpriseRole == null ? "" : enterpriseRole);
            attributes.setEnterprise_id(enterprise == null ? "" : enterprise.getId());
            attributes.setUser_approved(true);
        }
        data.setId(attributes.getId());
        data.setType("user");
        data.setAttributes(attributes);
        reply.setData(data);
        reply.setType("user");
        reply.setStatus(200);
        reply.setMessage("Profile");
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, user_id, full_name, username, password, status, workspace_role?}: an admin of
     * the workspace (or the owner or an admin of its enterprise) changes a member: its name,
     * username and password where given, its status ("user_inactive" or active) and, but for the
     * owner's, its role ("admin", "member", "workspace_manager", "learner"; 400 for another). 404
     * for an unknown workspace or a non-member, 403 for anyone else, 400 for a username another
     * account has.
     */
    private ApiReply editMember(ApiRequest request) {
        String role = text(request, "workspace_role");
        synchronized (state) {
            Workspace workspace = managed(request);
            Account user = state.account(text(request, "user_id"));
            if (user == null || !state.isMember(workspace, user)) {
                return ApiReply.error(404, "This person is not a member of " + workspace.getName() + ".");
            }
            boolean owner = InvitationLinks.owner(workspace) == user;
            if (!owner && !role.isEmpty() && !ROLES.contains(role)) {
                return ApiReply.error(400, "A member's role is admin, member, workspace_manager or learner.");
            }
            editAccount(request, user);
            store.setActive(workspace, user, !text(request, "status").equals("user_inactive"));
            if (!owner && !role.isEmpty()) {
                store.setWorkspaceRole(workspace, user, role);
            }
        }
        return ApiReply.ok(new ActivateUserResponseModel());
    }

    /**
     * Lets the owner and admins of the request's enterprise join (as admins) the workspaces of it
     * they launch, then serves the request with launch.
     */
    private ApiReply launchWorkspaces(ApiRequest request, ApiHandler launch) {
        JsonElement ids = request.json().get("workspace_ids");
        synchronized (state) {
            Enterprise enterprise = store.enterprise(text(request, "enterprise_id"));
            if (enterprise != null && store.runs(enterprise, request.account()) && ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    Workspace workspace = state.workspace(id.getAsString());
                    if (workspace != null && workspace.getEnterpriseId().equals(enterprise.getId())
                            && !workspace.members.contains(request.account())) {
                        workspace.members.add(request.account());
                        workspace.admins.add(request.account());
                    }
                }
            }
        }
        return launch.handle(request);
    }

    /**
     * The request's page ("page", from 1) of the list, PAGE_SIZE long; sets the page numbers.
     */
    private static <T> List<T> page(List<T> all, ApiRequest request, PageBean data) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(text(request, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        data.setCurrent_page(page);
        data.setTotal_pages((all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
