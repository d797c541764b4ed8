/*
 * Gson fills the two fields straight from the reply; subclasses such as
 * BlockUnblockProfileResponseModel inherit both and declare nothing of their own.
 */
package com.dallalin.app.network.responseModel;

/**
 * Plain reply with only a status code and a message, used by calls that return no data, such as
 * ask_question, destroy_answer, the favourite toggles, profile, read_notification and logout.
 * Callers treat status 200 as success and otherwise show the message.
 */
public class CommonResponse {

    /**
     * Primitive int, so a reply without "status" reads as 0 and never counts as success.
     */
    private int status;
    /**
     * Null when the reply carries no "message", so displaying it directly can show nothing.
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
