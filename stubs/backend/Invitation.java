// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one invitation one user sent another, in its memory.
package backend;

import java.time.Instant;

/**
 * An invitation to join a workspace (community null) or one of its communities, sent by a member
 * to an e-mail address, or taken through the workspace's invite link. Pending until the account of
 * that address accepts it. Changed only under the state's lock.
 */
public final class Invitation {

    private final Workspace workspace;
    private final Community community;
    private final String email;
    private final Account inviter;
    private boolean accepted;
    private Instant sentAt = Instant.now();

    Invitation(Workspace workspace, Community community, String email, Account inviter) {
        this.workspace = workspace;
        this.community = community;
        this.email = email;
        this.inviter = inviter;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * The community invited to, or null for a workspace invitation.
     */
    public Community getCommunity() {
        return community;
    }

    public String getEmail() {
        return email;
    }

    public Account getInviter() {
        return inviter;
    }

    public boolean isAccepted() {
        return accepted;
    }

    void accept() {
        accepted = true;
    }

    /**
     * When it was sent last (made, or sent again by reinvite_user).
     */
    public Instant getSentAt() {
        return sentAt;
    }

    void resend() {
        sentAt = Instant.now();
    }

    @Override
    public String toString() {
        return "Invitation{" + (community == null ? "workspace " + workspace.getId() : "community " + community.getId())
                + " to " + email + (accepted ? ", accepted}" : "}");
    }
}
