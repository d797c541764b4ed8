/*
 * Maps only the reply's message; Gson ignores any other key in the JSON.
 */
package com.dallalin.app.network.responseModel;

/**
 * Reply shared by add_user, add_admin, reinvite_user, remove_invited_user,
 * set_workspace_permissions and update_enterprise_member. Callers show message on success.
 */
public class WorkspacePermissionResponseModel {

    /**
     * Null when the reply has no message.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
