// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class keeps the enterprises and the roles of workspace members.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The enterprises, which the real server's back office makes (nothing in the app makes one): an
 * enterprise is made for an owner's e-mail address, at once when an account has it or else when
 * one signs up with it, together with its first workspace (named as the enterprise, owned by the
 * owner, with its mandatory community), which a new owner needs to sign in to. The system property
 * standin.enterprise="Name &lt;email&gt;" makes one for the start.
 *
 * <p>Also the roles edit_member gives a workspace's members besides owner and admin
 * ("workspace_manager", "learner") and who was made inactive. Call every method under the state's
 * lock.
 */
final class EnterpriseStore {

    static final String PROPERTY = "standin.enterprise";

    private final BackendState state;
    private final Map<String, Enterprise> enterprises = new LinkedHashMap<>();
    /** Enterprises waiting for their owner to sign up: e-mail (lower case) to {name, logo}. */
    private final Map<String, String[]> waiting = new HashMap<>();
    /** "workspaceId/accountId" to "workspace_manager" or "learner". */
    private final Map<String, String> memberRoles = new HashMap<>();
    /** "workspaceId/accountId" of the inactive members. */
    private final Set<String> inactive = new HashSet<>();
    private int nextId = 1;

    EnterpriseStore(BackendState state) {
        this.state = state;
        String seeded = System.getProperty(PROPERTY, "").trim();
        int open = seeded.lastIndexOf('<');
        if (open > 0 && seeded.endsWith(">")) {
            waiting.put(seeded.substring(open + 1, seeded.length() - 1).trim().toLowerCase(),
                    new String[]{seeded.substring(0, open).trim(), ""});
        }
    }

    /**
     * Makes an enterprise owned by the account of ownerEmail, or, while none has it, once one
     * signs up with it (null then).
     */
    Enterprise add(String name, String ownerEmail, String logo) {
        Account owner = state.accountByEmail(ownerEmail);
        if (owner == null) {
            waiting.put(ownerEmail.trim().toLowerCase(), new String[]{name, logo});
            return null;
        }
        return make(name, owner, logo);
    }

    /**
     * A new account: makes the enterprise that waits for its address.
     */
    void accountAdded(Account account) {
        String[] enterprise = waiting.remove(account.getEmail().toLowerCase());
        if (enterprise != null) {
            make(enterprise[0], account, enterprise[1]);
        }
    }

    private Enterprise make(String name, Account owner, String logo) {
        Enterprise enterprise = new Enterprise(String.valueOf(nextId++), name, logo, owner);
        enterprises.put(enterprise.getId(), enterprise);
        Workspace first = state.addWorkspace(owner, name);
        first.setEnterpriseId(enterprise.getId());
        first.setEmail(owner.getEmail());
        first.setLogo(enterprise.getLogo());
        first.setInviteLink(state.invitationLinks.link(first, null));
        state.addCommunity(first, owner, name, "mandatory", "admin", first.getInviteLink(), "", "");
        return enterprise;
    }

    List<Enterprise> enterprises() {
        return new ArrayList<>(enterprises.values());
    }

    Enterprise enterprise(String id) {
        return id == null ? null : enterprises.get(id.trim());
    }

    /**
     * The account's role in the enterprise (Enterprise.OWNER, ADMIN or MEMBER), or null when it is
     * not in it. The members of its workspaces are its members unless given another role.
     */
    String role(Enterprise enterprise, Account account) {
        if (enterprise.getOwner() == account) {
            return Enterprise.OWNER;
        }
        String role = enterprise.roles.get(account);
        if (role == null) {
            for (Workspace workspace : workspaces(enterprise)) {
                if (workspace.members.contains(account)) {
                    return Enterprise.MEMBER;
                }
            }
        }
        return role;
    }

