// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is one enterprise in its memory.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An enterprise, as the real server's back office makes it: its numeric id, name, logo and owner,
 * and the enterprise roles given through the app (add_admin, update_enterprise_member). The
 * members of its workspaces are its members too. Changed only under the state's lock.
 */
public final class Enterprise {

    static final String OWNER = "enterprise_owner";
    static final String ADMIN = "enterprise_admin";
    static final String MEMBER = "enterprise_member";

    private final String id;
    private final String name;
    private final String logo;
    private final Account owner;
    /**
     * ADMIN or MEMBER, for the accounts whose role was given; in the order they were given.
     */
    final Map<Account, String> roles = new LinkedHashMap<>();

    Enterprise(String id, String name, String logo, Account owner) {
        this.id = id;
        this.name = name;
        this.logo = logo == null ? "" : logo;
        this.owner = owner;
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

    public Account getOwner() {
        return owner;
    }
}
