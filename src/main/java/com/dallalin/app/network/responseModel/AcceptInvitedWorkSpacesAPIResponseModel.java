/*
 * message is the only mapped key; when the reply omits it, getMessage() returns null.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply of accept_workspaces_invitation. On success callers show message as the confirmation.
 */
public class AcceptInvitedWorkSpacesAPIResponseModel {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
