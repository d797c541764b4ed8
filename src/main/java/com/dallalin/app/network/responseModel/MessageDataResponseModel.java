/*
 * Adds a message string to the shared data reply, so a subclass such as the signup reply gets both
 * data and message from one parent.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson reply that carries a message and one data object in its body. The replies that extend it
 * name the type of their data.
 *
 * @param <D> type of "data"
 */
public class MessageDataResponseModel<D> extends DataResponseModel<D> {

    /**
     * Shown to the user, mostly when the call failed.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
