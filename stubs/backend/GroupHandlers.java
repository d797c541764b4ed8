// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves a workspace's groups (communities) and their members.
package backend;

import com.dallalin.app.network.responseModel.AllMembersResponseModel;
import com.dallalin.app.network.responseModel.CommunityResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.GroupMembersResponseModel;
import com.dallalin.app.network.responseModel.ParticularCommunityResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Groups: get_communities (the groups tab), the absolute community?communityId= (get_particular_community),
 * the absolute community/{id}/allMembers (get_all_members' group form), get_group_members,
 * add_group_member, delete_group_member and delete_group. A group's maker is its admin; the
 * workspace's mandatory group has no admin. Lists come PAGE_SIZE a page, "next" being the offset of
 * the following page ("" after the last).
 */
final class GroupHandlers {

    static final int PAGE_SIZE = 10;

    private final BackendState state;
    private final Gson gson = new Gson();

    GroupHandlers(BackendState state) {
        this.state = state;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("get_communities", this::communities);
        handlers.put("get_particular_community", this::community);
        handlers.put("get_group_members", this::members);
        handlers.put("add_group_member", this::addMembers);
        handlers.put("delete_group_member", this::deleteMember);
        handlers.put("delete_group", this::deleteGroup);
        ApiHandler before = handlers.get("get_all_members");
        handlers.put("get_all_members", request -> request.isAbsoluteUrl() ? memberIds(request) : before.handle(request));
    }

    /**
     * {workspaceId, filter: all|owned|shared, search?, next?}: the workspace's groups the account
     * is in (owned: made by it; shared: the others), whose name holds the search text, a page.
     */
    private ApiReply communities(ApiRequest request) {
        Account account = request.account();
        String filter = text(request.param("filter"));
        String search = text(request.param("search")).toLowerCase();
        CommunityResponseModel reply = new CommunityResponseModel();
        synchronized (state) {
            Workspace workspace = state.workspace(text(request.param("workspaceId")));
            if (workspace == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            if (!state.isMember(workspace, account)) {
                return ApiReply.error(403, "You are not a member of " + workspace.getName() + ".");
            }
            List<CommunityResponseModel.DataBean> rows = new ArrayList<>();
            for (Community community : state.communitiesOf(workspace)) {
                boolean owned = community.getCreator() == account;
                if (community.members.contains(account) && community.name.toLowerCase().contains(search)
                        && !("owned".equals(filter) && !owned) && !("shared".equals(filter) && owned)) {
                    rows.add(row(community, member -> false));
                }
            }
            page(rows, request, reply);
        }
        return ApiReply.ok(reply);
    }

    /**
     * One group's row; allAssigned when it has members and every one passes assigned.
     */
    CommunityResponseModel.DataBean row(Community community, Predicate<Account> assigned) {
        CommunityResponseModel.DataBean row = gson.fromJson("{}", CommunityResponseModel.DataBean.class);
        row.setId(community.getId());
        row.setName(community.name);
        row.setDescription(text(community.description));
        row.setMemberCount(community.members.size());
        row.setCreatedAt(community.createdAt);
        row.setProfilePhotoURL(text(community.photo));
        row.setCoverPhotoURL(text(community.coverPhoto));
        row.setAllAssigned(!community.members.isEmpty() && community.members.stream().allMatch(assigned));
        return row;
    }

    /**
     * Puts the page that "next" (an offset) starts into the reply, with the next one's offset.
     */
    static void page(List<CommunityResponseModel.DataBean> rows, ApiRequest request, CommunityResponseModel reply) {
        int from = offset(request.param("next"), rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        reply.setData(new ArrayList<>(rows.subList(from, to)));
        reply.setNext(to < rows.size() ? String.valueOf(to) : "");
    }

    /**
     * /api/community?communityId=ID: the group with the account's role in it ("admin" for its
     * maker, "member"); 404 unknown, 403 for someone outside its workspace.
     */
    private ApiReply community(ApiRequest request) {
        ParticularCommunityResponse reply = new ParticularCommunityResponse();
        synchronized (state) {
            Community community = state.community(request.query().get("communityId"));
            ApiReply refused = refused(community, request.account(), false);
            if (refused != null) {
                return refused;
            }
            JsonObject data = new JsonObject();
            data.addProperty("uid", community.getId());
            data.addProperty("name", community.name);
            data.addProperty("description", text(community.description));
            data.addProperty("profilePhotoURL", text(community.photo));
            data.addProperty("coverPhotoURL", text(community.coverPhoto));
            data.addProperty("communityType", text(community.type));
            data.addProperty("isDefaultCommunity", community.getId().equals(community.getWorkspace().getCommunityId()));
            data.addProperty("lmPubliclyEditable", community.lmPubliclyEditable);
            if (community.members.contains(request.account())) {
                JsonObject member = new JsonObject();
                member.addProperty("role", role(community, request.account()));
                data.add("member", member);
            }
            reply.setData(gson.fromJson(data, ParticularCommunityResponse.DataEditAnswerResponseModel.class));
        }
        return ApiReply.ok(reply);
    }

    /**
     * /api/community/{id}/allMembers?workspaceId=: the ids of the group's members (of the
     * workspace's mandatory group when the id is the workspace's).
     */
    private ApiReply memberIds(ApiRequest request) {
        AllMembersResponseModel reply = new AllMembersResponseModel();
        synchronized (state) {
            Community community = state.community(request.arg(0));
            Workspace workspace = state.workspace(request.arg(0));
            if (community == null && workspace != null) {
                community = state.community(workspace.getCommunityId());
            }
            ApiReply refused = refused(community, request.account(), false);
            if (refused != null) {
                return refused;
            }
            List<String> ids = new ArrayList<>();
            for (Account member : community.members) {
                ids.add(member.getId());
            }
            reply.setStatus(200);
            reply.setMemberIds(ids);
        }
        return ApiReply.ok(reply);
    }

    /**
     * get_group_members/{id} {next?}: a page of the group's members, each with its role, e-mail and
     * status in the workspace.
     */
    private ApiReply members(ApiRequest request) {
        GroupMembersResponseModel reply = new GroupMembersResponseModel();
        synchronized (state) {
            Community community = state.community(request.arg(0));
            ApiReply refused = refused(community, request.account(), false);
            if (refused != null) {
                return refused;
            }
            List<Account> members = new ArrayList<>(community.members);
            int from = offset(request.param("next"), members.size());
            int to = Math.min(from + PAGE_SIZE, members.size());
            JsonArray rows = new JsonArray();
            for (Account member : members.subList(from, to)) {
                JsonObject info = new JsonObject();
                info.addProperty("name", member.getFullName());
                info.addProperty("email", member.getEmail());
                info.addProperty("avatar", "");
                info.addProperty("status", state.isMember(community.getWorkspace(), member) ? "user_active" : "user_inactive");
                JsonObject row = new JsonObject();
                row.addProperty("uid", member.getId());
                row.addProperty("role", role(community, member));
                row.addProperty("admin", "admin".equals(role(community, member)));
                row.add("userInfo", info);
                rows.add(row);
            }
            JsonObject page = new JsonObject();
            page.add("data", rows);
            page.addProperty("next", to < members.size() ? String.valueOf(to) : "");
            reply = gson.fromJson(page, GroupMembersResponseModel.class);
        }
        return ApiReply.ok(reply);
    }

    /**
     * add_group_member/{id} {workspaceId, members: [{email, userId, role}]}: the group's admin adds
     * members of its workspace (those in it already stay once); 400 for none or for someone
     * outside the workspace.
     */
    private ApiReply addMembers(ApiRequest request) {
        synchronized (state) {
            Community community = state.community(request.arg(0));
            ApiReply refused = refused(community, request.account(), true);
            if (refused != null) {
                return refused;
            }
            JsonElement members = request.json().get("members");
            List<Account> accounts = new ArrayList<>();
            if (members != null && members.isJsonArray()) {
                for (JsonElement member : members.getAsJsonArray()) {
                    JsonElement userId = member.getAsJsonObject().get("userId");
                    Account account = userId == null || userId.isJsonNull() ? null : state.account(userId.getAsString());
                    if (account == null || !state.isMember(community.getWorkspace(), account)) {
                        return ApiReply.error(400, member.getAsJsonObject().get("email") + " is not a member of " + community.getWorkspace().getName() + ".");
                    }
                    accounts.add(account);
                }
            }
            if (accounts.isEmpty()) {
                return ApiReply.error(400, "Select members to add.");
            }
            community.members.addAll(accounts);
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * delete_group_member/{id} {communityId, memberId, email}: the group's admin removes a member
     * (not itself); 404 for someone not in it.
     */
    private ApiReply deleteMember(ApiRequest request) {
        synchronized (state) {
            Community community = state.community(request.arg(0));
            ApiReply refused = refused(community, request.account(), true);
            if (refused != null) {
                return refused;
            }
            Account member = state.account(text(request.param("memberId")));
            if (member == null || !community.members.contains(member)) {
                return ApiReply.error(404, "Not a member of " + community.name + ".");
            }
            if (member == community.getCreator()) {
                return ApiReply.error(400, "The group's admin cannot be removed.");
            }
            community.members.remove(member);
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * delete_group/{id}: its admin deletes the group.
     */
    private ApiReply deleteGroup(ApiRequest request) {
        synchronized (state) {
            Community community = state.community(request.arg(0));
            ApiReply refused = refused(community, request.account(), true);
            if (refused != null) {
                return refused;
            }
            state.removeCommunity(community);
        }
        return ApiReply.ok(new DeleteUserResponseModel());
    }

    /**
     * 404 for no group, 403 for someone outside its workspace or, when admin is asked for, not its
     * admin; else null.
     */
    private ApiReply refused(Community community, Account account, boolean admin) {
        if (community == null) {
            return ApiReply.error(404, "Group not found");
        }
        if (!state.isMember(community.getWorkspace(), account)) {
            return ApiReply.error(403, "You are not a member of " + community.getWorkspace().getName() + ".");
        }
        if (admin && !"admin".equals(role(community, account))) {
            return ApiReply.error(403, "Only the admin of " + community.name + " can do that.");
        }
        return null;
    }

    private static String role(Community community, Account account) {
        return community.getCreator() == account && !"mandatory".equals(community.type) ? "admin" : "member";
    }

    private static int offset(String next, int size) {
        try {
            return Math.max(0, Math.min(size, Integer.parseInt(text(next).trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
