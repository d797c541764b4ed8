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

/**
 * The stand-in's data: accounts, the auth tokens and refresh tokens issued to them, and a log of
 * the methods called. Every method is synchronized, since requests are served on several threads.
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

    /**
     * Adds an account with a new numeric id ("1", "2", ...) and returns it.
     */
    public synchronized Account addAccount(String email, String username, String fullName, String password) {
        Account account = new Account(String.valueOf(nextAccountId++), email, username, fullName, password);
        accounts.put(account.getId(), account);
        return account;
    }

    /**
     * The account with that id, or null.
     */
    public synchronized Account accountById(String id) {
        return id == null ? null : accounts.get(id);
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
