// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is what workspace administration keeps about members, in its memory.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per workspace: each member's role ("owner" is the workspace's maker, "admin" its other admins,
 * else "member", "workspace_manager" or "learner") and whether the member is deactivated. Per
 * account: the people it marked as favourites (per workspace), those it blocked, its default
 * workspaces and those it signed out of. And an id for each invitation. Every method is called
 * under the state's lock.
 */
final class MemberStore {

    static final String OWNER = "owner";
    static final String ADMIN = "admin";
    static final String MEMBER = "member";
    static final String MANAGER = "workspace_manager";
    static final String LEARNER = "learner";

    /** The page size of the member, people and invitation lists. */
    static final int PAGE_SIZE = 10;

    private final BackendState state;
    private final Map<Workspace, Map<Account, String>> roles = new HashMap<>();
    private final Map<Workspace, Set<Account>> inactive = new HashMap<>();
    private final Map<Workspace, Map<Account, Set<Account>>> favourites = new HashMap<>();
    private final Map<Account, Set<Account>> blocked = new HashMap<>();
    private final Map<Workspace, Map<Account, Set<Account>>> follows = new HashMap<>();
    private final Map<Account, Set<Workspace>> defaults = new HashMap<>();
    private final Map<Account, Set<Workspace>> signedOut = new HashMap<>();
    private final Map<Invitation, String> invitationIds = new IdentityHashMap<>();
    private int nextInvitationId = 1;

    MemberStore(BackendState state) {
        this.state = state;
    }

    BackendState state() {
        return state;
    }

    /**
     * The member's role in the workspace (see the class comment).
     */
    String role(Workspace workspace, Account account) {
        if (InvitationLinks.owner(workspace) == account) {
            return OWNER;
        }
        if (workspace.admins.contains(account)) {
            return ADMIN;
        }
        return roles.getOrDefault(workspace, new HashMap<>()).getOrDefault(account, MEMBER);
    }

    /**
     * Gives a member (not the owner) the role: an admin joins the workspace's admins.
     */
    void setRole(Workspace workspace, Account account, String role) {
        if (ADMIN.equals(role)) {
            workspace.admins.add(account);
        } else {
            workspace.admins.remove(account);
        }
        roles.computeIfAbsent(workspace, w -> new HashMap<>()).put(account, role);
    }

    /**
     * The role as the members list shows it, e.g. "Workspace Admin".
     */
    static String label(String role) {
        switch (role) {
            case OWNER:
                return "Workspace Owner";
            case ADMIN:
                return "Workspace Admin";
            case MANAGER:
                return "Workspace Manager";
            case LEARNER:
                return "Workspace Learner";
            default:
                return "Workspace Member";
        }
    }

