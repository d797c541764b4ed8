package com.dallalin.app.network.responseModel;

/**
 * Gson response of block_unblock_profile, which blocks or unblocks a profile for the signed-in
 * user.
 */
public class BlockUnblockProfileResponseModel {

    /**
     * Status code inside the body; callers treat 200 as success.
     */
    private int status;
    /**
     * Shown in the confirmation dialog on success.
     */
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
