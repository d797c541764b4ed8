// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class serves the token methods: reset_token and logout.
package backend;

import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;

import java.util.Map;

/**
 * reset_token trades a refresh token for a new auth token and a new refresh token; logout drops
 * the auth token it was sent with.
 */
final class SessionHandlers {

    private final BackendState state;

    SessionHandlers(BackendState state) {
        this.state = state;
    }

    void register(Map<String, ApiHandler> handlers) {
        handlers.put("reset_token", this::resetToken);
        handlers.put("logout", this::logout);
    }

    /**
     * Body {"refresh_token": ...}. A live refresh token, or a Google server auth code not
     * exchanged before (kept after Google sign-in), is used up and replaced: 200 with
     * ResetTokenAPIResponse (message, googleLogin.jwtToken, googleLogin.refreshToken). An empty,
     * unknown or used one: 401.
     */
    private ApiReply resetToken(ApiRequest request) {
        String refreshToken = request.param("refresh_token");
        if (refreshToken == null || refreshToken.isEmpty()) {
            return ApiReply.error(401, "refresh_token is required");
        }
        Account account = state.takeRefreshToken(refreshToken);
        if (account == null) {
            account = state.google.exchange(refreshToken);
        }
        if (account == null) {
            return ApiReply.error(401, "Invalid or expired refresh token");
        }
        ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel tokens =
                new ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel();
        tokens.setJwtToken(state.issueAuthToken(account));
        tokens.setRefreshToken(state.issueRefreshToken(account));
        ResetTokenAPIResponse reply = new ResetTokenAPIResponse();
        reply.setMessage("Token refreshed successfully");
        reply.setGoogleLogin(tokens);
        return ApiReply.ok(reply);
    }

    /**
     * Drops the request's auth token: 200 with CommonResponse (status 200, message).
     */
    private ApiReply logout(ApiRequest request) {
        state.dropAuthToken(request.authToken());
        CommonResponse reply = new CommonResponse();
        reply.setStatus(200);
        reply.setMessage("Logged out successfully");
        return ApiReply.ok(reply);
    }
}
