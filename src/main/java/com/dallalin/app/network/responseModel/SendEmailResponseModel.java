/*
 * Maps only the message of the reply; other keys in the body are dropped, and message is null when
 * the key is absent.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson response of sendActivityEmail, which e-mails the activity export to the user.
 */
public class SendEmailResponseModel {

    /**
     * Shown to the user on success.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
