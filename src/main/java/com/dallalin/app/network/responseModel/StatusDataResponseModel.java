/*
 * Adds a numeric status, read from the body and separate from the HTTP status, to the shared data
 * reply. A subclass such as the questions reply inherits both data and status.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson reply that carries a status code and one data object in its body. The replies that extend
 * it name the type of their data.
 *
 * @param <D> type of "data"
 */
public class StatusDataResponseModel<D> extends DataResponseModel<D> {

    /**
     * Status code inside the body; callers treat 200 as success. Primitive int, so a missing
     * "status" reads as 0.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
