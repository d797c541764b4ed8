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
    private int nextAccountId = 1;

    /**
     * Adds an account with a new id and returns it.
     */
    public synchronized Account addAccount(String email, String username, String fullName, String password) {
        Account account = new Account("user" + nextAccountId++, email, username, fullName, password);
        accounts.put(account.getId(), account);
        return account;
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
