package com.dallalin.app.network.responseModel;

/**
 * Reply of workspace_remove_profile, which removes a member from the workspace. Status 200 means
 * removed, and message is shown either way.
 */
public class WorkSpaceRemoveProfilesResponseModel {

    /**
     * Primitive int, so a missing "status" reads as 0.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
