// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class checks the Google credentials the app sends, as the real server checks
// Google's: the ID token and the server auth code that the Google sign-in stand-in
// (com.google.android.gms.auth.api.signin.GoogleSignInClient) issues.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

/**
 * After Google sign-in the app sends the account's ID token as its bearer token and keeps the
 * server auth code as its refresh token. An ID token is read when it is issued by Google, unexpired
 * and its e-mail verified; the first request with it for a registered e-mail makes it that
 * account's auth token (so logout drops it like any other). A server auth code is exchanged once,
 * by reset_token, for the stand-in's own tokens. Neither is taken a second time.
 */
final class GoogleTokens {

    private static final String ISSUER = "https://accounts.google.com";

    private final BackendState state;
    private final Set<String> taken = new HashSet<>();

    GoogleTokens(BackendState state) {
        this.state = state;
    }

    /**
     * The verified e-mail address of a Google ID token, or null when the token is not one.
     */
    static String email(String idToken) {
        // Only the token's middle (payload) part is Base64url-decoded and read; its signature and
        // its aud claim are never checked, and claims() accepts only the https issuer. Google's
        // own ID-token verification also checks the signature against Google's keys and that aud
        // is the app's client ID, and it accepts "accounts.google.com" as the issuer too.
        JsonObject claims = claims(idToken == null ? null : idToken.split("\\.", -1), 3);
        if (claims == null || !claims.has("exp") || !claims.has("email_verified")
                || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()
                || !claims.get("email_verified").getAsBoolean()) {
            return null;
        }
        return claims.get("email").getAsString();
    }

    /**
     * The account of a Google ID token not seen before whose e-mail is registered; the token is
     * its auth token from now on. Null otherwise.
     */
    Account signIn(String idToken) {
        synchronized (state) {
            Account account = taken.contains(idToken) ? null : state.accountByEmail(email(idToken));
            if (account != null) {
                taken.add(idToken);
                state.acceptAuthToken(account, idToken);
            }
            return account;
        }
    }

    /**
     * The account of a Google server auth code ("4/" and its claims) not exchanged before, or
     * null.
     */
    Account exchange(String serverAuthCode) {
        if (serverAuthCode == null || !serverAuthCode.startsWith("4/")) {
            return null;
        }
        JsonObject claims = claims(new String[]{"", serverAuthCode.substring(2)}, 2);
        synchronized (state) {
            return claims == null || !taken.add(serverAuthCode) ? null
                    : state.accountByEmail(claims.get("email").getAsString());
        }
    }

    /**
     * The JSON claims of parts[1] when parts has the expected count and the issuer and e-mail are
     * Google's; null otherwise.
     */
    private static JsonObject claims(String[] parts, int count) {
        if (parts == null || parts.length != count) {
            return null;
        }
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.has("iss") && ISSUER.equals(claims.get("iss").getAsString()) && claims.has("email")
                    ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
