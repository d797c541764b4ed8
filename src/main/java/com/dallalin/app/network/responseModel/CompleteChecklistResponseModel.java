/*
 * Holds the text of the complete_checklist reply, read by Gson from the message key; it stays null
 * when the body has no such key.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of complete_checklist.
 */
public class CompleteChecklistResponseModel {

    /**
     * Shown to the user after the call.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
