/*
 * Gson reads the body's status into an int. If the key is missing it stays 0, which callers do not
 * treat as success.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of create_comment. Callers only check the status; the comment list is then fetched
 * again.
 */
public class CreateCommentResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
