/*
 * Maps the token refresh reply as a message plus a nested object holding the new token pair. This
 * class does not send, store or check the tokens; they only pass through its getters to the
 * caller.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of reset_token, which trades the stored refresh token for new tokens after a call fails
 * with 401. On success the tokens are in googleLogin; otherwise callers show message.
 */
public class ResetTokenAPIResponse {

    private String message;
    /**
     * Null when the refresh failed, so callers read it only after an HTTP 200.
     */
    private GoogleLoginEditAnswerResponseModel googleLogin;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public GoogleLoginEditAnswerResponseModel getGoogleLogin() {
        return googleLogin;
    }

    public void setGoogleLogin(GoogleLoginEditAnswerResponseModel googleLogin) {
        this.googleLogin = googleLogin;
    }

    /**
     * The new token pair. Callers store jwtToken as "auth_token" and refreshToken as
     * "refresh_token" and then repeat the call that failed.
     */
    public static class GoogleLoginEditAnswerResponseModel {

        /**
         * Sent back as "Bearer " + jwtToken on later calls.
         */
        private String jwtToken;
        /**
         * Replaces the stored refresh token, so the next refresh after a 401 trades this one and
         * not the old one.
         */
        private String refreshToken;

        /**
         * Returns the bare token; the "Bearer " prefix is not added here.
         */
        public String getJwtToken() {
            return jwtToken;
        }

        public void setJwtToken(String jwtToken) {
            this.jwtToken = jwtToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
