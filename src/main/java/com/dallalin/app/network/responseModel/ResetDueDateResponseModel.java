/*
 * Maps only the message key of the reply; any other keys in the body are ignored when it is read.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Response of reset_duedate. DurationActivity shows its message on success.
 */
public class ResetDueDateResponseModel {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
