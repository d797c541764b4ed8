// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is its data, kept in memory for the life of one server.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The stand-in's data: accounts, the auth tokens and refresh tokens issued to them, and a log of
 * the methods called; workspaces, their communities and invitations, uploaded files and the
 * e-mail addresses waiting for confirmation. Every method is synchronized, since requests are served on several threads.
 */
final class BackendState {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> authTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final List<Mail> mails = new ArrayList<>();
    private final Map<String, Workspace> workspaces = new LinkedHashMap<>();
    private int nextAccountId = 1;
    private int nextWorkspaceId = 1;
    private final Map<String, Community> communities = new LinkedHashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final Map<String, Object[]> emailConfirmations = new HashMap<>();
    private int nextCommunityId = 1;
    /** The Google ID tokens and server auth codes the app sends after Google sign-in. */
    final GoogleTokens google = new GoogleTokens(this);
    /** The workspaces whose invitation links each account has opened. */
    final InvitationLinks invitationLinks = new InvitationLinks(this);
    /** The enterprises (made for an owner's address) and the roles of workspace members. */
    final EnterpriseStore enterprises = new EnterpriseStore(this);
    /** The files uploads sent, served back at /files/NAME. */
    final FileStore files;

    /**
     * baseUrl gives the server's "http://127.0.0.1:PORT", the start of the files' URLs.
     */
    BackendState(Supplier<String> baseUrl) {
        files = new FileStore(baseUrl);
    }

    /**
     * Adds an account with a new numeric id ("1", "2", ...) and returns it.
     */
    public synchronized Account addAccount(String email, String username, String fullName, String password) {
        Account account = new Account(String.valueOf(nextAccountId++), email, username, fullName, password);
        accounts.put(account.getId(), account);
        enterprises.accountAdded(account);
        return account;
    }

    /**
     * The account with that id, or null.
     */
    public synchronized Account account(String id) {
        return id == null ? null : accounts.get(id.trim());
    }

    /**
     * The account with that e-mail address (case ignored), or null.
     */
    public synchronized Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.getEmail().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account with that username (case ignored), or null.
     */
    public synchronized Account accountByUsername(String username) {
        for (Account account : accounts.values()) {
            if (account.getUsername() != null && account.getUsername().equalsIgnoreCase(username == null ? "" : username.trim())) {
                return account;
            }
        }
        return null;
    }

    /**
     * Adds a workspace with a new numeric id, owned and administered by owner, and returns it.
     */
    public synchronized Workspace addWorkspace(Account owner, String name) {
        Workspace workspace = new Workspace(String.valueOf(nextWorkspaceId++), name);
        workspace.members.add(owner);
        workspace.admins.add(owner);
        workspaces.put(workspace.getId(), workspace);
        return workspace;
    }

    /**
     * All workspaces, in the order they were made.
     */
    public synchronized List<Workspace> workspaces() {
        return new ArrayList<>(workspaces.values());
    }

    public synchronized Workspace workspace(String id) {
        return id == null ? null : workspaces.get(id);
    }

    /**
     * The workspaces the account is a member of, in the order they were made.
     */
    public synchronized List<Workspace> workspacesOf(Account account) {
        List<Workspace> joined = new ArrayList<>();
        for (Workspace workspace : workspaces.values()) {
            if (workspace.members.contains(account)) {
                joined.add(workspace);
            }
        }
        return joined;
    }

    public synchronized boolean isMember(Workspace workspace, Account account) {
        return workspace.members.contains(account);
    }

    public synchronized boolean isAdmin(Workspace workspace, Account account) {
        return workspace.admins.contains(account);
    }

    /**
     * Adds a community of the workspace, made by creator, with a new id ("community-1", ...), and
     * returns it. A "mandatory" community becomes the workspace's, with all its members.
     */
    public synchronized Community addCommunity(Workspace workspace, Account creator, String name, String type,
                                               String whoCanPost, String url, String description, String photo) {
        Community community = new Community("community-" + nextCommunityId++, workspace, creator, name, type,
                whoCanPost, url, description, photo);
        community.members.add(creator);
        if ("mandatory".equals(type)) {
            community.members.addAll(workspace.members);
            workspace.setCommunityId(community.getId());
        }
        communities.put(community.getId(), community);
        return community;
    }

    /**
     * The communities of the workspace, oldest first.
     */
    public synchronized List<Community> communitiesOf(Workspace workspace) {
        List<Community> list = new ArrayList<>();
        for (Community community : communities.values()) {
            if (community.getWorkspace() == workspace) {
                list.add(community);
            }
        }
        return list;
    }

    public synchronized void removeCommunity(Community community) {
        communities.remove(community.getId());
    }

    public synchronized Community community(String id) {
        return id == null ? null : communities.get(id);
    }

