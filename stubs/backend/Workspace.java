// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one workspace in its memory.
package backend;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A workspace: its numeric id, name, logo, enterprise ("" for none), members and admins, and the
 * id of its mandatory group (null while it has none); the address it was made under, its invite
 * link and the e-mail domain that may join it. Changed only under the state's lock.
 */
public final class Workspace {

    private final String id;
    private String name;
    private String logo = "";
    private String enterpriseId = "";
    private String communityId;
    private String email = "";
    private String inviteLink = "";
    private String whoCanJoin = "";
    private String canInvite = "owners_and_admins";
    final Set<Account> members = new LinkedHashSet<>();
    final Set<Account> admins = new LinkedHashSet<>();

    Workspace(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getCommunityId() {
        return communityId;
    }

    void setName(String name) {
        this.name = name;
    }

    void setLogo(String logo) {
        this.logo = logo == null ? "" : logo;
    }

    void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId == null ? "" : enterpriseId;
    }

    void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    /**
     * The address the workspace was made under (its admin e-mail), "" when seeded without one.
     */
    public String getEmail() {
        return email;
    }

    public String getInviteLink() {
        return inviteLink;
    }

    /**
     * The e-mail domain whose addresses may join without an invitation, or "" for none.
     */
    public String getWhoCanJoin() {
        return whoCanJoin;
    }

    void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    void setInviteLink(String inviteLink) {
        this.inviteLink = inviteLink == null ? "" : inviteLink;
    }

    void setWhoCanJoin(String whoCanJoin) {
        this.whoCanJoin = whoCanJoin == null ? "" : whoCanJoin;
    }

    /**
     * Who may invite people: "owners", "owners_and_admins" (a new workspace's) or "everyone".
     */
    public String getCanInvite() {
        return canInvite;
    }

    void setCanInvite(String canInvite) {
        this.canInvite = canInvite;
    }
}