    /**
     * The role key for a role the app sends, or null for none of the five.
     */
    static String roleKey(String role) {
        for (String key : new String[]{OWNER, ADMIN, MEMBER, MANAGER, LEARNER}) {
            if (key.equals(role)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Owners, admins and workspace managers manage the members.
     */
    boolean canManage(Workspace workspace, Account account) {
        String role = role(workspace, account);
        return workspace.members.contains(account) && (OWNER.equals(role) || ADMIN.equals(role) || MANAGER.equals(role));
    }

    /**
     * Whether the member may invite people, as the workspace's can_invite says: its owner always,
     * its admins unless only owners may, anyone when everyone may.
     */
    static boolean canInvite(Workspace workspace, Account account) {
        if (!workspace.members.contains(account)) {
            return false;
        }
        return InvitationLinks.owner(workspace) == account
                || workspace.admins.contains(account) && !"owners".equals(workspace.getCanInvite())
                || "everyone".equals(workspace.getCanInvite());
    }

    boolean isActive(Workspace workspace, Account account) {
        return !inactive.getOrDefault(workspace, new LinkedHashSet<>()).contains(account);
    }

    void setActive(Workspace workspace, Account account, boolean active) {
        Set<Account> set = inactive.computeIfAbsent(workspace, w -> new LinkedHashSet<>());
        if (active) {
            set.remove(account);
        } else {
            set.add(account);
        }
    }

    /**
     * The people the account marked as favourites in the workspace (changed in place).
     */
    Set<Account> favourites(Workspace workspace, Account account) {
        return favourites.computeIfAbsent(workspace, w -> new HashMap<>()).computeIfAbsent(account, a -> new LinkedHashSet<>());
    }

    /**
     * The people the account blocked (changed in place).
     */
    Set<Account> blocked(Account account) {
        return blocked.computeIfAbsent(account, a -> new LinkedHashSet<>());
    }

    /**
     * The people the account follows in the workspace (changed in place).
     */
    Set<Account> following(Workspace workspace, Account account) {
        return follows.computeIfAbsent(workspace, w -> new LinkedHashMap<>()).computeIfAbsent(account, a -> new LinkedHashSet<>());
    }

    /**
     * The people who follow the account in the workspace, in the order they are kept.
     */
    List<Account> followers(Workspace workspace, Account account) {
        List<Account> followers = new ArrayList<>();
        follows.getOrDefault(workspace, new HashMap<>()).forEach((follower, followed) -> {
            if (followed.contains(account)) {
                followers.add(follower);
            }
        });
        return followers;
    }

    /**
     * The account's default workspaces (changed in place).
     */
    Set<Workspace> defaults(Account account) {
        return defaults.computeIfAbsent(account, a -> new LinkedHashSet<>());
    }

    /**
     * The workspaces the account signed out of (workspace_logout) and has not launched since
     * (changed in place).
     */
    Set<Workspace> signedOut(Account account) {
        return signedOut.computeIfAbsent(account, a -> new LinkedHashSet<>());
    }

    /**
     * The account leaves the workspace: its membership, admin rights, role, state and the
     * workspace's mandatory community.
     */
    void remove(Workspace workspace, Account account) {
        workspace.members.remove(account);
        workspace.admins.remove(account);
        roles.getOrDefault(workspace, new HashMap<>()).remove(account);
        setActive(workspace, account, true);
        Community community = state.community(workspace.getCommunityId());
        if (community != null) {
            community.members.remove(account);
        }
    }

    /**
     * The invitation's id ("invitation-1", ...), made when first asked for.
     */
    String invitationId(Invitation invitation) {
        return invitationIds.computeIfAbsent(invitation, i -> "invitation-" + nextInvitationId++);
    }

    /**
     * The pending workspace invitation of the workspace with that id, or null.
     */
    Invitation invitation(Workspace workspace, String id) {
        for (Invitation invitation : pendingInvitations(workspace)) {
            if (invitationId(invitation).equals(id)) {
                return invitation;
            }
        }
        return null;
    }

    /**
     * The workspace's pending invitations to join it (not those to its communities), oldest
     * first.
     */
    List<Invitation> pendingInvitations(Workspace workspace) {
        List<Invitation> pending = new ArrayList<>();
        for (Invitation invitation : state.invitations()) {
            if (invitation.getWorkspace() == workspace && invitation.getCommunity() == null && !invitation.isAccepted()) {
                pending.add(invitation);
            }
        }
        return pending;
    }

    /**
     * Page page (from 1) of the items; empty past the last page.
     */
    static <T> List<T> page(List<T> items, int page) {
        int from = Math.min((page - 1) * PAGE_SIZE, items.size());
        return new ArrayList<>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
    }

    /**
     * How many pages the items fill (at least one).
     */
    static int pages(List<?> items) {
        return Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * The page number the app sent ("2"), 1 when missing or not a number.
     */
    static int pageOf(String page) {
        try {
            return Math.max(1, Integer.parseInt(page == null ? "" : page.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * The workspace's admin e-mail: the address it was made under, or its owner's.
     */
    static String adminEmail(Workspace workspace) {
        return workspace.getEmail().isEmpty() ? InvitationLinks.owner(workspace).getEmail() : workspace.getEmail();
    }
}
