/*
 * Gson learns the concrete type of data from each subclass's fixed type argument, since a bare
 * DataResponseModel<D> loses D at runtime.
 */
package com.dallalin.app.network.responseModel;

/**
 * Gson reply whose body carries one data object. The replies that extend it name the type of
 * their data.
 *
 * @param <D> type of "data"
 */
public class DataResponseModel<D> {

    private D data;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }
}
