// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the workspace menu: the user's workspaces, managing the current
// one and its permissions.
package backend;

import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ManageWorkspaceResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceSignOutResponseModel;
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * active_workspaces, workspace_logout (and launch_workspaces signing back in), manage_workspace
 * (JSON or multipart with display_picture), make_default_ws, set_workspace_permissions and
 * edit_community/{id}.
 */
final class WorkspaceMenuHandlers {

    private static final String DOMAIN_PATTERN = "@?([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}";

    private final BackendState state;
    private final MemberStore store;

    WorkspaceMenuHandlers(BackendState state, MemberStore store) {
        this.state = state;
        this.store = store;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("active_workspaces", this::activeWorkspaces);
        handlers.put("workspace_logout", this::workspaceLogout);
        handlers.put("manage_workspace", this::manageWorkspace);
        handlers.put("make_default_ws", this::makeDefault);
        handlers.put("set_workspace_permissions", this::setPermissions);
        handlers.put("edit_community", this::editCommunity);
        ApiHandler launch = handlers.get("launch_workspaces");
        if (launch != null) {
            handlers.put("launch_workspaces", request -> launched(request, launch.handle(request)));
        }
    }

    /**
     * {enterprise_id}: 200 with data.workspaces, the workspaces the account has joined, is active
     * in and has not signed out of (with an enterprise id, only that enterprise's; "" for all of
     * them, as the app sends unless the default workspace is an enterprise's), each with its admin e-mail,
     * the account's role in it (account_type: "owner", "admin", "member", "workspace_manager" or
     * "learner"), its general invitation link, who_can_join, can_invite and whether it is one of
     * the account's default workspaces.
     */
    private ApiReply activeWorkspaces(ApiRequest request) {
        String enterpriseId = request.param("enterprise_id") == null ? "" : request.param("enterprise_id");
        Account account = request.account();
        List<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> rows = new ArrayList<>();
        synchronized (state) {
            for (Workspace workspace : state.workspacesOf(account)) {
                if (!enterpriseId.isEmpty() && !workspace.getEnterpriseId().equals(enterpriseId) || !store.isActive(workspace, account)
                        || store.signedOut(account).contains(workspace)) {
                    continue;
                }
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity row =
                        new ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity();
                row.setId(workspace.getId());
                row.setName(workspace.getName());
                row.setWorkspaceLogo(workspace.getLogo());
                row.setIsAdmin(state.isAdmin(workspace, account));
                row.setAdminEmail(MemberStore.adminEmail(workspace));
                row.setInvitedBy(InvitationLinks.owner(workspace).getFullName());
                row.setInviteLink(state.invitationLinks.link(workspace, null));
                row.setWhoCanJoin(workspace.getWhoCanJoin());
                row.setIs_default_display_picture(workspace.getLogo().isEmpty());
                row.setAccount_type(store.role(workspace, account));
                row.setCan_invite(workspace.getCanInvite());
                row.setDefault_workspace(store.defaults(account).contains(workspace));
                rows.add(row);
            }
        }
        ActiveWorkSpacesAPIResponseModel.DataEntity data = new ActiveWorkSpacesAPIResponseModel.DataEntity();
        data.setWorkspaces(rows);
        ActiveWorkSpacesAPIResponseModel reply = new ActiveWorkSpacesAPIResponseModel();
        reply.setData(data);
        reply.setStatus(200);
        reply.setMessage("Active workspaces");
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id}: the account signs out of a workspace it has joined (404 unknown, 403 not a
     * member); it leaves the active list until the account launches it again. 200 {}.
     */
    private ApiReply workspaceLogout(ApiRequest request) {
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            if (!state.isMember(workspace, request.account())) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
            }
            store.signedOut(request.account()).add(workspace);
        }
        return ApiReply.ok(new WorkSpaceSignOutResponseModel());
    }

    /**
     * A launch that succeeded signs the account back into the workspaces it names.
     */
    private ApiReply launched(ApiRequest request, ApiReply reply) {
        if (reply.status() == 200 && request.json().has("workspace_ids")) {
            synchronized (state) {
                request.json().getAsJsonArray("workspace_ids").forEach(id ->
                        store.signedOut(request.account()).remove(state.workspace(id.getAsString())));
            }
        }
        return reply;
    }

    /**
     * {workspace_id, name, who_can_join, do_not_disturb, del_image} as JSON, or as a multipart
     * form with the display_picture file part: 404 for an unknown workspace, 403 unless the account
     * is its owner or an admin, 400 for a name outside 3-25 characters or an invalid domain.
     * Otherwise the name, the domain and the logo (the new picture kept and served under /files/,
     * or none with del_image "true") are stored; 200 with the message and data.attributes, the
     * workspace as active_workspaces gives it.
     */
    private ApiReply manageWorkspace(ApiRequest request) {
        Account account = request.account();
        String name = text(request, "name");
        String domain = text(request, "who_can_join");
        MultipartForm.Part picture = request.isMultipart() ? request.form().part("display_picture") : null;
        ManageWorkspaceResponseModel.DataDTO.AttributesDTO attributes = new ManageWorkspaceResponseModel.DataDTO.AttributesDTO();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            String role = store.role(workspace, account);
            if (!state.isMember(workspace, account) || !(MemberStore.OWNER.equals(role) || MemberStore.ADMIN.equals(role))) {
                return ApiReply.error(403, "Only the owner or an admin of " + workspace.getName() + " can change it.");
            }
            if (name.length() < 3 || name.length() > 25) {
                return ApiReply.error(400, "A workspace name has 3 to 25 characters.");
            }
            if (!domain.isEmpty() && !domain.matches(DOMAIN_PATTERN)) {
                return ApiReply.error(400, domain + " is not a domain name.");
            }
            workspace.setName(name);
            workspace.setWhoCanJoin(domain);
            if (picture != null && picture.bytes.length > 0) {
                workspace.setLogo(request.baseUrl() + "/files/" + state.storeFile(picture.fileName, picture.bytes));
            } else if ("true".equals(text(request, "del_image"))) {
                workspace.setLogo("");
            }
            attributes.setId(workspace.getId());
            attributes.setName(workspace.getName());
            attributes.setWorkspaceLogo(workspace.getLogo());
            attributes.setAdminEmail(MemberStore.adminEmail(workspace));
            attributes.setInviteLink(state.invitationLinks.link(workspace, null));
            attributes.setWhoCanJoin(workspace.getWhoCanJoin());
            attributes.setIsAdmin(state.isAdmin(workspace, account));
            attributes.setIsDefaultDisplayPicture(workspace.getLogo().isEmpty());
            attributes.setAccountType(role);
            attributes.setCanInvite(workspace.getCanInvite());
            attributes.setDefaultWorkspace(store.defaults(account).contains(workspace));
        }
        ManageWorkspaceResponseModel.DataDTO data = new ManageWorkspaceResponseModel.DataDTO();
        data.setAttributes(attributes);
        ManageWorkspaceResponseModel reply = new ManageWorkspaceResponseModel();
        reply.setData(data);
        reply.setMessage("Workspace " + name + " has been updated.");
        return ApiReply.ok(reply);
    }

    /**
     * {default_workspace, workspace_id, enterprise_id}: the workspace becomes one of the account's
     * default workspaces, or stops being one: 404 unknown, 403 not a member, 400 when it is the
     * account's only default workspace of its enterprise. 200 {}.
     */
    private ApiReply makeDefault(ApiRequest request) {
        Account account = request.account();
        boolean makeDefault = "true".equals(text(request, "default_workspace"));
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            if (!state.isMember(workspace, account)) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
            }
            if (makeDefault) {
                store.defaults(account).add(workspace);
            } else if (store.defaults(account).contains(workspace)) {
                long others = store.defaults(account).stream()
                        .filter(other -> other != workspace && other.getEnterpriseId().equals(workspace.getEnterpriseId())).count();
                if (others == 0) {
                    return ApiReply.error(400, workspace.getName() + " is your only default workspace; make another one the default first.");
                }
                store.defaults(account).remove(workspace);
            }
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * {workspace_id, enterprise_id, who_can_join, permission}: the owner sets who may invite
     * ("owners", "owners_and_admins" or "everyone"; kept when absent) and the domain whose
     * addresses may join without an invitation ("" for none): 404 unknown, 403 not the owner, 400
     * for another permission or an invalid domain. 200 with the message.
     */
    private ApiReply setPermissions(ApiRequest request) {
        String domain = text(request, "who_can_join");
        String permission = text(request, "permission");
        String name;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            name = workspace.getName();
            if (!MemberStore.OWNER.equals(store.role(workspace, request.account())) || !state.isMember(workspace, request.account())) {
                return ApiReply.error(403, "Only the owner of " + name + " can change its permissions.");
            }
            if (!permission.isEmpty() && !Arrays.asList("owners", "owners_and_admins", "everyone").contains(permission)) {
                return ApiReply.error(400, permission + " is not a permission.");
            }
            if (!domain.isEmpty() && !domain.matches(DOMAIN_PATTERN)) {
                return ApiReply.error(400, domain + " is not a domain name.");
            }
            if (!permission.isEmpty()) {
                workspace.setCanInvite(permission);
            }
            workspace.setWhoCanJoin(domain);
        }
        WorkspacePermissionResponseModel reply = new WorkspacePermissionResponseModel();
        reply.setMessage("The permissions of " + name + " have been saved.");
        return ApiReply.ok(reply);
    }

    /**
     * edit_community/{communityId}, multipart {workspaceId, name, communityType, whoCanPost, url,
     * description, profilePhotoURL, coverPhotoURL, isLMPubliclyEditable} and an optional
     * profilePhoto or coverPhoto file part: 404 for an unknown community, 403 unless the account
     * made it or is an admin of its workspace, 400 without a name. Otherwise stored; 200 with the
     * message and the community's data.
     */
    private ApiReply editCommunity(ApiRequest request) {
        Account account = request.account();
        String name = text(request, "name");
        CreateCommunityResponseModel.DataEditAnswerResponseModel data = new CreateCommunityResponseModel.DataEditAnswerResponseModel();
        synchronized (state) {
            Community community = state.community(request.arg(0));
            if (community == null) {
                return ApiReply.error(404, "Community not found");
            }
            Workspace workspace = community.getWorkspace();
            if (!state.isMember(workspace, account) || community.getCreator() != account && !state.isAdmin(workspace, account)) {
                return ApiReply.error(403, "Only its maker or an admin of " + workspace.getName() + " can change " + community.getName() + ".");
            }
            if (name.isEmpty()) {
                return ApiReply.error(400, "A community needs a name.");
            }
            community.name = name;
            community.type = text(request, "communityType");
            community.whoCanPost = text(request, "whoCanPost");
            community.url = text(request, "url");
            community.description = text(request, "description");
            community.photo = text(request, "profilePhotoURL");
            community.coverPhoto = text(request, "coverPhotoURL");
            community.lmPubliclyEditable = "true".equals(text(request, "isLMPubliclyEditable"));
            for (String part : new String[]{"profilePhoto", "coverPhoto"}) {
                MultipartForm.Part photo = request.form().part(part);
                if (photo != null && photo.bytes.length > 0) {
                    String url = request.baseUrl() + "/files/" + state.storeFile(photo.fileName, photo.bytes);
                    if (part.equals("profilePhoto")) {
                        community.photo = url;
                    } else {
                        community.coverPhoto = url;
                    }
                }
            }
            String now = Instant.now().toString();
            data.setUid(community.getId());
            data.setName(community.name);
            data.setWorkspaceId(workspace.getId());
            data.setCommunityType(community.type);
            data.setIsDefaultCommunity(community.getId().equals(workspace.getCommunityId()));
            data.setWhoCanPost(community.whoCanPost);
            data.setUrl(community.url);
            data.setDescription(community.description);
            data.setCoverPhoto(community.coverPhoto);
            data.setDallalinUserId(community.getCreator().getId());
            data.setUserUID(community.getCreator().getId());
            data.setShowMembersAndCount(true);
            data.setNotifyMemberEveryPost(true);
            data.setCreatedAt(now);
            data.setUpdatedAt(now);
            List<CreateCommunityResponseModel.DataEditAnswerResponseModel.MembersEditAnswerResponseModel> members = new ArrayList<>();
            for (Account member : community.members) {
                CreateCommunityResponseModel.DataEditAnswerResponseModel.MembersEditAnswerResponseModel row =
                        new CreateCommunityResponseModel.DataEditAnswerResponseModel.MembersEditAnswerResponseModel();
                row.setUid(member.getId());
                row.setDallalinUserId(member.getId());
                row.setRole(state.isAdmin(workspace, member) ? "admin" : "member");
                row.setCreatedAt(now);
                row.setUpdatedAt(now);
                members.add(row);
            }
            data.setMembers(members);
        }
        CreateCommunityResponseModel reply = new CreateCommunityResponseModel();
        reply.setData(data);
        reply.setMessage("Community " + name + " updated");
        return ApiReply.ok(reply);
    }

    private static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