    /**
     * Adds a pending invitation to the workspace (community null) or to one of its communities.
     */
    public synchronized Invitation addInvitation(Workspace workspace, Community community, String email, Account inviter) {
        Invitation invitation = new Invitation(workspace, community, email, inviter);
        invitations.add(invitation);
        return invitation;
    }

    /**
     * Drops an invitation (withdrawn by the workspace); returns whether it was stored.
     */
    public synchronized boolean removeInvitation(Invitation invitation) {
        return invitations.remove(invitation);
    }

    /**
     * All invitations, oldest first.
     */
    public synchronized List<Invitation> invitations() {
        return new ArrayList<>(invitations);
    }

    /**
     * The account's verified addresses: the one it signed up with, then those it added.
     */
    public synchronized List<String> emailsOf(Account account) {
        List<String> emails = new ArrayList<>();
        emails.add(account.getEmail());
        emails.addAll(account.addedEmails);
        return emails;
    }

    /**
     * The account that has the address, as its sign-up address or an added one, or null.
     */
    public synchronized Account accountOfAnyEmail(String email) {
        for (Account account : accounts.values()) {
            for (String own : emailsOf(account)) {
                if (own.equalsIgnoreCase(email == null ? "" : email.trim())) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Whether an invitation to a workspace the account has not joined waits for one of its
     * addresses.
     */
    public synchronized boolean hasPendingInvitations(Account account) {
        List<String> emails = emailsOf(account);
        for (Invitation invitation : invitations) {
            if (!invitation.isAccepted() && invitation.getCommunity() == null
                    && !invitation.getWorkspace().members.contains(account)
                    && containsIgnoreCase(emails, invitation.getEmail())) {
                return true;
            }
        }
        return false;
    }

    static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps an uploaded file under a new name made from its own ("3-logo.jpg") and returns that
     * name.
     */
    public String storeFile(String fileName, byte[] bytes) {
        return files.put(fileName, bytes);
    }

    /**
     * The bytes of a stored file, or null.
     */
    public byte[] file(String name) {
        return files.get(name);
    }

    /**
     * Keeps an address the account asked to add until its confirmation link is opened, and returns
     * the link's token.
     */
    public synchronized String addEmailConfirmation(Account account, String email) {
        String token = newToken();
        emailConfirmations.put(token, new Object[]{account, email});
        return token;
    }

    /**
     * Adds the address of a live confirmation token to its account's verified ones, uses the token
     * up, and returns the address; null for an unknown or used token.
     */
    public synchronized String confirmEmail(String token) {
        Object[] pending = token == null ? null : emailConfirmations.remove(token);
        if (pending == null) {
            return null;
        }
        Account account = (Account) pending[0];
        String email = (String) pending[1];
        if (!containsIgnoreCase(emailsOf(account), email)) {
            account.addedEmails.add(email);
        }
        return email;
    }

    /**
     * Keeps a message the real server would send by e-mail or SMS.
     */
    public synchronized void sendMail(String to, String subject, String code) {
        mails.add(new Mail(to, subject, code));
    }

    /**
     * The messages kept so far, oldest first.
     */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /**
     * Issues a new auth token for the account.
     */
    public synchronized String issueAuthToken(Account account) {
        String token = newToken();
        authTokens.put(token, account);
        return token;
    }

    /**
     * Issues a new refresh token for the account.
     */
    public synchronized String issueRefreshToken(Account account) {
        String token = newToken();
        refreshTokens.put(token, account);
        return token;
    }

    /**
     * Takes a token issued elsewhere (a verified Google ID token) as an auth token of the account.
     */
    public synchronized void acceptAuthToken(Account account, String token) {
        authTokens.put(token, account);
    }

    /**
     * The account a live auth token was issued to, or null for an unknown or dropped token.
     */
    public synchronized Account accountOfAuthToken(String token) {
        return token == null ? null : authTokens.get(token);
    }

    /**
     * Drops an auth token (sign-out, or expiry). Returns whether it was live.
     */
    public synchronized boolean dropAuthToken(String token) {
        return token != null && authTokens.remove(token) != null;
    }

    /**
     * Drops a refresh token and returns the account it was issued to, or null if it was not live.
     */
    public synchronized Account takeRefreshToken(String token) {
        return token == null ? null : refreshTokens.remove(token);
    }

    public synchronized boolean isAuthTokenLive(String token) {
        return authTokens.containsKey(token);
    }

    public synchronized boolean isRefreshTokenLive(String token) {
        return refreshTokens.containsKey(token);
    }

    /**
     * Records that a request named the method (before its auth check).
     */
    synchronized void recordCall(String method) {
        calls.add(method);
    }

    /**
     * The methods called so far, in the order the requests came.
     */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /**
     * How many requests named the method.
     */
    public synchronized int callCount(String method) {
        int count = 0;
        for (String call : calls) {
            if (call.equals(method)) {
                count++;
            }
        }
        return count;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
