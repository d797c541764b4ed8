// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves workspaces, their communities and invitations.
package backend;

import com.dallalin.app.network.responseModel.AcceptInvitedCommunityAPIResponseModel;
import com.dallalin.app.network.responseModel.AcceptInvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.CommunityInvitationsResponseModel;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.InviteUserToJoinWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.InvitedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.SeeWorkspaceYouCanJoinResponseModel;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Workspaces: joined_workspaces, create_workspace, see_workspaces_you_can_join,
 * accept_workspaces_invitation, invited_workspaces and invite_user_to_join_workspace; their
 * communities: create_community, join_community, invitation_community and
 * accept_community_invitation. A workspace invitation is sent to an e-mail address (or taken through
 * the workspace's link) and accepted by the account that has that address.
 */
final class WorkspaceHandlers {

    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final BackendState state;
    private final MemberStore members;

    WorkspaceHandlers(BackendState state, MemberStore members) {
        this.state = state;
        this.members = members;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("joined_workspaces", this::joinedWorkspaces);
        handlers.put("create_workspace", this::createWorkspace);
        handlers.put("see_workspaces_you_can_join", this::workspacesYouCanJoin);
        handlers.put("accept_workspaces_invitation", this::acceptWorkspaceInvitation);
        handlers.put("invited_workspaces", this::invitedWorkspaces);
        handlers.put("invite_user_to_join_workspace", this::inviteUser);
        handlers.put("create_community", this::createCommunity);
        handlers.put("join_community", this::joinCommunity);
        handlers.put("invitation_community", this::inviteToCommunity);
        handlers.put("accept_community_invitation", this::acceptCommunityInvitation);
    }

    /**
     * {email?, enterprise_id?}: the workspaces the signed-in account is a member of (of that
     * enterprise when one is named), with its admin flag; 403 when the e-mail is not one of its
     * verified addresses.
     */
    private ApiReply joinedWorkspaces(ApiRequest request) {
        Account account = request.account();
        String email = text(request, "email");
        String enterpriseId = text(request, "enterprise_id");
        List<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> joined = new ArrayList<>();
        synchronized (state) {
            if (!email.isEmpty() && !BackendState.containsIgnoreCase(state.emailsOf(account), email)) {
                return ApiReply.error(403, email + " is not one of your verified e-mail addresses.");
            }
            for (Workspace workspace : state.workspacesOf(account)) {
                if (!enterpriseId.isEmpty() && !enterpriseId.equals(workspace.getEnterpriseId())) {
                    continue;
                }
                JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity entity =
                        new JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity();
                entity.setId(workspace.getId());
                entity.setName(workspace.getName());
                entity.setWorkspace_logo(workspace.getLogo());
                entity.setAccount_type(members.role(workspace, account));
                entity.setAdmin(state.isAdmin(workspace, account));
                entity.setActive(false);
                joined.add(entity);
            }
        }
        JoinedWorkSpacesAPIResponseModel.DataEntity data = new JoinedWorkSpacesAPIResponseModel.DataEntity();
        data.setWorkspaces(joined);
        JoinedWorkSpacesAPIResponseModel reply = new JoinedWorkSpacesAPIResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {email, name, current_workspace_id, enterprise_id} as JSON, or as a multipart form with the
     * display_picture file part (and postal, primaryColorCode); for an enterprise also owner_id and
     * who_can_join: 400 for a name outside 3-25 characters, 403 for an e-mail that is not one of
     * the account's verified addresses, or when EnterpriseStore.newWorkspaceOwner refuses. Otherwise
     * the workspace is stored with the account (or owner_id's) as its admin, the picture kept and served back
     * under /files/ (workspace_logo), and an invite link made; 200 with the message and
     * data.attributes {id, name, workspace_logo, admin_email, invite_link}.
     */
    private ApiReply createWorkspace(ApiRequest request) {
        Account account = request.account();
        String name = text(request, "name");
        String email = text(request, "email");
        if (name.length() < 3 || name.length() > 25) {
            return ApiReply.error(400, "A workspace name has 3 to 25 characters.");
        }
        MultipartForm.Part picture = request.isMultipart() ? request.form().part("display_picture") : null;
        CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity attributes =
                new CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity();
        synchronized (state) {
            if (email.isEmpty()) {
                email = account.getEmail();
            } else if (!BackendState.containsIgnoreCase(state.emailsOf(account), email)) {
                return ApiReply.error(403, email + " is not one of your verified e-mail addresses.");
            }
            Account owner = state.enterprises.newWorkspaceOwner(account, text(request, "enterprise_id"), text(request, "owner_id"));
            if (owner == null) {
                return ApiReply.error(403, "Only the enterprise's owner and admins add its workspaces, for one of its members.");
            }
            Workspace workspace = state.addWorkspace(owner, name);
            workspace.setEmail(owner == account ? email : owner.getEmail());
            workspace.setEnterpriseId(text(request, "enterprise_id"));
            workspace.setWhoCanJoin(text(request, "who_can_join"));
            if (picture != null && picture.bytes.length > 0) {
                workspace.setLogo(request.baseUrl() + "/files/" + state.storeFile(picture.fileName, picture.bytes));
            }
            workspace.setInviteLink(state.invitationLinks.link(workspace, null));
            attributes.setId(workspace.getId());
            attributes.setName(workspace.getName());
            attributes.setWorkspace_logo(workspace.getLogo());
            attributes.setAdmin_email(workspace.getEmail());
            attributes.setInvite_link(workspace.getInviteLink());
        }
        CreateWorkSpaceAPIResponseModel.DataEntity data = new CreateWorkSpaceAPIResponseModel.DataEntity();
        data.setAttributes(attributes);
        CreateWorkSpaceAPIResponseModel reply = new CreateWorkSpaceAPIResponseModel();
        reply.setData(data);
        reply.setMessage("Your workspace " + name + " has been created.");
        return ApiReply.ok(reply);
    }

    /**
     * {email, enterprise_id?}: the workspaces that address can join: those it was invited to and
     * those whose who_can_join domain is the address's, each with has_joined (the account is a
     * member), invited_by and is_admin; 403 when the address is not one of the account's.
     */
    private ApiReply workspacesYouCanJoin(ApiRequest request) {
        Account account = request.account();
        String email = text(request, "email");
        String enterpriseId = text(request, "enterprise_id");
        List<SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO> joinable = new ArrayList<>();
        synchronized (state) {
            if (email.isEmpty()) {
                email = account.getEmail();
            }
            if (!BackendState.containsIgnoreCase(state.emailsOf(account), email)) {
                return ApiReply.error(403, email + " is not one of your verified e-mail addresses.");
            }
            for (Workspace workspace : state.workspaces()) {
                if (!enterpriseId.isEmpty() && !enterpriseId.equals(workspace.getEnterpriseId())) {
                    continue;
                }
                Invitation invitation = null;
                for (Invitation each : state.invitations()) {
                    if (each.getWorkspace() == workspace && each.getCommunity() == null
                            && each.getEmail().equalsIgnoreCase(email)) {
                        invitation = each;
                    }
                }
                if (invitation == null && !inDomain(workspace, Collections.singletonList(email))) {
                    continue;
                }
                SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO row =
                        new SeeWorkspaceYouCanJoinResponseModel.DataDTO.WorkspacesDTO();
                row.setId(workspace.getId());
                row.setName(workspace.getName());
                row.setWorkspaceLogo(workspace.getLogo());
                row.setAdminEmail(workspace.getEmail());
                row.setInviteLink(workspace.getInviteLink());
                row.setWhoCanJoin(workspace.getWhoCanJoin());
                row.setInvitedBy(invitation == null ? "" : invitation.getInviter().getFullName());
                row.setDoNotDisturb(0);
                row.setHasJoined(state.isMember(workspace, account));
                row.setIsAdmin(state.isAdmin(workspace, account));
                joinable.add(row);
            }
        }
        SeeWorkspaceYouCanJoinResponseModel.DataDTO data = new SeeWorkspaceYouCanJoinResponseModel.DataDTO();
        data.setWorkspaces(joinable);
        SeeWorkspaceYouCanJoinResponseModel reply = new SeeWorkspaceYouCanJoinResponseModel();
        reply.setData(data);
        reply.setStatus(200);
        reply.setType("workspace");
        reply.setMessage(joinable.size() + " workspaces you can join");
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, email?, enterprise_id?}: the account joins the workspace when an invitation
     * waits for one of its addresses (they are then accepted) or its domain may join; 404 for an
     * unknown workspace, 409 for a member, 403 when neither holds. 200 with the message.
     */
    private ApiReply acceptWorkspaceInvitation(ApiRequest request) {
        Account account = request.account();
        String name;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            name = workspace.getName();
            if (state.isMember(workspace, account)) {
                return ApiReply.error(409, "You are already a member of " + name + ".");
            }
            List<String> emails = state.emailsOf(account);
            List<Invitation> pending = pendingInvitations(workspace, null, emails);
            if (pending.isEmpty() && !inDomain(workspace, emails)) {
                return ApiReply.error(403, "You have not been invited to " + name + ".");
            }
            workspace.members.add(account);
            for (Invitation invitation : pending) {
                invitation.accept();
            }
        }
        AcceptInvitedWorkSpacesAPIResponseModel reply = new AcceptInvitedWorkSpacesAPIResponseModel();
        reply.setMessage("You have joined " + name + ".");
        return ApiReply.ok(reply);
    }

    /**
     * invited_workspaces: the workspaces whose invitations wait for one of the account's addresses,
     * one row each {id, name, workspace_logo, invited_by, admin_email}. invited_workspaces/{id}: the
     * same for that workspace only, as a workspace link opens it; the link itself invites, so an
     * account that is not a member and has no invitation yet gets one from the workspace's admin.
     */
    private ApiReply invitedWorkspaces(ApiRequest request) {
        Account account = request.account();
        String workspaceId = request.arg(0);
        ArrayList<InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> rows = new ArrayList<>();
        synchronized (state) {
            List<String> emails = state.emailsOf(account);
            if (workspaceId != null) {
                Workspace linked = state.workspace(workspaceId);
                if (linked == null) {
                    return ApiReply.error(404, "Workspace not found");
                }
                if (!state.isMember(linked, account) && pendingInvitations(linked, null, emails).isEmpty()) {
                    state.addInvitation(linked, null, account.getEmail(), linked.admins.iterator().next());
                }
            }
            Map<Workspace, Invitation> byWorkspace = new LinkedHashMap<>();
            for (Invitation invitation : state.invitations()) {
                Workspace workspace = invitation.getWorkspace();
                if (!invitation.isAccepted() && invitation.getCommunity() == null
                        && BackendState.containsIgnoreCase(emails, invitation.getEmail())
                        && !state.isMember(workspace, account)
                        && (workspaceId == null || workspace.getId().equals(workspaceId))) {
                    byWorkspace.putIfAbsent(workspace, invitation);
                }
            }
            for (Invitation invitation : byWorkspace.values()) {
                Workspace workspace = invitation.getWorkspace();
                InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity row =
                        new InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity();
                row.setId(workspace.getId());
                row.setName(workspace.getName());
                row.setWorkspace_logo(workspace.getLogo());
                row.setInvited_by(invitation.getInviter().getFullName());
                row.setAdmin_email(workspace.getEmail());
                row.setInvitationAccepted(false);
                rows.add(row);
            }
        }
        InvitedWorkSpacesAPIResponseModel.DataEntity data = new InvitedWorkSpacesAPIResponseModel.DataEntity();
        data.setWorkspaces(rows);
        InvitedWorkSpacesAPIResponseModel reply = new InvitedWorkSpacesAPIResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    /**
     * {workspace_id, email}: a member invites an address: 400 for an invalid address, 404 for an
     * unknown workspace, 403 for a non-member, 409 when the address's account is already a member
     * or an invitation already waits for it. Otherwise the invitation is stored and its e-mail
     * (with the personal invite link) kept; 200 with the message. 403 too for a member the
     * workspace's can_invite leaves out.
     */
    private ApiReply inviteUser(ApiRequest request) {
        Account account = request.account();
        String email = text(request, "email");
        if (!email.matches(EMAIL_PATTERN)) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        String name;
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspace_id"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            name = workspace.getName();
            if (!state.isMember(workspace, account)) {
                return ApiReply.error(403, "You are not a member of " + name + ".");
            }
            if (!MemberStore.canInvite(workspace, account)) {
                return ApiReply.error(403, "Only those the permissions of " + name + " allow may invite people.");
            }
            Account invitee = state.accountOfAnyEmail(email);
            if (invitee != null && state.isMember(workspace, invitee)) {
                return ApiReply.error(409, email + " is already a member of " + name + ".");
            }
            if (!pendingInvitations(workspace, null, Collections.singletonList(email)).isEmpty()) {
                return ApiReply.error(409, email + " has already been invited to " + name + ".");
            }
            state.addInvitation(workspace, null, email, account);
            state.sendMail(email, account.getFullName() + " invited you to join " + name, state.invitationLinks.link(workspace, email));
        }
        InviteUserToJoinWorkSpaceAPIResponseModel reply = new InviteUserToJoinWorkSpaceAPIResponseModel();
        reply.setMessage("An invitation to join " + name + " has been sent to " + email + ".");
        return ApiReply.ok(reply);
    }

    /**
     * Multipart {workspaceId, name, communityType, whoCanPost, url, description, userId,
     * enterprise_id, profilePhoto?}: 400 without a name, 404 for an unknown workspace, 403 for a
     * non-member (and, for the "mandatory" community, a non-admin), 409 when the workspace has its
     * mandatory community already. Otherwise stored (the mandatory one with all the workspace's
     * members) and 201 with data {id, name, workspaceId, ..., members}.
     */
    private ApiReply createCommunity(ApiRequest request) {
        Account account = request.account();
        String name = text(request, "name");
        String type = text(request, "communityType");
        if (name.isEmpty()) {
            return ApiReply.error(400, "A community needs a name.");
        }
        CreateCommunityResponseModel.DataEditAnswerResponseModel data = new CreateCommunityResponseModel.DataEditAnswerResponseModel();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspaceId"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            if (!state.isMember(workspace, account)) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
            }
            boolean mandatory = "mandatory".equals(type);
            if (mandatory && !state.isAdmin(workspace, account)) {
                return ApiReply.error(403, "Only an admin of " + workspace.getName() + " can create its mandatory community.");
            }
            if (mandatory && workspace.getCommunityId() != null) {
                return ApiReply.error(409, workspace.getName() + " has its mandatory community already.");
            }
            MultipartForm.Part photo = request.isMultipart() ? request.form().part("profilePhoto") : null;
            String photoUrl = photo == null || photo.bytes.length == 0 ? ""
                    : request.baseUrl() + "/files/" + state.storeFile(photo.fileName, photo.bytes);
            Community community = state.addCommunity(workspace, account, name, type, text(request, "whoCanPost"),
                    text(request, "url"), text(request, "description"), photoUrl);
            String now = Instant.now().toString();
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
            String userId = text(request, "userId");
            data.setUid(community.getId());
            data.setName(community.getName());
            data.setWorkspaceId(workspace.getId());
            data.setCommunityType(type);
            data.setIsDefaultCommunity(mandatory);
            data.setWhoCanPost(community.whoCanPost);
            data.setUrl(community.url);
            data.setDescription(community.description);
            data.setCoverPhoto("");
            data.setDallalinUserId(account.getId());
            data.setUserUID(userId.isEmpty() ? account.getId() : userId);
            data.setShowMembersAndCount(true);
            data.setNotifyMemberEveryPost(true);
            data.setCreatedAt(now);
            data.setUpdatedAt(now);
            data.setMembers(members);
        }
        CreateCommunityResponseModel reply = new CreateCommunityResponseModel();
        reply.setData(data);
        reply.setMessage("Community " + name + " created");
        return ApiReply.created(reply);
    }

    /**
     * /api/community/{id}/joinCommunity: the account joins the community of that id or, for the
     * workspace id the app's screens send, that workspace's mandatory community; 404 when there is
     * none, 403 for a non-member of its workspace. 200 {}.
     */
    private ApiReply joinCommunity(ApiRequest request) {
        Account account = request.account();
        synchronized (state) {
            Community community = state.community(request.arg(0));
            if (community == null) {
                Workspace workspace = state.workspace(request.arg(0));
                community = workspace == null ? null : state.community(workspace.getCommunityId());
            }
            if (community == null) {
                return ApiReply.error(404, "Community not found");
            }
            if (!state.isMember(community.getWorkspace(), account)) {
                return ApiReply.error(403, "Join " + community.getWorkspace().getName() + " first.");
            }
            community.members.add(account);
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * invitation_community/{communityId} {workspaceId, email, communityId}: a member of the
     * community's workspace invites an address: 400 for an invalid address, 404 for an unknown
     * community, 403 for a non-member, 409 when the address's account is in the community or an
     * invitation to it waits. Otherwise stored; 201 {}.
     */
    private ApiReply inviteToCommunity(ApiRequest request) {
        Account account = request.account();
        String email = text(request, "email");
        if (!email.matches(EMAIL_PATTERN)) {
            return ApiReply.error(400, "Enter a valid e-mail address.");
        }
        synchronized (state) {
            Community community = state.community(request.arg(0));
            if (community == null) {
                return ApiReply.error(404, "Community not found");
            }
            Workspace workspace = community.getWorkspace();
            if (!state.isMember(workspace, account)) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
            }
            Account invitee = state.accountOfAnyEmail(email);
            if (invitee != null && community.members.contains(invitee)) {
                return ApiReply.error(409, email + " is already in " + community.getName() + ".");
            }
            if (!pendingInvitations(workspace, community, Collections.singletonList(email)).isEmpty()) {
                return ApiReply.error(409, email + " has already been invited to " + community.getName() + ".");
            }
            state.addInvitation(workspace, community, email, account);
        }
        return ApiReply.created(new CommunityInvitationsResponseModel());
    }

    /**
     * {workspaceId, email, dallalinUserId}: a member of the workspace joins its mandatory community
     * and the communities of it whose invitations wait for one of its addresses (accepted); 404 for
     * an unknown workspace or when there is no community to join, 403 for a non-member. 201 {}.
     */
    private ApiReply acceptCommunityInvitation(ApiRequest request) {
        Account account = request.account();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request, "workspaceId"));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            if (!state.isMember(workspace, account)) {
                return ApiReply.error(403, "Join " + workspace.getName() + " before its communities.");
            }
            Community mandatory = state.community(workspace.getCommunityId());
            List<Invitation> pending = new ArrayList<>();
            for (Invitation invitation : state.invitations()) {
                if (invitation.getWorkspace() == workspace && invitation.getCommunity() != null && !invitation.isAccepted()
                        && BackendState.containsIgnoreCase(state.emailsOf(account), invitation.getEmail())) {
                    pending.add(invitation);
                }
            }
            if (mandatory == null && pending.isEmpty()) {
                return ApiReply.error(404, workspace.getName() + " has no community to join yet.");
            }
            if (mandatory != null) {
                mandatory.members.add(account);
            }
            for (Invitation invitation : pending) {
                invitation.getCommunity().members.add(account);
                invitation.accept();
            }
        }
        return ApiReply.created(new AcceptInvitedCommunityAPIResponseModel());
    }

    /**
     * The pending invitations to the workspace (community null) or to one of its communities for
     * any of the addresses. Call under the state's lock.
     */
    private List<Invitation> pendingInvitations(Workspace workspace, Community community, List<String> emails) {
        List<Invitation> pending = new ArrayList<>();
        for (Invitation invitation : state.invitations()) {
            if (invitation.getWorkspace() == workspace && invitation.getCommunity() == community
                    && !invitation.isAccepted() && BackendState.containsIgnoreCase(emails, invitation.getEmail())) {
                pending.add(invitation);
            }
        }
        return pending;
    }

    /**
     * Whether one of the addresses is in the domain the workspace lets join ("example.com" or
     * "@example.com").
     */
    private static boolean inDomain(Workspace workspace, List<String> emails) {
        String domain = workspace.getWhoCanJoin().trim();
        if (domain.startsWith("@")) {
            domain = domain.substring(1);
        }
        if (domain.isEmpty()) {
            return false;
        }
        for (String email : emails) {
            if (email.toLowerCase().endsWith("@" + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The workspace's invitation link, in the form the app's deep-link session reads (its query
     * parameters are the link's metadata): "general" for anyone who has it, or, with an e-mail, the
     * personal link of an invitation to that address.
     */

    private static String text(ApiRequest request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
