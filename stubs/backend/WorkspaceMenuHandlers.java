// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the workspace menu's list of the user's workspaces.
package backend;

import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * active_workspaces: the workspaces the signed-in account has joined.
 */
final class WorkspaceMenuHandlers {

    private final BackendState state;

    WorkspaceMenuHandlers(BackendState state) {
        this.state = state;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("active_workspaces", this::activeWorkspaces);
    }

    /**
     * {enterprise_id}: 200 with data.workspaces, the joined workspaces of that enterprise ("" for
     * none), each with its owner's e-mail, the account's role in it ("owner", "admin" or "member"),
     * its general invitation link, and who may invite (owners and admins, as a new workspace has).
     */
    private ApiReply activeWorkspaces(ApiRequest request) {
        String enterpriseId = request.param("enterprise_id") == null ? "" : request.param("enterprise_id");
        Account account = request.account();
        List<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> rows = new ArrayList<>();
        synchronized (state) {
            for (Workspace workspace : state.workspacesOf(account)) {
                if (!workspace.getEnterpriseId().equals(enterpriseId)) {
                    continue;
                }
                Account owner = InvitationLinks.owner(workspace);
                boolean admin = state.isAdmin(workspace, account);
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity row =
                        new ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity();
                row.setId(workspace.getId());
                row.setName(workspace.getName());
                row.setWorkspaceLogo(workspace.getLogo());
                row.setIsAdmin(admin);
                row.setAdminEmail(owner.getEmail());
                row.setInvitedBy(owner.getFullName());
                row.setInviteLink(state.invitationLinks.link(workspace, null));
                row.setWhoCanJoin("");
                row.setAccount_type(owner == account ? "owner" : admin ? "admin" : "member");
                row.setCan_invite("owners_and_admins");
                row.setDefault_workspace(false);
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
}
