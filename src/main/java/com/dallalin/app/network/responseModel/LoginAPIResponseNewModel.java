/*
 * Holds the sign-in reply as four strings that Gson fills from keys named like the fields. The
 * tokens and uid come back on success and message otherwise, so any one of them may be null in a
 * given reply.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of loginFirebase (e-mail and password sign-in). On success the tokens and the user's uid
 * are stored; otherwise message is shown.
 */
public class LoginAPIResponseNewModel {

    /**
     * Stored as "auth_token" and sent as the Bearer token afterwards.
     */
    private String accessToken;
    /**
     * Stored as "refresh_token" for reset_token.
     */
    private String refreshToken;
    /**
     * The signed-in user's id on the sign-in backend, stored as "firebase_userId".
     */
    private String uid;
    /**
     * Text for the user when sign-in fails. Null when the server sends none.
     */
    private String message;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
