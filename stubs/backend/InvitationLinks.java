// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class makes a workspace's invitation links, keeps which links each account
// has opened, and serves invited_workspaces for them.
package backend;

import com.dallalin.app.network.responseModel.InvitedWorkSpacesAPIResponseModel;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An invitation link carries what Branch would hand the app ("~feature", "+clicked_branch_link",
 * "workspace" as JSON, "deeplink_type", and for an invitation to one e-mail address "user_email"
 * and "existing_user"). The app sends the link's workspace id with start_session or socialLogin,
 * or asks invited_workspaces/{id}; from then on the account holds an invitation to that workspace
 * until it joins it.
 */
final class InvitationLinks {

    private final BackendState state;
    private final Map<Account, Set<String>> opened = new HashMap<>();

    InvitationLinks(BackendState state) {
        this.state = state;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("invited_workspaces", this::invitedWorkspaces);
    }

    /**
     * The workspace's link: for anyone (email null, deeplink_type "general") or for that e-mail
     * address, saying whether an account has it.
     */
    String link(Workspace workspace, String email) {
        synchronized (state) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("id", Integer.parseInt(workspace.getId()));
            attributes.addProperty("name", workspace.getName());
            attributes.addProperty("workspace_logo", workspace.getLogo());
            attributes.addProperty("admin_email", owner(workspace).getEmail());
            JsonObject json = new JsonObject();
            json.addProperty("id", workspace.getId());
            json.addProperty("type", "workspace");
            json.add("attributes", attributes);
            String link = "https://dallalin.app.link/invite?~feature=" + encode("Invitation for Workspace " + workspace.getName())
                    + "&%2Bclicked_branch_link=true&workspace=" + encode(json.toString())
                    + "&deeplink_type=" + (email == null ? "general" : "email");
            return email == null ? link : link + "&user_email=" + encode(email)
                    + "&existing_user=" + (state.accountByEmail(email) != null);
        }
    }

    /**
     * Records that the account opened the link of workspaceId (nothing for an empty or unknown id
     * or a workspace it has joined); true when it holds an invitation to a workspace not joined.
     */
    boolean open(Account account, String workspaceId) {
        synchronized (state) {
            Workspace workspace = state.workspace(workspaceId);
            if (workspace != null && !state.isMember(workspace, account)) {
                opened.computeIfAbsent(account, a -> new LinkedHashSet<>()).add(workspace.getId());
            }
            return !pending(account).isEmpty();
        }
    }

    /**
     * The workspace's owner: the account that made it, its first admin.
     */
    static Account owner(Workspace workspace) {
        return workspace.admins.iterator().next();
    }

    private List<Workspace> pending(Account account) {
        List<Workspace> pending = new ArrayList<>();
        for (String id : opened.getOrDefault(account, new LinkedHashSet<>())) {
            if (!state.isMember(state.workspace(id), account)) {
                pending.add(state.workspace(id));
            }
        }
        return pending;
    }

    /**
     * invited_workspaces/{id} (a link's workspace): that workspace unless the account has joined
     * it; 404 for an unknown id. invited_workspaces: the workspaces of the links it opened and has
     * not joined. Each row has the workspace, its owner's e-mail and who invited ("invited_by").
     */
    private ApiReply invitedWorkspaces(ApiRequest request) {
        String id = request.arg(0);
        ArrayList<InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> rows = new ArrayList<>();
        synchronized (state) {
            if (id != null && state.workspace(id) == null) {
                return ApiReply.error(404, "Workspace not found");
            }
            open(request.account(), id);
            for (Workspace workspace : pending(request.account())) {
                if (id == null || id.equals(workspace.getId())) {
                    InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity row =
                            new InvitedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity();
                    row.setId(workspace.getId());
                    row.setName(workspace.getName());
                    row.setWorkspace_logo(workspace.getLogo());
                    row.setInvited_by("Invited by " + owner(workspace).getFullName());
                    row.setAdmin_email(owner(workspace).getEmail());
                    rows.add(row);
                }
            }
        }
        InvitedWorkSpacesAPIResponseModel.DataEntity data = new InvitedWorkSpacesAPIResponseModel.DataEntity();
        data.setWorkspaces(rows);
        InvitedWorkSpacesAPIResponseModel reply = new InvitedWorkSpacesAPIResponseModel();
        reply.setData(data);
        return ApiReply.ok(reply);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