    /**
     * The account's role in the enterprise of that id, "" for none (start_session's
     * enterprise_role).
     */
    String role(String enterpriseId, Account account) {
        Enterprise enterprise = enterprise(enterpriseId);
        String role = enterprise == null ? null : role(enterprise, account);
        return role == null ? "" : role;
    }

    /**
     * Whether the account runs the enterprise: its owner or an admin.
     */
    boolean runs(Enterprise enterprise, Account account) {
        String role = role(enterprise, account);
        return Enterprise.OWNER.equals(role) || Enterprise.ADMIN.equals(role);
    }

    /**
     * The owner of a workspace the account makes: itself outside an enterprise; in one, itself when
     * it is in it and names no other owner (ownerId empty or its own), or the account of ownerId
     * when it runs the enterprise and that account is in it. Null when refused.
     */
    Account newWorkspaceOwner(Account account, String enterpriseId, String ownerId) {
        if (enterpriseId == null || enterpriseId.isEmpty()) {
            return account;
        }
        Enterprise enterprise = enterprise(enterpriseId);
        if (enterprise == null || role(enterprise, account) == null) {
            return null;
        }
        if (ownerId == null || ownerId.isEmpty() || ownerId.equals(account.getId())) {
            return account;
        }
        Account owner = state.account(ownerId);
        return runs(enterprise, account) && owner != null && role(enterprise, owner) != null ? owner : null;
    }

    /**
     * The enterprise's workspaces, in the order they were made.
     */
    List<Workspace> workspaces(Enterprise enterprise) {
        List<Workspace> workspaces = new ArrayList<>();
        for (Workspace workspace : state.workspaces()) {
            if (workspace.getEnterpriseId().equals(enterprise.getId())) {
                workspaces.add(workspace);
            }
        }
        return workspaces;
    }

    /**
     * The enterprise's people: its owner, the accounts given a role, then the other members of
     * its workspaces.
     */
    List<Account> people(Enterprise enterprise) {
        Set<Account> people = new LinkedHashSet<>();
        people.add(enterprise.getOwner());
        people.addAll(enterprise.roles.keySet());
        for (Workspace workspace : workspaces(enterprise)) {
            people.addAll(workspace.members);
        }
        return new ArrayList<>(people);
    }

    /**
     * The account's role in the workspace: "owner", "admin", "workspace_manager", "learner" or
     * "member"; null for a non-member.
     */
    String workspaceRole(Workspace workspace, Account account) {
        if (!workspace.members.contains(account)) {
            return null;
        }
        if (InvitationLinks.owner(workspace) == account) {
            return "owner";
        }
        if (workspace.admins.contains(account)) {
            return "admin";
        }
        return memberRoles.getOrDefault(key(workspace, account), "member");
    }

    /**
     * Gives a member (not the owner) the role "admin", "member", "workspace_manager" or "learner".
     */
    void setWorkspaceRole(Workspace workspace, Account account, String role) {
        memberRoles.remove(key(workspace, account));
        if (role.equals("admin")) {
            workspace.admins.add(account);
        } else {
            workspace.admins.remove(account);
            if (!role.equals("member")) {
                memberRoles.put(key(workspace, account), role);
            }
        }
    }

    /**
     * Makes a member of the enterprise the workspace's owner; the one before stays an admin.
     */
    void setOwner(Workspace workspace, Account owner) {
        workspace.members.add(owner);
        memberRoles.remove(key(workspace, owner));
        Set<Account> admins = new LinkedHashSet<>(workspace.admins);
        workspace.admins.clear();
        workspace.admins.add(owner);
        workspace.admins.addAll(admins);
    }

    boolean isActive(Workspace workspace, Account account) {
        return !inactive.contains(key(workspace, account));
    }

    void setActive(Workspace workspace, Account account, boolean active) {
        if (active) {
            inactive.remove(key(workspace, account));
        } else {
            inactive.add(key(workspace, account));
        }
    }

    private static String key(Workspace workspace, Account account) {
        return workspace.getId() + "/" + account.getId();
    }
}
