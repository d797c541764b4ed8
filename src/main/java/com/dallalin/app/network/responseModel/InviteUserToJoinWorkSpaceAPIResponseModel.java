/*
 * Holds the single message string that Gson reads from the invite reply under the key message; it
 * stays null when that key is absent.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of invite_user_to_join_workspace. On success callers show message.
 */
public class InviteUserToJoinWorkSpaceAPIResponseModel {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
