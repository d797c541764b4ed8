// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class makes a workspace's invitation links and records an invitation for
// each link an account opens; it also makes the links of questions and answers.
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
 * (or asks invited_workspaces/{id}, which WorkspaceHandlers serves); from then on the account holds
 * an invitation to that workspace until it joins it.
 */
final class InvitationLinks {

    private final BackendState state;

    InvitationLinks(BackendState state) {
        this.state = state;
    }

    /**
     * The workspace's link: for anyone (email null, deeplink_type "general") or for that e-mail
     * address, saying whether an account has it. It is the workspace's invite_link and what an
     * invitation mails.
     */
    String link(Workspace workspace, String email) {
        synchronized (state) {
            JsonObject attributes = new JsonObject();
            attributes.addProperty("id", Integer.parseInt(workspace.getId()));
            attributes.addProperty("name", workspace.getName());
            attributes.addProperty("workspace_logo", workspace.getLogo());
            attributes.addProperty("admin_email", workspace.getEmail());
            JsonObject json = new JsonObject();
            json.addProperty("id", workspace.getId());
            json.addProperty("type", "workspace");
            json.add("attributes", attributes);
            String link = "https://dallalin.app.link/invite?~feature=" + encode("Invitation for Workspace " + workspace.getName())
                    + "&%2Bclicked_branch_link=true&workspace=" + encode(json.toString())
                    + "&deeplink_type=" + (email == null ? "general" : "email");
            return email == null ? link : link + "&user_email=" + encode(email)
                    + "&existing_user=" + (state.accountOfAnyEmail(email) != null);
        }
    }

    /**
     * The link that opens the question in the app (its detail), or with the answer that answer:
     * "~feature" QUESTION:id, "+clicked_branch_link", question_id, workspace_id and answer_id as
     * Branch would hand them. It is each question's and answer's deep_link.
     */
    static String questionLink(QuestionStore.Question question, QuestionStore.Answer answer) {
        return "https://dallalin.app.link/q?~feature=" + encode("QUESTION:" + question.getId())
                + "&%2Bclicked_branch_link=true&question_id=" + question.getId() + "&workspace_id=" + question.getWorkspaceId()
                + (answer == null ? "" : "&answer_id=" + answer.getId());
    }

    /**
     * Records that the account opened the link of workspaceId (nothing for an empty or unknown id
     * or a workspace it has joined): the link invites, so it gets an invitation from the
     * workspace's owner unless one waits already. True when an invitation waits for it.
     */
    boolean open(Account account, String workspaceId) {
        synchronized (state) {
            Workspace workspace = state.workspace(workspaceId);
            if (workspace != null && !state.isMember(workspace, account) && !invited(workspace, account)) {
                state.addInvitation(workspace, null, account.getEmail(), owner(workspace));
            }
            return state.hasPendingInvitations(account);
        }
    }

    private boolean invited(Workspace workspace, Account account) {
        List<String> emails = state.emailsOf(account);
        for (Invitation invitation : state.invitations()) {
            if (invitation.getWorkspace() == workspace && !invitation.isAccepted() && invitation.getCommunity() == null
                    && BackendState.containsIgnoreCase(emails, invitation.getEmail())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The workspace's owner: the account that made it, its first admin.
     */
    static Account owner(Workspace workspace) {
        return workspace.admins.iterator().next();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
